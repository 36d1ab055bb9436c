package app.network;

import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class PlaceholderDrawableHolder implements DayViewDecorator {
    
    public Drawable drawable;
    
    public PlaceholderDrawableHolder(Drawable drawable) {
        this.drawable = drawable;
    }
    
    @Override
    public void decorate(DayViewFacade action) {
        // A null drawable is turned down with an exception rather than leaving the action without
        // a placeholder.
        if (drawable == null) {
            throw new IllegalArgumentException("Cannot be null");
        } else {
            action.setBackgroundDrawable(drawable);
        }
    }
    
    /** Matches only when the given options equal the default ones. */
    @Override
    public boolean shouldDecorate(CalendarDay options) {
        return options.getYear() == CalendarDay.today().getYear()
                && options.getMonth() == CalendarDay.today().getMonth()
                && options.getDay() == CalendarDay.today().getDay();
    }
    
}
