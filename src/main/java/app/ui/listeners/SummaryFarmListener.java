/*
 * Switches the summary screen to the picked farm by storing it on the activity before the refresh
 * calls. Those calls then redraw the farm details, expense amounts and per-unit cost.
 */
package app.ui.listeners;

import com.caltalio.krishidiary.activities.SummaryActivity;
import com.caltalio.krishidiary.data.entity.Farm;

import app.diary.adapters.FarmSelectAdapter;

// Anonymous listener for OnFarmSelectedListener in SummaryActivity.
public class SummaryFarmListener implements FarmSelectAdapter.OnFarmSelectedListener {
	public final SummaryActivity activity;
	public SummaryFarmListener(SummaryActivity a) { activity = a; }

	@Override
	public void onFarmSelected(Farm item) {
		activity.farm = item;
		activity.populateFarmDetails();
		activity.updateExpenseAmounts();
		activity.updateCostPerUnit();
	}
}
