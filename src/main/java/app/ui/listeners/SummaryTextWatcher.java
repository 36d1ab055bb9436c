/*
 * Recalculates the per-unit cost on every text change, so each typed or deleted character triggers
 * a fresh update. The before and after hooks are left empty.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.caltalio.krishidiary.activities.SummaryActivity;

// Anonymous listener for TextWatcher in SummaryActivity.
public class SummaryTextWatcher implements TextWatcher {
	public final SummaryActivity activity;
	public SummaryTextWatcher(SummaryActivity a) { activity = a; }

	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override public void afterTextChanged(Editable s) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		activity.updateCostPerUnit();
	}
}
