/*
 * Recalculates the per-unit cost whenever a spinner entry is selected.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.caltalio.krishidiary.activities.SummaryActivity;

// Anonymous listener for OnItemSelectedListener in SummaryActivity.
public class SummarySpinnerListener implements AdapterView.OnItemSelectedListener {
	public final SummaryActivity activity;
	public SummarySpinnerListener(SummaryActivity a) { activity = a; }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.updateCostPerUnit();
	}

	/**
	 * When nothing is selected, the last displayed cost per unit is left as it is.
	 */
	@Override public void onNothingSelected(AdapterView<?> parent) {}
}
