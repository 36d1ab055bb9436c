/*
 * Handles the server's answer to the farm upload built in FarmSyncManager.pushFarms. A true
 * "status" moves the farm push mark to pushTime, then either goes on to pushExpenses or reports
 * success. A false status, a missing field or a failed request leaves the mark where it was, so
 * the same farms are selected again on the next push.
 */
package app.network;

import com.caltalio.krishidiary.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.main.UserPrefs;
import timber.log.Timber;

public class FarmPushCallback implements ApiCallback {
    
    public final FarmSyncManager manager;
    public final boolean chained;
    /**
     * Time taken before the farms were selected; it becomes the new push mark only once the server
     * accepts the upload.
     */
    public final long pushTime;
    
    public FarmPushCallback(FarmSyncManager manager, boolean chained, long pushTime) {
        this.manager = manager;
        this.chained = chained;
        this.pushTime = pushTime;
    }
    
    @Override
    public void onNext(Object object) {
        JSONObject response = (JSONObject) object;
        Timber.d("FARMS: %s", response.toString());
        try {
            if (response.getBoolean("status")) {
                UserPrefs.setFarmPushSyncTime(manager.context, pushTime);
                // Cleared here because pushExpenses sets the flag itself and does not check it.
                manager.syncing = false;
                if (chained) {
                    manager.pushExpenses();
                } else {
                    manager.listener.onSuccess();
                }
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        manager.listener.onError(manager.context.getString(R.string.server_error));
        manager.syncing = false;
    }
    
    @Override
    public void onError(Throwable e) {
        manager.listener.onError(manager.context.getString(R.string.unknown_error));
        manager.syncing = false;
    }
    
}
