/*
 * Binds the farm's name to the layout's single text view. A dirty-flag bit mask, guarded by the
 * binding's monitor, records pending work. `executeBindings` consumes that mask and calls
 * `setText` only when the text really changes.
 */
package app.ui.databinding;

import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.viewmodel.expense.FarmExpenseViewModel;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.entity.Farm;

public class FarmExpenseBindingImpl extends FarmExpenseBinding {
    /**
     * Bits 2 and 4 of this mask control the farm name text; 0 means nothing is pending.
     */
    public long mDirtyFlags = -1;
    public final TextView mboundView1;

    @Override
    public void setViewModel(FarmExpenseViewModel viewModel) {
    }

    public FarmExpenseBindingImpl(DataBindingComponent component, View view) {
        this(component, view, mapViews(component, view));
    }

    // Collects the root view and its bound child into one array.
    private static Object[] mapViews(DataBindingComponent component, View view) {
        Object[] bindings = new Object[2];
        ViewDataBinding.mapBindings(component, view, bindings, null, null, true);
        return bindings;
    }

    private FarmExpenseBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        // `mapBindings` fills slot 0 with the root and slot 1 with the bound text view; both tags
        // are cleared after mapping.
        super(component, view, 0, (LinearLayout) bindings[0]);
        this.rootLayout.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Setting 4 makes the first pass apply the farm name, since 4 & 6 is 4, which is
            // non-zero.
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        String str;
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Farm farm = this.mFarm;
        // The mask 6 tests bits 2 and 4 together; with flags of 4 the result is 4, so the text is
        // refreshed.
        long farmDirty = dirtyFlags & 6;
        if (farmDirty == 0 || farm == null) {
            str = null;
        } else {
            str = farm.getName();
        }
        if (farmDirty != 0) {
            CharSequence oldText = this.mboundView1.getText();
            // Nothing changes when the text is the same object, or when there is no farm name and
            // the view is already empty.
            if (str == oldText || (str == null && oldText.length() == 0)) {
                return;
            }
            if ((Object) str instanceof Spanned) {
                if (str.equals(oldText)) {
                    return;
                }
            } else {
                // The text is compared character by character. For example, "Plot" against "Plot"
                // has equal lengths and matching characters, so it returns without calling
                // `setText`; "Plots" differs in length and is written.
                boolean changed;
                if ((str == null) != (oldText == null)) {
                    changed = true;
                } else if (str == null) {
                    changed = false;
                } else if (str.length() != oldText.length()) {
                    changed = true;
                } else {
                    changed = false;
                    for (int i = 0; i < str.length(); i++) {
                        if (str.charAt(i) != oldText.charAt(i)) {
                            changed = true;
                            break;
                        }
                    }
                }
                if (!changed) {
                    return;
                }
            }
            this.mboundView1.setText(str);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // This reports pending work until `executeBindings` resets the mask to 0.
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }
}
