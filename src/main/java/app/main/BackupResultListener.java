package app.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import androidx.lifecycle.LiveData;

import app.data.dao.FarmDaoImpl;
import app.data.dao.FarmExpenseDaoImpl;
import app.data.dao.FarmWorkDaoImpl;
import app.data.dao.SessionInfoDaoImpl;
import app.network.FarmSyncManager;

import com.caltalio.krishidiary.MainActivity;
import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.activities.SplashActivity;
import com.caltalio.krishidiary.data.entity.Farm;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Reports sync progress; when backupEnabled, a successful backup also wipes local data and logs
 * the user out.
 */
public class BackupResultListener implements FarmSyncManager.Listener {


    public final MainActivity activity;
    public final boolean backupEnabled;

    public BackupResultListener(MainActivity activity, boolean backupEnabled) {
        this.activity = activity;
        this.backupEnabled = backupEnabled;
    }

    @Override
    public void onStart() {
        // Showing a dialog on a finishing activity would fail, so it is skipped.
        if (!activity.isFinishing()) {
            // The dialog is created once and then reused on later syncs.
            if (activity.progressDialog == null) {
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setMessage(activity.getString(R.string.sync_please_wait));
                // Not cancellable, so the user cannot leave while the sync runs.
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
            d.x.g_2.r0(activity, "Locations", true, UserPrefs.getUserPhone(activity));
            LiveData<Farm> farmLiveData = activity.farmLiveData;
            // Observers are removed before the tables are emptied so the screen does not react to
            // the wipe.
            if (farmLiveData != null && farmLiveData.d()) {
                activity.farmLiveData.j(activity);
            }

            // Clear the local tables before logging out
            FarmDaoImpl farmDao = (FarmDaoImpl) activity.farmDao;
            // Each clear follows the same pattern: get the prepared delete, open a transaction,
            // run it, mark success, then always end the transaction and release the statement.
            farmDao.database.b();
            d.w.a.f.f_2 farmStatement = farmDao.deleteAllStatement.a();
            farmDao.database.c();
            try {
                farmStatement.f();
                farmDao.database.l();
            } finally {
                farmDao.database.g();
                farmDao.deleteAllStatement.c(farmStatement);
            }

            FarmWorkDaoImpl farmWorkDao = (FarmWorkDaoImpl) activity.farmWorkDao;
            farmWorkDao.database.b();
            d.w.a.f.f_2 farmWorkStatement = farmWorkDao.deleteAllStatement.a();
            farmWorkDao.database.c();
            try {
                farmWorkStatement.f();
                farmWorkDao.database.l();
            } finally {
                farmWorkDao.database.g();
                farmWorkDao.deleteAllStatement.c(farmWorkStatement);
            }

            FarmExpenseDaoImpl farmExpenseDao = (FarmExpenseDaoImpl) activity.farmExpenseDao;
            farmExpenseDao.database.b();
            d.w.a.f.f_2 farmExpenseStatement = farmExpenseDao.deleteAllStatement.a();
            farmExpenseDao.database.c();
            try {
                farmExpenseStatement.f();
                farmExpenseDao.database.l();
            } finally {
                farmExpenseDao.database.g();
                farmExpenseDao.deleteAllStatement.c(farmExpenseStatement);
            }

            SessionInfoDaoImpl sessionInfoDao = (SessionInfoDaoImpl) activity.sessionInfoDao;
            sessionInfoDao.database.b();
            d.w.a.f.f_2 sessionInfoStatement = sessionInfoDao.deleteAllStatement.a();
            sessionInfoDao.database.c();
            try {
                sessionInfoStatement.f();
                sessionInfoDao.database.l();
            } finally {
                sessionInfoDao.database.g();
                sessionInfoDao.deleteAllStatement.c(sessionInfoStatement);
            }

            long userId = UserPrefs.getUserId(activity);
            // Runs with the user id read before the preferences are cleared below.
            FirebaseInstanceId.getInstance(FirebaseApp.getInstance()).f().e(new InstanceIdListener(userId));
            // commit() writes at once rather than later, so the stored login is gone before
            // SplashActivity starts.
            activity.getSharedPreferences("com.caltalio.krishidiary.USER_DETAILS", 0).edit().clear().commit();
            activity.finish();
            Intent intent = new Intent(activity, SplashActivity.class);
            intent.putExtra("launch", false);
            intent.putExtra("LogoutUser", true);
            d.x.g_2.l0(intent, activity.getApplicationContext());
        }
    }

    @Override
    public void onError(String errorText) {
        activity.dismissProgress(true);
        // Dialog text and its options depend on backupEnabled.
        MainActivity.showBackupFailedDialog(activity, errorText, backupEnabled);
    }

    @Override
    public void showMessage(String notification) {
        // Messages use the failure dialog but leave the progress dialog showing.
        MainActivity.showBackupFailedDialog(activity, notification, backupEnabled);
    }
}
