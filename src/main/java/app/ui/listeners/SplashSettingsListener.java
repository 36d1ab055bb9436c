/*
 * Dismisses the splash dialog and opens the system's app-details settings page for this app, where
 * permissions can be granted by hand.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.caltalio.krishidiary.activities.SplashActivity;

import java.util.Objects;

// Lambda for DialogInterface.OnClickListener in SplashActivity.
public final class SplashSettingsListener implements DialogInterface.OnClickListener {
	public final SplashActivity activity;
	public SplashSettingsListener(SplashActivity a) { activity = a; }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Objects.requireNonNull(activity);
		dialog.dismiss();
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The "package:" URI built from this app's package name selects which app's details page
		// the settings screen opens.
		intent.setData(Uri.parse("package:" + activity.getPackageName()));
		activity.startActivity(intent);
	}
}
