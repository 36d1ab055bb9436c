/*
 * Dismisses the splash dialog and calls finishAffinity, which finishes this activity together with
 * the activities below it in the current task.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.caltalio.krishidiary.activities.SplashActivity;

import java.util.Objects;

// Lambda for DialogInterface.OnClickListener in SplashActivity.
public final class SplashExitListener implements DialogInterface.OnClickListener {
	public final SplashActivity activity;
	public SplashExitListener(SplashActivity a) { activity = a; }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Objects.requireNonNull(activity);
		dialog.dismiss();
		activity.finishAffinity();
	}
}
