package d.a0.a;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

/**
 * The {@link c_2} dispatches window insets to every child of the pager and
 * returns the insets reduced to the smallest values the children left.
 */
public class c_2 implements OnApplyWindowInsetsListener {

    public final ViewPager b;
    public final Rect a;

    /**
     * Instantiates a new {@link c_2}
     *
     * @param pager The pager
     */
    public c_2(ViewPager pager) {
        this.b = pager;
        this.a = new Rect();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // If isConsumed() is true on the pager's result, that result is returned unchanged and no child is
        // visited.
        WindowInsetsCompat unhandled = ViewCompat.onApplyWindowInsets(v, insets);
        if (unhandled.isConsumed()) {
            return unhandled;
        }

        // The same Rect field is reused on every call.
        Rect state = this.a;
        state.left = unhandled.getSystemWindowInsetLeft();
        state.top = unhandled.getSystemWindowInsetTop();
        state.right = unhandled.getSystemWindowInsetRight();
        state.bottom = unhandled.getSystemWindowInsetBottom();

        // Every child receives the same insets, not those left by the previous child. Each side
        // keeps the smallest value, e.g. left 24 with children leaving 24 and 0 gives 0.
        for (int i = 0, count = this.b.getChildCount(); i < count; ++i) {
            WindowInsetsCompat childInsets = ViewCompat.dispatchApplyWindowInsets(this.b.getChildAt(i), unhandled);
            state.left = Math.min(childInsets.getSystemWindowInsetLeft(), state.left);
            state.top = Math.min(childInsets.getSystemWindowInsetTop(), state.top);
            state.right = Math.min(childInsets.getSystemWindowInsetRight(), state.right);
            state.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), state.bottom);
        }

        return unhandled.replaceSystemWindowInsets(state.left, state.top, state.right, state.bottom);
    }

}
