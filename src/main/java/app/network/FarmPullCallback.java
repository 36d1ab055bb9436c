/*
 * Handles the reply to the farm download started by FarmSyncManager.pullFarm. When "status" is
 * true, it stores the parsed farms through saveFarms and stamps the farm pull time. When chained,
 * it then starts the expense pull instead of reporting success, so a chained pull reports
 * onSuccess once, at its very end. A false status or a missing field reports a server error, and a
 * failed request reports an unknown error.
 */
package app.network;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.entity.Farm;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.main.UserPrefs;
import timber.log.Timber;

public class FarmPullCallback implements ApiCallback {
    
    public final FarmSyncManager manager;
    /**
     * True when the expense pull should follow this step; pullFarm always passes true.
     */
    public final boolean chained;
    
    public FarmPullCallback(FarmSyncManager manager, boolean chained) {
        this.manager = manager;
        this.chained = chained;
    }
    
    @Override
    public void onNext(Object object) {
        JSONObject response = (JSONObject) object;
        try {
            boolean status = response.getBoolean("status");
            Timber.d("FARMS: %s", response.toString());
            if (status) {
                JSONObject data = response.getJSONObject("data");
                List<Farm> farms = ExportFiles.parseFarms(data);
                FarmSyncManager.saveFarms(manager, farms);
                UserPrefs.setFarmPullSyncTime(manager.context, System.currentTimeMillis());
                // Cleared before pullExpenses runs, and that method sets it back to true straight
                // away, so the flag is false only between the two lines.
                manager.syncing = false;
                if (chained) {
                    FarmSyncManager.pullExpenses(manager);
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
