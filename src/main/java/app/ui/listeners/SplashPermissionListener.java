/*
 * Dismisses the splash dialog and asks again for the fine location and contacts permissions.
 */
package app.ui.listeners;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.caltalio.krishidiary.activities.SplashActivity;

import java.util.Objects;

// Lambda for DialogInterface.OnClickListener in SplashActivity.
public final class SplashPermissionListener implements DialogInterface.OnClickListener {
	public final SplashActivity activity;
	public SplashPermissionListener(SplashActivity a) { activity = a; }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Objects.requireNonNull(activity);
		dialog.dismiss();
		// Request code 99 identifies this request when Android delivers the permission result back
		// to the activity.
		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS}, 99);
	}
}
