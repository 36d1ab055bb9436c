/*
 * Stores the chosen farm on the timeline activity and restarts its expense observation, so the
 * list follows the newly selected farm.
 */
package app.ui.listeners;

import com.caltalio.krishidiary.activities.TimelineActivity;
import com.caltalio.krishidiary.data.entity.Farm;

import app.diary.adapters.FarmSelectAdapter;

// Anonymous listener for OnFarmSelectedListener in TimelineActivity.
public class TimelineFarmListener implements FarmSelectAdapter.OnFarmSelectedListener {
	public final TimelineActivity activity;
	public TimelineFarmListener(TimelineActivity a) { activity = a; }

	@Override
	public void onFarmSelected(Farm item) {
		activity.farm = item;
		activity.observeExpenses();
	}
}
