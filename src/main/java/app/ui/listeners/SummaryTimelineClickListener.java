/*
 * Logs the tap, then opens the timeline for the current farm, filtered to the expense head stored
 * as the tapped view's tag.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.caltalio.krishidiary.activities.SummaryActivity;
import com.caltalio.krishidiary.activities.TimelineActivity;

import app.sync.AnalyticsLogger;

// Anonymous listener for View.OnClickListener in SummaryActivity – opens timeline
// filtered by the tapped expense category.
public class SummaryTimelineClickListener implements View.OnClickListener {
	public final SummaryActivity activity;
	public SummaryTimelineClickListener(SummaryActivity a) { activity = a; }

	@Override
	public void onClick(View v) {
		AnalyticsLogger.logEvent("summarytimeline");
		Intent intent = new Intent(activity, TimelineActivity.class);
		intent.putExtra("farm", activity.farm);
		intent.putExtra("filtered", true);
		// The tag must be a String or the cast throws ClassCastException; a null tag is passed on
		// as a null head.
		intent.putExtra("head", (String) v.getTag());
		activity.startActivity(intent);
	}
}
