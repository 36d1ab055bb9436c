package d.a;

import androidx.activity.OnBackPressedDispatcher;

import d.q.j_2;

/**
 * An owner of an {@link OnBackPressedDispatcher}.
 */
public interface c_2 extends j_2 {

    /**
     * Returns the {@link OnBackPressedDispatcher} of this owner.
     */
    OnBackPressedDispatcher c();
}
