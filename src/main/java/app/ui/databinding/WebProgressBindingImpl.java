/*
 * Maps a `ConstraintLayout` root holding a web view and a progress bar into the base binding's
 * fields. The layout has no bound expressions, so the binding pass only clears the dirty flag.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.caltalio.krishidiary.R;

public class WebProgressBindingImpl extends WebProgressBinding {
    /**
     * Assigns the web view to slot 1 and the progress bar to slot 2 of the mapping array, with
     * slot 0 left for the root.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ConstraintLayout mboundView0;
    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.webview, 1);
        sViewsWithIds.put(R.id.progress_bar, 2);
    }

    public WebProgressBindingImpl(DataBindingComponent component, View view) {
        this(component, view, mapViews(component, view));
    }

    // Collects the root view and the views with ids into one array.
    private static Object[] mapViews(DataBindingComponent component, View view) {
        // Three slots: the root plus the two views listed in `sViewsWithIds`.
        Object[] bindings = new Object[3];
        ViewDataBinding.mapBindings(component, view, bindings, null, sViewsWithIds, true);
        return bindings;
    }

    private WebProgressBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        // The slots are passed to the base constructor in its parameter order: the progress bar
        // from slot 2, the web view from slot 1.
        super(component, view, 0, (ProgressBar) bindings[2], (WebView) bindings[1]);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Marks the binding dirty once so the first pending pass runs, and hasPendingBindings()
            // reports pending work until executeBindings() clears it.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // No expressions are bound, so the pass only marks the binding clean.
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }
}
