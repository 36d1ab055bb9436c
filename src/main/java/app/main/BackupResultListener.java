/*
 * Reports a FarmSyncManager farm push on MainActivity: a non-cancelable progress dialog while it
 * runs, a toast on success and a failure dialog on error. When backupEnabled is set, success also
 * logs the user out. It calls AppUtils.archiveFile for "Locations", detaches the farm observers
 * and empties the local tables. When a Firebase app exists it passes the user id to an
 * InstanceIdListener, then clears the user preferences and restarts at SplashActivity. The dialog
 * is kept in activity.progressDialog, which MainActivity.dismissProgress also uses.
 */
package app.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.lifecycle.LiveData;

import app.network.FarmSyncManager;

import com.caltalio.krishidiary.MainActivity;
import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.activities.SplashActivity;
import com.caltalio.krishidiary.data.entity.Farm;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import common.util.AppUtils;

public class BackupResultListener implements FarmSyncManager.Listener {


    public final MainActivity activity;
    /**
     * Decides whether success ends in the logout and data wipe or only in the toast; it is also
     * passed on to the failure dialog.
     */
    public final boolean backupEnabled;

    public BackupResultListener(MainActivity activity, boolean backupEnabled) {
        this.activity = activity;
        this.backupEnabled = backupEnabled;
    }

    @Override
    public void onStart() {
        if (!activity.isFinishing()) {
            // The dialog is created once and kept on the activity, so each later start reuses the
            // same dialog.
            if (activity.progressDialog == null) {
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setMessage(activity.getString(R.string.sync_please_wait));
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.setCanceledOnTouchOutside(false);
            }
            activity.progressDialog.show();
        }
    }

    @Override
    public void onSuccess() {
        activity.dismissProgress(true);
        Toast.makeText(activity, activity.getString(R.string.backup_complete), Toast.LENGTH_SHORT).show();
        if(backupEnabled) {
            AppUtils.archiveFile(activity, "Locations", true, UserPrefs.getUserPhone(activity));
            LiveData<Farm> farmLiveData = activity.farmLiveData;
            // Observers are removed before the deletes so they do not react to the rows being
            // cleared.
            if (farmLiveData != null && farmLiveData.hasObservers()) {
                activity.farmLiveData.removeObservers(activity);
            }

            // Clear the local tables before logging out; each delete runs in its own transaction.
            activity.farmDao.deleteAll();
            activity.farmWorkDao.deleteAll();
            activity.farmExpenseDao.deleteAll();
            activity.sessionInfoDao.deleteAll();

            long userId = UserPrefs.getUserId(activity);
            // Runs with the user id read before the preferences are cleared below.
            // Without a configured Firebase app (no google-services values) there is no token.
            if (!FirebaseApp.getApps(activity).isEmpty())
            FirebaseInstanceId.getInstance(FirebaseApp.getInstance()).getInstanceId().addOnSuccessListener(new InstanceIdListener(userId));
            // This is the same file UserPrefs reads. commit writes synchronously, so the cleared
            // state (user id -1, not logged in) is in place before SplashActivity starts.
            activity.getSharedPreferences("com.caltalio.krishidiary.USER_DETAILS", Context.MODE_PRIVATE).edit().clear().commit();
            activity.finish();
            Intent intent = new Intent(activity, SplashActivity.class);
            intent.putExtra("launch", false);
            intent.putExtra("LogoutUser", true);
            AppUtils.startActivity(intent, activity.getApplicationContext());
        }
    }

    @Override
    public void onError(String errorText) {
        activity.dismissProgress(true);
        MainActivity.showBackupFailedDialog(activity, errorText, backupEnabled);
    }

    @Override
    public void showMessage(String notification) {
        // Unlike onError, this leaves the progress dialog showing.
        MainActivity.showBackupFailedDialog(activity, notification, backupEnabled);
    }
}
