package app.viewmodel.expense;

import androidx.lifecycle.ViewModel;

/**
 * The view model of the farm expense row layout (FarmExpenseBinding); the binding shows the farm it is given.
 */
public class FarmExpenseViewModel extends ViewModel {
}
