/*
 * On a dialog button click, starts a farm push through FarmSyncManager that reports to a
 * BackupResultListener built with the overwrite flag. With true, success logs the user out and
 * clears local data; with false, success only shows the completion toast.
 */
package app.main;

import android.content.DialogInterface;

import app.network.FarmSyncManager;

import com.caltalio.krishidiary.MainActivity;

public class RestoreOverwriteListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final boolean overwrite;

    public RestoreOverwriteListener(MainActivity activity, boolean overwrite) {
        this.activity = activity;
        this.overwrite = overwrite;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        FarmSyncManager.getInstance(activity.getApplicationContext(),
                new BackupResultListener(activity, overwrite)).pushFarms();
    }
}
