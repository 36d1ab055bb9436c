/*
 * Saves the initial expense typed into the summary dialog, then recomputes the summary amounts
 * shown on the activity. The click handlers are attached in onShow, once the dialog is on screen,
 * and they replace the buttons' default dismiss-on-click. Because of this, an empty entry keeps
 * the dialog open with an error instead of closing it. A valid entry is written to the farm
 * through the activity's DAO. The total, initial-expense and profit labels are then refreshed, and
 * only after that is the dialog dismissed.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.activities.SummaryActivity;

import java.util.Locale;

// Anonymous listener for OnShowListener in SummaryActivity – wires the ok/cancel buttons.
public class ExpenseDialogShowListener implements DialogInterface.OnShowListener {
	/**
	 * The activity whose farm, DAOs, running totals and summary views the OK handler reads and
	 * writes directly.
	 */
	public final SummaryActivity activity;
	public final AlertDialog dialog;
	public final EditText input;

	public ExpenseDialogShowListener(SummaryActivity activity, AlertDialog dialog, EditText input) {
		this.activity = activity;
		this.dialog = dialog;
		this.input = input;
	}

	@Override
	public void onShow(DialogInterface d) {
		// getButton can only return the buttons after the dialog has been shown, which is why this
		// wiring sits in onShow and not in the builder.
		Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View okView) {
				String entered = input.getText().toString().trim();
				// Whitespace-only text trims to empty and is rejected here, so the dialog stays
				// open with the error on the field.
				if (TextUtils.isEmpty(entered)) {
					input.setError(activity.getString(R.string.select_expense_so_far));
					input.requestFocus();
					return;
				}
				// The trimmed text is parsed again, e.g. "12000" becomes 12000. The 8-character
				// limit set where the dialog is built keeps the value well inside long range.
				activity.farm.setInitialExpense(Long.parseLong(input.getText().toString().trim()));
				activity.farm.setEditTime(System.currentTimeMillis());
				activity.farmDao.update(activity.farm);
				// The total is the activity's summed farm expense plus the new initial expense,
				// e.g. 5000 + 12000 = 17000.
				activity.totalCost = activity.totalFarmExpense + activity.farm.getInitialExpense();
				activity.initialExpenseAmount.setText(String.format(Locale.ENGLISH, activity.getString(R.string.rupees_placeholder_int_only), activity.farm.getInitialExpense()));
				activity.totalAmount.setText(String.format(Locale.ENGLISH, activity.getString(R.string.rupees_placeholder_int_only), activity.totalCost));
				long sumSoFar = activity.expenseDao.sumEffectiveAmount(activity.farm.getId());
				// A positive result is shown with the minus placeholder in the accent colour. Zero
				// or negative is negated and shown with the plus placeholder in the primary
				// colour. For example, a sum of -20000 with an initial expense of 12000 gives
				// -8000, displayed as 8000 with the plus format.
				long profitTemp = sumSoFar + activity.farm.getInitialExpense();
				if (profitTemp > 0) {
					activity.profitAmount.setText(String.format(Locale.ENGLISH, activity.getString(R.string.rupees_placeholder_minus_int_only), profitTemp));
					activity.profitAmount.setTextColor(activity.getResources().getColor(R.color.colorAccent));
				} else {
					profitTemp = profitTemp * -1;
					activity.profitAmount.setText(String.format(Locale.ENGLISH, activity.getString(R.string.rupees_placeholder_plus_int_only), profitTemp));
					activity.profitAmount.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
				}
				// The per-unit cost depends on the new figures, so it is refreshed before the
				// dialog closes.
				activity.updateCostPerUnit();
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}
}
