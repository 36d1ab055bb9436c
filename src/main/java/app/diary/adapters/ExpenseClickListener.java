/*
 * Passes the expense bound to a regular row to the adapter's listener when that row is clicked, so
 * the listener can show the expense's details. Nothing happens without a listener.
 */
package app.diary.adapters;

import android.view.View;

import com.caltalio.krishidiary.data.entity.FarmExpense;

public class ExpenseClickListener implements View.OnClickListener {
    public final ExpenseListAdapter adapter;
    public final FarmExpense expense;


    public ExpenseClickListener(ExpenseListAdapter adapter, FarmExpense expense) {
        this.adapter = adapter;
        this.expense = expense;
    }


    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.showExpenseDetails(expense);
        }
    }
}
