package androidx.databinding;

import android.view.View;

import app.ui.databinding.FarmExpenseBindingImpl;
import app.ui.databinding.WebProgressBindingImpl;

import com.caltalio.krishidiary.R;

/**
 * The app's data binding mapper: the data binding compiler generates a class of this name in the app,
 * and DataBindingUtil creates it by this name. It makes the binding of each data binding layout of the
 * app: activity_web_view (WebProgressBindingImpl) and farm_expense (FarmExpenseBindingImpl).
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_web_view) {
            return new WebProgressBindingImpl(bindingComponent, view);
        }
        if (layoutId == R.layout.farm_expense) {
            return new FarmExpenseBindingImpl(bindingComponent, view);
        }
        // Any other layout id gives null: only activity_web_view and farm_expense get a binding
        // from this mapper.
        return null;
    }
}
