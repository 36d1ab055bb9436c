package d.a0.a;

import android.graphics.Rect;
import android.view.View;

import d.i.j.k_2;
import d.i.j.r;
import d.i.j.x;

/**
 * The {@link c_2} dispatches window insets to every child of the pager and
 * returns the insets reduced to the smallest values the children left.
 */
public class c_2 implements k_2 {

    public final b_2 b;
    public final Rect a;

    /**
     * Instantiates a new {@link c_2}
     *
     * @param pager The pager
     */
    public c_2(b_2 pager) {
        this.b = pager;
        this.a = new Rect();
    }

    @Override
    public x a(View v, x insets) {
        // If f() is true on the pager's result, that result is returned unchanged and no child is
        // visited.
        x unhandled = r.s(v, insets);
        if (unhandled.f()) {
            return unhandled;
        }

        // The same Rect field is reused on every call.
        Rect state = this.a;
        state.left = unhandled.b();
        state.top = unhandled.d();
        state.right = unhandled.c();
        state.bottom = unhandled.a();

        // Every child receives the same insets, not those left by the previous child. Each side
        // keeps the smallest value, e.g. left 24 with children leaving 24 and 0 gives 0.
        for (int i = 0, count = this.b.getChildCount(); i < count; ++i) {
            x childInsets = r.e(this.b.getChildAt(i), unhandled);
            state.left = Math.min(childInsets.b(), state.left);
            state.top = Math.min(childInsets.d(), state.top);
            state.right = Math.min(childInsets.c(), state.right);
            state.bottom = Math.min(childInsets.a(), state.bottom);
        }

        return unhandled.g(state.left, state.top, state.right, state.bottom);
    }

}
