/*
 * Exercises FarmSyncManager and SyncWorker against a local AppServer: pushing farms and expenses,
 * pulling them back into an empty database, the background worker, logout with backup, and the
 * failures each path reports. Each test gets a fresh database and AppServer, whose address goes
 * through the krishidiary.server property; tearDown resets the database and FarmSyncManager
 * singletons and clears the WorkManager delegate. The listener turns every callback into a string
 * in events, and finished waits until the last one is success or an error, then returns and clears
 * the list. What the server accepted is read from its log lines that start with stored.
 */
package com.caltalio.krishidiary.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import app.main.UserPrefs;
import app.network.FarmSyncManager;
import appserver.AppServer;

import com.caltalio.krishidiary.MainActivity;
import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.activities.SplashActivity;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.caltalio.krishidiary.data.entity.Farm;
import com.caltalio.krishidiary.data.entity.FarmExpense;
import com.caltalio.krishidiary.data.entity.FarmWork;
import com.caltalio.krishidiary.services.SyncWorker;
import com.google.common.util.concurrent.ListenableFuture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Farm and expense sync with the server stand-in: push, pull, background worker, backup-and-logout. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    static final String PHONE = "9876543210";
    final Application app = RuntimeEnvironment.getApplication();
    AppServer server;
    String address;
    final List<String> events = new ArrayList<>();
    /**
     * Records callbacks in order as start, success, error:<text> and message:<text>, the forms
     * that finished and the assertions match.
     */
    final FarmSyncManager.Listener listener = new FarmSyncManager.Listener() {
        public void onStart() { events.add("start"); }
        public void onSuccess() { events.add("success"); }
        public void onError(String error) { events.add("error:" + error); }
        public void showMessage(String message) { events.add("message:" + message); }
    };

    @Before
    public void setUp() throws IOException {
        resetDatabase();
        server = new AppServer(0, "stubs/server/weather.csv");
        address = "http://127.0.0.1:" + server.start();
        System.setProperty("krishidiary.server", address);
    }

    @After
    public void tearDown() {
        resetDatabase();
        server.stop();
        System.clearProperty("krishidiary.server");
        // The next test's application schedules its sync in a WorkManager of its own.
        WorkManagerImpl.setDelegate(null);
    }

    /**
     * Also clears the FarmSyncManager singleton so the next getInstance builds a new manager with
     * the listener passed at that point.
     */
    static void resetDatabase() {
        if (DiaryDatabase.INSTANCE != null) {
            DiaryDatabase.INSTANCE.close();
            DiaryDatabase.INSTANCE = null;
        }
        FarmSyncManager.instance = null;
    }

    DiaryDatabase db() {
        return DiaryDatabase.getInstance(app);
    }

    /** Registers the phone on the server and stores the login as VerifyResponseCallback does. */
    long registerAndStoreUser() throws Exception {
        // Registers, then verifies with the code the server issued for the phone; the reply's
        // data.user_id becomes the stored user for later sync calls.
        post("/users/register/", "{\"name\":\"Ram\",\"phone\":\"" + PHONE + "\"}");
        String reply = post("/users/verify_otp/", "{\"phone\":\"" + PHONE + "\",\"otp\":\"" + server.codeFor(PHONE) + "\"}");
        long userId = new JSONObject(reply).getJSONObject("data").getLong("user_id");
        storeUser(userId);
        return userId;
    }

    /**
     * commit writes synchronously, so the next sync call sees this user at once; storing an id the
     * server doesn't know is how the tests make it refuse a request.
     */
    void storeUser(long userId) {
        app.getSharedPreferences("com.caltalio.krishidiary.USER_DETAILS", Context.MODE_PRIVATE).edit()
                .putBoolean("key_user_logged_in", true).putString("key_user_name", "Ram")
                .putString("key_user_phone", PHONE).putLong("key_user_id", userId)
                .putInt("key_video_click_count", 1).commit();
    }

    /**
     * Setting doOutput makes HttpURLConnection send a POST; the whole reply is read back, and a
     * non-2xx status throws IOException from getInputStream.
     */
    String post(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Create and edit times are set to now; the push test later moves editTime forward to mark the
     * farm as changed.
     */
    Farm insertFarm(String id) {
        Farm farm = new Farm();
        farm.setId(id);
        farm.setName("North field");
        farm.setCrop("Onion");
        farm.setArea(2.5f);
        farm.setAreaUnit("Guntha");
        farm.setStartDate(1600000000000L);
        farm.setInitialExpense(500);
        farm.setCreateTime(System.currentTimeMillis());
        farm.setEditTime(farm.getCreateTime());
        db().farmDao().insert(farm);
        return farm;
    }

    /**
     * Every expense belongs to farm F1, and deleted is stored as given, 0 or 1.
     */
    FarmExpense insertExpense(String id, String type, int amount, int effectiveAmount, int deleted) {
        FarmExpense expense = new FarmExpense();
        expense.setId(id);
        expense.setFarmid("F1");
        expense.setDate("20240105");
        expense.setType(type);
        expense.setDescription(type + " note");
        expense.setAmount(amount);
        expense.setEffectiveAmount(effectiveAmount);
        expense.setCreateTime(System.currentTimeMillis());
        expense.setEditTime(expense.getCreateTime());
        expense.setDeleted(deleted);
        db().farmExpenseDao().insert(expense);
        return expense;
    }

    /**
     * Up to 500 rounds of an idle then a 10 ms sleep, about 5 s, before failing; idling first runs
     * callbacks posted to the main looper.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Waits for the sync run to end and returns its events. */
    List<String> finished() throws InterruptedException {
        // A run ends with success or an error: entry; a message: entry alone does not end it.
        waitFor(() -> !events.isEmpty() && events.get(events.size() - 1).matches("success|error:.*"));
        List<String> result = new ArrayList<>(events);
        events.clear();
        return result;
    }

    /**
     * Keeps the server log lines beginning with stored, one per accepted batch, such as stored 1
     * farm rows for user <id>.
     */
    List<String> storedLines() {
        List<String> lines = new ArrayList<>();
        for (String line : server.log) {
            if (line.startsWith("stored")) {
                lines.add(line);
            }
        }
        return lines;
    }

    @Test
    public void pushThenPullRestoresTheDiaryOnAFreshInstall() throws Exception {
        long userId = registerAndStoreUser();
        insertFarm("F1");
        insertExpense("E1", "Seeding", 300, 300, 0);
        insertExpense("E2", "Sale", 200, -200, 1);
        FarmSyncManager.getInstance(app, listener).pushFarms();
        // The farm is edited while the farm push is in flight, the expense while the expense push is.
        Thread.sleep(2);
        Farm field = db().farmDao().getById("F1");
        field.setEditTime(System.currentTimeMillis());
        db().farmDao().update(field);
        Thread.sleep(2);
        // A non-zero farm push time marks the farm batch as done; only then is the expense edited.
        waitFor(() -> UserPrefs.getFarmPushSyncTime(app) > 0);
        Thread.sleep(2);
        FarmExpense edited = db().farmExpenseDao().getById("E1");
        edited.setAmount(350);
        edited.setEffectiveAmount(350);
        edited.setEditTime(System.currentTimeMillis());
        db().farmExpenseDao().update(edited);
        Thread.sleep(2);
        assertEquals(Arrays.asList("start", "success"), finished());

        // Only what changed since the last push is sent again.
        FarmSyncManager.getInstance(app, listener).pushFarms();
        assertEquals(Arrays.asList("start", "success"), finished());
        // The first push stores 1 farm and 2 expenses, the deleted sale included; the second
        // resends only F1 and E1, the rows edited during the first.
        assertEquals(Arrays.asList("stored 1 farm rows for user " + userId, "stored 2 expense rows for user " + userId,
                "stored 1 farm rows for user " + userId, "stored 1 expense rows for user " + userId), storedLines());

        // A fresh install of the same user: empty database, no sync times.
        resetDatabase();
        // Deleting DiaryDB and clearing every preference removes the data and all sync times, and
        // the same user is then stored again.
        app.deleteDatabase("DiaryDB");
        app.getSharedPreferences("com.caltalio.krishidiary.USER_DETAILS", Context.MODE_PRIVATE).edit().clear().commit();
        storeUser(userId);
        assertNull(db().farmDao().getById("F1"));
        FarmSyncManager.getInstance(app, listener).pullFarm();
        assertEquals(Arrays.asList("start", "success"), finished());

        Farm farm = db().farmDao().getById("F1");
        assertEquals(Arrays.asList("North field", "Onion", 2.5f, "Guntha", 1600000000000L, 500L),
                Arrays.asList(farm.getName(), farm.getCrop(), farm.getArea(), farm.getAreaUnit(),
                        farm.getStartDate(), farm.getInitialExpense()));
        FarmExpense seeding = db().farmExpenseDao().getById("E1");
        // E1 comes back with the edited 350, so the second push carried the change.
        assertEquals(Arrays.asList("F1", "20240105", "Seeding", "Seeding note", 350, 350, 0),
                Arrays.asList(seeding.getFarmid(), seeding.getDate(), seeding.getType(), seeding.getDescription(),
                        seeding.getAmount(), seeding.getEffectiveAmount(), seeding.getDeleted()));
        FarmExpense sale = db().farmExpenseDao().getById("E2");
        // The deleted sale is restored with its flag and negative effective amount, yet
        // getExpensesForFarm returns only E1, so it leaves deleted rows out.
        assertEquals(Arrays.asList(-200, 1), Arrays.asList(sale.getEffectiveAmount(), sale.getDeleted()));
        assertEquals(1, db().farmExpenseDao().getExpensesForFarm("F1").size());
        assertTrue(UserPrefs.getFarmPullSyncTime(app) > 0 && UserPrefs.getExpensePullSyncTime(app) > 0);
    }

    ListenableWorker.Result runWorker() throws Exception {
        // Builds WorkerParameters by hand with empty input, a direct executor in Runnable::run and
        // null for the rest, then creates SyncWorker through the default factory and starts it.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(app, SyncWorker.class.getName(), parameters);
        ListenableFuture<ListenableWorker.Result> future = worker.startWork();
        waitFor(future::isDone);
        return future.get();
    }

    @Test
    public void syncWorkerIsScheduledAndReportsThePush() throws Exception {
        // The application has already enqueued the unique sync work by the time the test body
        // runs.
        List<WorkInfo> scheduled = WorkManager.getInstance(app).getWorkInfosForUniqueWork(SyncWorker.WORK_NAME).get();
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.get(0).getState());

        long userId = registerAndStoreUser();
        insertFarm("F1");
        assertEquals(ListenableWorker.Result.success(), runWorker());
        assertEquals(Arrays.asList("stored 1 farm rows for user " + userId), storedLines());

        // Under a user id the server doesn't know, the push fails and the worker returns failure.
        storeUser(userId + 1);
        insertFarm("F2");
        assertEquals(ListenableWorker.Result.failure(), runWorker());
    }

    @Test
    public void logoutBacksUpEmptiesThePhoneAndReturnsToSplash() throws Exception {
        long userId = registerAndStoreUser();
        Farm farm = insertFarm("F1");
        insertExpense("E1", "Seeding", 300, 300, 0);
        FarmWork work = new FarmWork();
        work.setId("W1");
        work.setFarmid("F1");
        work.setDate("20240105");
        work.setType("Watering");
        db().farmWorkDao().insert(work);
        // Started with the farm as an extra, the same way the screens pass it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("farm", farm)).setup().get();

        // Logout asks for confirmation; the positive button backs up the diary, clears it and
        // finishes the activity.
        shadowOf(activity).clickMenuItem(R.id.menu_main_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);

        // The backup stored the farm and the expense; the farm work row appears in no stored line.
        assertEquals(Arrays.asList("stored 1 farm rows for user " + userId, "stored 1 expense rows for user " + userId),
                storedLines());
        // Afterwards each table checked is empty, the user id reads -1 and the login flag is
        // false.
        assertEquals(0, db().farmDao().count());
        assertNull(db().farmExpenseDao().getById("E1"));
        assertTrue(db().farmWorkDao().getDatesByFarm("F1").isEmpty());
        assertNull(db().sessionInfoDao().findLatestSessionId());
        assertEquals(-1, UserPrefs.getUserId(app));
        assertFalse(UserPrefs.isUserLoggedIn(app));
        // The next screen is started from the application: the splash, with LogoutUser set to
        // true.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("LogoutUser", false));
    }

    @Test
    public void busyNoNetworkRefusedAndUnreachableReachTheListener() throws Exception {
        long userId = registerAndStoreUser();
        insertFarm("F1");
        FarmSyncManager sync = FarmSyncManager.getInstance(app, listener);
        sync.pushFarms();
        // A second push while the first runs gets the in-progress message, and only one start and
        // one success follow.
        sync.pushFarms();
        assertEquals(Arrays.asList("start", "message:" + app.getString(R.string.sync_in_progress), "success"), finished());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network a pull returns at once with the no-internet message and never
        // calls onStart, so events is read directly instead of through finished.
        sync.pullFarm();
        assertEquals(Arrays.asList("message:" + app.getString(R.string.toast_no_internet)), events);
        events.clear();
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // The server refuses an unknown user; the pull time stays unset.
        storeUser(userId + 1);
        sync.pullFarm();
        assertEquals(Arrays.asList("start", "error:" + app.getString(R.string.server_error)), finished());
        assertEquals(0, UserPrefs.getFarmPullSyncTime(app));

        // A server that can't be reached; the farm is sent again next time.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The socket closes when the try ends, so nothing listens on that port and the
            // connection is refused.
            System.setProperty("krishidiary.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        storeUser(userId);
        // The push time from before the failure is kept, so F2 stays newer than it and is sent
        // again on the next push.
        long pushTime = UserPrefs.getFarmPushSyncTime(app);
        insertFarm("F2");
        sync.pushFarms();
        assertEquals(Arrays.asList("start", "error:" + app.getString(R.string.unknown_error)), finished());
        assertEquals(pushTime, UserPrefs.getFarmPushSyncTime(app));
    }
}
