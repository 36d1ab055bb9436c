/*
 * Two-way sync of farms and expenses between the local database and the sync server. A push starts
 * at pushFarms, which uploads farms changed since the stored farm push time and then hands over to
 * pushExpenses for expenses since their own mark. A pull starts at pullFarm, which downloads farms
 * and then, through pullExpenses, expenses, each from its stored pull time. The four marks live in
 * UserPrefs and are moved only when a step succeeds or has nothing to send. pushFarms and pullFarm
 * refuse to start while the syncing flag is set, and the callbacks clear it when a step ends.
 */
package app.network;

import android.content.Context;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.caltalio.krishidiary.data.entity.Farm;
import com.caltalio.krishidiary.data.entity.FarmExpense;
import com.rx2androidnetworking.Rx2ANRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.main.UserPrefs;
import app.data.dao.FarmDao;
import app.data.dao.FarmExpenseDao;
import common.util.AppUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

public class FarmSyncManager {
    
    /**
     * Single shared instance, created on the first getInstance call and kept afterwards.
     */
    public static FarmSyncManager instance;
    /**
     * Replaced by every getInstance call, so the events of a request already in flight go to
     * whichever listener registered last.
     */
    public Listener listener = null;
    /**
     * True from the start of a step until its callback finishes; the two entry points read it to
     * turn away overlapping syncs.
     */
    public boolean syncing = false;
    
    public Context context;
    
    public FarmDao farmDao;
    public FarmExpenseDao expenseDao;
    
    /**
     * Holds the application context rather than the caller's, since the shared instance outlives
     * any single screen.
     */
    public FarmSyncManager(Context context) {
        this.context = context.getApplicationContext();
        farmDao = DiaryDatabase.getInstance(context.getApplicationContext()).farmDao();
        expenseDao = DiaryDatabase.getInstance(context.getApplicationContext()).farmExpenseDao();
    }
    
    /**
     * The context only matters on the first call; later calls just swap the listener and return
     * the same instance.
     */
    public static FarmSyncManager getInstance(Context context, Listener listener) {
        if (instance == null) {
            instance = new FarmSyncManager(context);
        }
        instance.listener = listener;
        return instance;
    }
    
    /**
     * A refused start only shows a message and returns, without calling onStart, so the listener
     * sees no start or end for it.
     */
    public void pushFarms() {
        if (syncing) {
            listener.showMessage(context.getString(R.string.sync_in_progress));
            return;
        } else if (! AppUtils.isNetworkAvailable(context)) {
            listener.showMessage(context.getString(R.string.toast_no_internet));
            return;
        }
        listener.onStart();
        syncing = true;
        // Selection uses the last successful farm push time, so only farms the DAO finds past that
        // mark are sent.
        // The next mark is the time before this selection, so farms edited while the push is in
        // flight are sent next time.
        final long pushTime = System.currentTimeMillis();
        List<Farm> farms = farmDao.getAllForSync(UserPrefs.getFarmPushSyncTime(context));
        // With no changed farms there is no request; the else branch moves the mark and goes
        // straight on to the expenses.
        if (farms.size() > 0) {
            FarmPushCallback callback = new FarmPushCallback(this, true, pushTime);
            
            // The body is a set of parallel arrays, one entry per farm at the same index; two
            // farms, for example, give farm_id [id1, id2] and name [name1, name2], so all arrays
            // must be filled in the same loop to stay aligned.
            JSONObject data = new JSONObject();
            JSONArray jsonId = new JSONArray();
            JSONArray jsonName = new JSONArray();
            JSONArray jsonCrop = new JSONArray();
            JSONArray jsonArea = new JSONArray();
            JSONArray jsonAreaUnit = new JSONArray();
            JSONArray jsonStartDate = new JSONArray();
            JSONArray jsonInitialExpense = new JSONArray();
            JSONArray jsonCreateTime = new JSONArray();
            JSONArray jsonEditTime = new JSONArray();
            try {
                for (Farm farm : farms) {
                    jsonId.put(farm.getId());
                    jsonName.put(farm.getName());
                    jsonCrop.put(farm.getCrop());
                    jsonArea.put(farm.getArea());
                    jsonAreaUnit.put(farm.getAreaUnit());
                    jsonStartDate.put(AppUtils.formatDate(farm.getStartDate(),
                            "yyyy-MM-dd HH:mm:ss", true));
                    jsonInitialExpense.put(farm.getInitialExpense());
                    jsonCreateTime.put(AppUtils.formatDate(farm.getCreateTime(),
                            "yyyy-MM-dd HH:mm:ss", true));
                    jsonEditTime.put(AppUtils.formatDate(farm.getEditTime(),
                            "yyyy-MM-dd HH:mm:ss", true));
                }
                data.put("farm_id", jsonId);
                data.put("name", jsonName);
                data.put("crop", jsonCrop);
                data.put("area", jsonArea);
                data.put("areaUnit", jsonAreaUnit);
                data.put("startDate", jsonStartDate);
                data.put("initialExpense", jsonInitialExpense);
                data.put("createTime", jsonCreateTime);
                data.put("editTime", jsonEditTime);
                // syncTime is the time the body is built, which is a little later than pushTime.
                data.put("syncTime",
                        AppUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss",
                                true));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Timber.d("FARMS: %s", data.toString());
            Rx2ANRequest.PostRequestBuilder request = new Rx2ANRequest.PostRequestBuilder(NetworkCalls.url("https://sync.example/appdata/store_farm/{user_id}/"));
            request.addPathParameter("user_id", Long.toString(UserPrefs.getUserId(context)));
            request.addJSONObjectBody(data);
            // The subscription is made on the io scheduler and results are delivered on the
            // Android main thread, where the callback then reports to the listener.
            new Rx2ANRequest(request)
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiCallbackForwarder(callback));
        } else {
            // Advancing the mark with nothing sent keeps the next selection from scanning the same
            // empty range again.
            UserPrefs.setFarmPushSyncTime(context, pushTime);
            syncing = false;
            pushExpenses();
        }
    }
    
    /**
     * Reached from pushFarms, either directly or through FarmPushCallback after a successful farm
     * upload. It does no busy or network check of its own and ends the push with the single
     * onSuccess or onError.
     */
    public final void pushExpenses() {
        syncing = true;
        final long pushTime = System.currentTimeMillis();
        List<FarmExpense> expenses =
                expenseDao.getAllForSync(UserPrefs.getExpensePushSyncTime(context));
        if (expenses.size() > 0) {
            // Inline counterpart of the other callbacks; unlike them it reads context and listener
            // straight from this instance.
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onNext(Object object) {
                    JSONObject response = (JSONObject) object;
                    Timber.d("EXPENSES: %s", response.toString());
                    try {
                        if (response.getBoolean("status")) {
                            // Moves the mark only when the server confirms, so rejected expenses
                            // are picked up again on the next push.
                            // The mark is the time before the selection, so expenses edited
                            // meanwhile go next time.
                            UserPrefs.setExpensePushSyncTime(context, pushTime);
                            listener.onSuccess();
                            syncing = false;
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.onError(context.getString(R.string.server_error));
                    syncing = false;
                }
                
                @Override
                public void onError(Throwable e) {
                    listener.onError(context.getString(R.string.unknown_error));
                    syncing = false;
                }
            };
            
            // Same parallel-array layout as the farm body. It carries a deleted flag per row, so
            // deletions travel as rows with that flag set. The date goes in as getDate() returns
            // it, not through formatDate.
            JSONObject data = new JSONObject();
            JSONArray jsonId = new JSONArray();
            JSONArray jsonFarmId = new JSONArray();
            JSONArray jsonDate = new JSONArray();
            JSONArray jsonType = new JSONArray();
            JSONArray jsonDescription = new JSONArray();
            JSONArray jsonAmount = new JSONArray();
            JSONArray jsonEffectiveAmount = new JSONArray();
            JSONArray jsonCreateTime = new JSONArray();
            JSONArray jsonEditTime = new JSONArray();
            JSONArray jsonDeleted = new JSONArray();
            for (FarmExpense expense : expenses) {
                jsonId.put(expense.getId());
                jsonFarmId.put(expense.getFarmid());
                jsonDate.put(expense.getDate());
                jsonType.put(expense.getType());
                jsonDescription.put(expense.getDescription());
                jsonAmount.put(expense.getAmount());
                jsonEffectiveAmount.put(expense.getEffectiveAmount());
                jsonCreateTime.put(AppUtils.formatDate(expense.getCreateTime(),
                        "yyyy-MM-dd HH:mm:ss", true));
                jsonEditTime.put(AppUtils.formatDate(expense.getEditTime(),
                        "yyyy-MM-dd HH:mm:ss", true));
                jsonDeleted.put(expense.getDeleted());
            }
            try {
                data.put("expense_id", jsonId);
                data.put("farm_id", jsonFarmId);
                data.put("date", jsonDate);
                data.put("exp_type", jsonType);
                data.put("description", jsonDescription);
                data.put("amount", jsonAmount);
                data.put("effectiveAmount", jsonEffectiveAmount);
                data.put("createTime", jsonCreateTime);
                data.put("editTime", jsonEditTime);
                data.put("deleted", jsonDeleted);
                data.put("syncTime",
                        AppUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss",
                                true));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Timber.d("EXPENSES: %s", data.toString());
            Rx2ANRequest.PostRequestBuilder request = new Rx2ANRequest.PostRequestBuilder(NetworkCalls.url("https://sync.example/appdata/store_farm_expense/{user_id}/"));
            request.addPathParameter("user_id", Long.toString(UserPrefs.getUserId(context)));
            request.addJSONObjectBody(data);
            new Rx2ANRequest(request)
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiCallbackForwarder(callback));
        } else {
            // Nothing to send: the mark still moves on and success is reported without a request,
            // which also ends a push that had no farms either.
            UserPrefs.setExpensePushSyncTime(context, pushTime);
            listener.onSuccess();
            syncing = false;
        }
    }
    
    /**
     * Entry point for a pull: farms changed on the server since the last farm pull, then expenses,
     * each step asking from its own stored pull time.
     */
    public void pullFarm() {
        // Same busy and network checks as pushFarms.
        if (syncing) {
            listener.showMessage(context.getString(R.string.sync_in_progress));
            return;
        } else if (! AppUtils.isNetworkAvailable(context)) {
            listener.showMessage(context.getString(R.string.toast_no_internet));
            return;
        }
        listener.onStart();
        syncing = true;
        // Passing true makes the farm callback start pullExpenses on success instead of reporting
        // success itself.
        FarmPullCallback callback = new FarmPullCallback(this, true);
        // The pull time goes into the path as separate segments, as for expenses.
        long lastPullTime = UserPrefs.getFarmPullSyncTime(context);
        Rx2ANRequest.GetRequestBuilder request = new Rx2ANRequest.GetRequestBuilder(NetworkCalls.url("https://sync.example/appdata/get_farm/{user_id}/{date_time}/"));
        request.addPathParameter("user_id", Long.toString(UserPrefs.getUserId(context)));
        request.addPathParameter("date_time", AppUtils.formatDate(lastPullTime, "yyyy/MM/dd/HH/mm/ss", true));
        new Rx2ANRequest(request)
                .getJSONObjectObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallbackForwarder(callback));
    }
    
    /** Inserts farms that are not stored locally yet and updates the others. */
    public static void saveFarms(FarmSyncManager manager, List<Farm> farms) {
        for (Farm farm : farms) {
            // Looked up by the server's id, so a farm that appears twice in one list is inserted
            // the first time and updated the second.
            if (manager.farmDao.getById(farm.getId()) == null) {
                manager.farmDao.insert(farm);
            } else {
                manager.farmDao.update(farm);
            }
        }
    }
    
    /**
     * Second step of a pull, started by FarmPullCallback after it clears the flag. It makes no
     * busy or network check and sets syncing again itself.
     */
    public static void pullExpenses(FarmSyncManager manager) {
        manager.syncing = true;
        ExpensePullCallback callback = new ExpensePullCallback(manager);
        long lastPullTime = UserPrefs.getExpensePullSyncTime(manager.context);
        Rx2ANRequest.GetRequestBuilder request = new Rx2ANRequest.GetRequestBuilder(NetworkCalls.url("https://sync.example/appdata/get_farm_expense/{user_id}/{date_time}/"));
        request.addPathParameter("user_id", Long.toString(UserPrefs.getUserId(manager.context)));
        request.addPathParameter("date_time", AppUtils.formatDate(lastPullTime, "yyyy/MM/dd/HH/mm/ss", true));
        new Rx2ANRequest(request)
                .getJSONObjectObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallbackForwarder(callback));
    }
    
    /** Inserts expenses that are not stored locally (or are deleted) and updates the others. */
    public static void saveExpenses(FarmSyncManager manager, List<FarmExpense> expenses) {
        for (FarmExpense expense : expenses) {
            // An incoming row replaces the stored one whatever its deleted flag is; only an id
            // with no local row leads to an insert.
            FarmExpense existing = manager.expenseDao.getById(expense.getId());
            if (existing == null) {
                manager.expenseDao.insert(expense);
            } else {
                manager.expenseDao.update(expense);
            }
        }
    }
    
    /**
     * For a sync that starts, onStart comes once and is followed by one onSuccess or onError when
     * the chain ends. showMessage carries the refusals that happen before any start.
     */
    public interface Listener {
        void onStart();
        
        void onSuccess();
        
        void onError(String error);
        
        void showMessage(String toastMessage);
    }
    
}
