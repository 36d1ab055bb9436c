/*
 * Reports the expense adapter's total, read at click time, to its listener when the total row is
 * tapped. Without a listener, nothing happens.
 */
package app.diary.adapters;

import android.view.View;

public class TotalClickListener implements View.OnClickListener {
    public final ExpenseListAdapter adapter;


    public TotalClickListener(ExpenseListAdapter adapter) {this.adapter = adapter;}


    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.showTotalExpenses(adapter.total);
        }
    }
}
