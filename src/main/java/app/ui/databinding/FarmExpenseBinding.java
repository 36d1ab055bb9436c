/*
 * Abstract binding for a farm expense layout, holding the root `LinearLayout` and a farm whose
 * name the implementation writes into a text view.
 */
package app.ui.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import app.viewmodel.expense.FarmExpenseViewModel;

import com.caltalio.krishidiary.data.entity.Farm;

public abstract class FarmExpenseBinding extends ViewDataBinding {
    public Farm mFarm;
    public final LinearLayout rootLayout;

    public abstract void setViewModel(FarmExpenseViewModel viewModel);

    public FarmExpenseBinding(Object obj, View view, int i, LinearLayout linearLayout) {
        super(obj, view, i);
        this.rootLayout = linearLayout;
    }
}
