/*
 * Marks the tapped language option as selected and previews the screen's texts in that language
 * before the choice is confirmed.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.View;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.activities.LanguageActivity;

import util.locale.LocaleHelper;

// Lambda for View.OnClickListener in LanguageActivity.
public final class LanguageSelectListener implements View.OnClickListener {
	public final LanguageActivity activity;
	public LanguageSelectListener(LanguageActivity a) { activity = a; }

	@Override
	public final void onClick(View view) {
		// Restoring the previous option to full opacity keeps at most one option dimmed as the
		// current choice.
		if (activity.selectedView != null) activity.selectedView.setAlpha(1.0F);
		view.setAlpha(0.6F);
		activity.selectedView = view;
		// The view's tag carries the language code that LanguageConfirmListener later checks for
		// emptiness.
		activity.selectedLanguage = (String) view.getTag();
		// Strings are read from the localized context returned here, so the title, heading and
		// button switch to the chosen language at once.
		Context localizedContext = LocaleHelper.setLocale(activity, activity.selectedLanguage);
		activity.setTitle(localizedContext.getString(R.string.app_name));
		activity.titleView.setText(localizedContext.getString(R.string.select_language));
		activity.confirmButton.setText(localizedContext.getString(R.string.confirm_language));
	}
}
