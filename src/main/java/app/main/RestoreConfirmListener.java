/*
 * On a dialog button click, pushes farms through FarmSyncManager with a BackupResultListener whose
 * backupEnabled is true, so a successful push logs the user out and wipes local data.
 */
package app.main;

import android.content.DialogInterface;

import app.network.FarmSyncManager;

import com.caltalio.krishidiary.MainActivity;

public class RestoreConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public RestoreConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FarmSyncManager.getInstance(activity.getApplicationContext(),
                new BackupResultListener(activity, true)).pushFarms();
    }
}
