/*
 * Handles the server's reply to the expense download that FarmSyncManager.pullExpenses starts,
 * which is the last step of a pull. When "status" is true, it parses the "data" object into
 * expenses, stores them through saveExpenses, stamps the expense pull time and reports success.
 * Any other reply reports a server error, and a failed request reports an unknown error. The
 * manager's syncing flag is cleared after each of these reports.
 */
package app.network;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.entity.FarmExpense;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.main.UserPrefs;
import timber.log.Timber;

public class ExpensePullCallback implements ApiCallback {
    
    public final FarmSyncManager manager;
    
    public ExpensePullCallback(FarmSyncManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void onNext(Object object) {
        JSONObject response = (JSONObject) object;
        Timber.d("EXPENSES: %s", response.toString());
        try {
            if (response.getBoolean("status")) {
                JSONObject data = response.getJSONObject("data");
                List<FarmExpense> expenses = ExportFiles.parseExpenses(data);
                FarmSyncManager.saveExpenses(manager, expenses);
                // Stamped only after the expenses are stored, so the next pull asks the server for
                // changes from this moment on.
                UserPrefs.setExpensePullSyncTime(manager.context, System.currentTimeMillis());
                manager.listener.onSuccess();
                manager.syncing = false;
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached both when status is false and when a field is missing, because a JSONException
        // falls through to here.
        manager.listener.onError(manager.context.getString(R.string.server_error));
        manager.syncing = false;
    }
    
    @Override
    public void onError(Throwable e) {
        manager.listener.onError(manager.context.getString(R.string.unknown_error));
        manager.syncing = false;
    }
    
}
