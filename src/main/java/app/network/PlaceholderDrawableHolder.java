package app.network;

import android.graphics.drawable.Drawable;

public class PlaceholderDrawableHolder implements b.n.a.i_2 {
    
    public Drawable drawable;
    
    public PlaceholderDrawableHolder(Drawable drawable) {
        this.drawable = drawable;
    }
    
    @Override
    public void a(b.n.a.j_2 action) {
        // A null drawable is turned down with an exception rather than leaving the action without
        // a placeholder.
        if (drawable == null) {
            throw new IllegalArgumentException("Cannot be null");
        } else {
            action.b = drawable;
            action.a = true;
        }
    }
    
    /** Matches only when the given options equal the default ones. */
    @Override
    public boolean b(b.n.a.b_2 options) {
        return options.e.g == b.n.a.b_2.e().e.g
                && options.e.h == b.n.a.b_2.e().e.h
                && options.e.i == b.n.a.b_2.e().e.i;
    }
    
}
