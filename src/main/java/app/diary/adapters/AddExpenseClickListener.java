/*
 * Forwards a click on the expense list's quote row to the adapter's listener as a request to add
 * an expense, and does nothing when no listener is set.
 */
package app.diary.adapters;

import android.view.View;

public class AddExpenseClickListener implements View.OnClickListener {
    public final ExpenseListAdapter adapter;


    public AddExpenseClickListener(ExpenseListAdapter adapter) {this.adapter = adapter;}

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.addExpense();
        }
    }

}
