/*
 * Builds and shows the dialog for editing the selected farm's initial expense. A vertical layout
 * holds one numeric field prefilled with the current value. The OK and Cancel buttons get null
 * listeners here. ExpenseDialogShowListener wires them once the dialog is showing, so the
 * empty-input check can keep the dialog open.
 */
package app.ui.listeners;

import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.activities.SummaryActivity;

import java.util.Locale;
import java.util.Objects;

import app.sync.AnalyticsLogger;

// Lambda for View.OnClickListener in SummaryActivity – opens the initial-expense
// edit dialog.
public class SummaryExpenseClickListener implements View.OnClickListener {
	public final SummaryActivity activity;
	public SummaryExpenseClickListener(SummaryActivity a) { activity = a; }

	@Override
	public void onClick(View v) {
		AnalyticsLogger.logEvent("summary_intial_expense");
		Objects.requireNonNull(activity);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		LinearLayout ln = new LinearLayout(activity);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ln.setOrientation(LinearLayout.VERTICAL);
		ln.setLayoutParams(lparams);
		ln.setGravity(Gravity.CLIP_VERTICAL);
		// These padding values are raw pixels, so the visible spacing changes with screen density.
		ln.setPadding(64, 32, 64, 32);
		final EditText input = new EditText(activity);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The field is prefilled with the current initial expense in English digits, e.g. 0 shows
		// as "0".
		input.setText(String.format(Locale.ENGLISH, "%d", activity.farm.getInitialExpense()));
		input.setPadding(32, 32, 32, 32);
		// At most 8 characters are allowed, so the largest entry is 99999999, which parses
		// comfortably into a long on OK.
		input.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(8) });
		LinearLayout.LayoutParams inputParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ln.addView(input, inputParam);
		alertDialogBuilder.setView(ln);
		String dialogTitle = activity.getString(R.string.label_initial_expense);
		alertDialogBuilder.setMessage(dialogTitle);
		// Null listeners still create both buttons; their click handling is replaced in
		// ExpenseDialogShowListener.onShow.
		alertDialogBuilder.setPositiveButton(activity.getString(R.string.ok), null);
		alertDialogBuilder.setNegativeButton(activity.getString(R.string.cancel), null);
		final AlertDialog dialog = alertDialogBuilder.create();
		// The show listener is set before show() so that it fires when the dialog first appears.
		dialog.setOnShowListener(new ExpenseDialogShowListener(activity, dialog, input));
		dialog.show();
	}
}
