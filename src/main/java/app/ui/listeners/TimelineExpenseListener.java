package app.ui.listeners;

import com.caltalio.krishidiary.activities.TimelineActivity;
import com.caltalio.krishidiary.data.entity.FarmExpense;

import java.util.Calendar;

import app.diary.adapters.DiaryExpenseAdapter;
import app.dialog.AddExpenseDialogFragment;

import common.util.AppUtils;

// Anonymous listener for ExpenseListener in TimelineActivity – opens the
// AddExpenseDialogFragment in edit mode for the tapped expense.
public class TimelineExpenseListener implements DiaryExpenseAdapter.ExpenseListener {
	public final TimelineActivity activity;
	public TimelineExpenseListener(TimelineActivity a) { activity = a; }

	/**
	 * The stored date is parsed with the pattern yyyyMMdd, and the dialog opens on that day with
	 * this expense to edit.
	 */
	public void onExpenseSelected(FarmExpense item) {
		// Open a dialog to edit the expense
		long editDateInMillis = AppUtils.parseDate(item.getDate(), "yyyyMMdd", false);
		Calendar editDate = Calendar.getInstance();
		editDate.setTimeInMillis(editDateInMillis);
		AddExpenseDialogFragment dialog = AddExpenseDialogFragment.newInstance(activity.farm, editDate, item);
		dialog.show(activity.getSupportFragmentManager(), AddExpenseDialogFragment.class.getSimpleName());
	}
}
