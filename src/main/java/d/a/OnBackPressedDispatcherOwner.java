package d.a;

import androidx.activity.OnBackPressedDispatcher;

import androidx.lifecycle.LifecycleOwner;

/**
 * An owner of an {@link OnBackPressedDispatcher}.
 */
public interface OnBackPressedDispatcherOwner extends LifecycleOwner {

    /**
     * Returns the {@link OnBackPressedDispatcher} of this owner.
     */
    OnBackPressedDispatcher getOnBackPressedDispatcher();
}
