// Stand-in for the data binding runtime's DataBinderMapper (androidx.databinding:databinding-runtime),
// which is not served here: turns an inflated layout into its generated binding. The app's own mapper is
// androidx.databinding.DataBinderMapperImpl, which the data binding compiler would generate.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {

    /** The binding for a layout inflated as one root view, or null if this mapper does not know the layout. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /** The binding for a merge layout inflated as several views; no layout of the app is one. */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
        // Returns null here; in the library this overload is abstract.
        return null;
    }
}
