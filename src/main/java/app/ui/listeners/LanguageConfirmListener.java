/*
 * Moves from the language screen to user creation once a language has been picked, logging the
 * choice. If nothing has been picked, it only shows a toast.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.activities.AddUserActivity;
import com.caltalio.krishidiary.activities.LanguageActivity;

import app.sync.AnalyticsLogger;
import common.util.AppUtils;

// Lambda for View.OnClickListener in LanguageActivity.
public final class LanguageConfirmListener implements View.OnClickListener {
	public final LanguageActivity activity;
	public LanguageConfirmListener(LanguageActivity a) { activity = a; }

	@Override
	public final void onClick(View view) {
		// selectedLanguage is filled from the tapped view's tag by LanguageSelectListener, and an
		// empty string means nothing is chosen yet. It must not be null, or equals throws.
		if (!activity.selectedLanguage.equals("")) {
			AnalyticsLogger.logEvent("choose_language");
			AppUtils.startActivity(new Intent(activity, AddUserActivity.class), activity.getApplicationContext());
		} else Toast.makeText(activity.getApplicationContext(), R.string.toast_select_language, Toast.LENGTH_SHORT).show();
	}
}
