/*
 * Dismisses the splash dialog and calls the activity's checkPermissionsAndProceed again, so the
 * user can retry from that dialog.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.caltalio.krishidiary.activities.SplashActivity;

import java.util.Objects;

// Lambda for DialogInterface.OnClickListener in SplashActivity.
public final class SplashRetryListener implements DialogInterface.OnClickListener {
	public final SplashActivity activity;
	public SplashRetryListener(SplashActivity a) { activity = a; }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Objects.requireNonNull(activity);
		dialog.dismiss();
		activity.checkPermissionsAndProceed();
	}
}
