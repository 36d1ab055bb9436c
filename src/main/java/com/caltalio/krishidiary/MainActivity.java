/*
 * Opens the diary on one farm and one day and keeps the lists in step with the database. onCreate
 * picks the farm from the intent extra, then the stored selection, then the first farm; with none
 * it hands over to AddDefaultFarmActivity and stops. selectFarm and loadDay then swap LiveData
 * observers, so the three adapters always show selectedFarm's rows for selectedCalendar's day. The
 * calendar, farm-list, farm-select and expense-saved callbacks change those two fields and route
 * back through selectFarm or loadDay. Menu items open other screens with the selected farm or
 * start the backup, restore and logout dialogs.
 */
package com.caltalio.krishidiary;

import android.Manifest;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatParams;
import app.data.dao.FarmDao;
import app.data.dao.FarmExpenseDao;
import app.data.dao.FarmWorkDao;
import app.data.dao.SessionInfoDao;
import app.dialog.AddExpenseDialogFragment;
import app.dialog.CalendarDialog;
import app.dialog.ExportDialog;
import app.dialog.FarmSelectDialog;
import app.dialog.NotificationDialog;
import app.dialog.OnboardDialog;
import app.diary.adapters.ExpenseListAdapter;
import app.diary.adapters.FarmListAdapter;
import app.diary.adapters.WorkAdapter;
import app.main.AddUserClickListener;
import app.main.BackupResultListener;
import app.main.ChatWindowListener;
import app.main.DialogDismissListener;
import app.main.ExitDialogCancelListener;
import app.main.RestoreConfirmListener;
import app.main.RestoreOverwriteListener;
import app.main.SyncDismissListener;
import app.main.UserPrefs;
import app.main.WeatherForecastListener;
import app.main.WeatherTempListener;
import app.network.FarmSyncManager;
import app.network.NetworkCalls;
import app.ui.listeners.LocaleBaseActivity;

import callbacks.OnExpenseSavedListener;

import com.caltalio.krishidiary.activities.AddDefaultFarmActivity;
import com.caltalio.krishidiary.activities.MarketPriceActivity;
import com.caltalio.krishidiary.activities.SummaryActivity;
import com.caltalio.krishidiary.activities.TimelineActivity;
import com.caltalio.krishidiary.activities.webview.WebViewActivity;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.caltalio.krishidiary.data.entity.Farm;
import com.caltalio.krishidiary.data.entity.FarmExpense;
import com.caltalio.krishidiary.data.entity.FarmWork;
import com.caltalio.krishidiary.services.LocationUpdatesBroadcastReceiver;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.livechatinc.inappchat.ChatWindowConfiguration;
import com.livechatinc.inappchat.ChatWindowView;

import common.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The diary's main screen: the farms (with an add-farm row), the selected farm's expenses and
 * works of the selected day, the weather, and a menu to the other screens, export, backup,
 * restore, logout, chat and the feedback form.
 */
public class MainActivity extends LocaleBaseActivity implements FarmListAdapter.FarmListener,
        ExpenseListAdapter.ExpenseListener, CalendarDialog.DateSelectListener, OnExpenseSavedListener,
        FarmSelectDialog.FarmSelectionListener {

    /**
     * Request code of the feedback form; onActivityResult shows its toast only for this code with
     * RESULT_OK.
     */
    public static final int REQUEST_FORM = 1;

    // DB
    public FarmDao farmDao;
    /**
     * Like farmDao, set in onCreate before the no-farm early return, so the DAOs exist even when
     * the screen finishes at once.
     */
    public FarmExpenseDao farmExpenseDao;
    public FarmWorkDao farmWorkDao;
    public SessionInfoDao sessionInfoDao;

    /**
     * Replaced by the farmLiveData observer whenever the row changes, so it holds the latest
     * stored copy of the selected farm.
     */
    public Farm selectedFarm;
    /**
     * Starts at the moment of creation; onDateSelected changes only year, month and day, so the
     * time of day stays from creation.
     */
    public Calendar selectedCalendar;
    /**
     * The three LiveData fields are kept so that their observers can be removed before a new
     * query. Otherwise an older farm's or day's observer would keep overwriting the adapters.
     */
    public LiveData<Farm> farmLiveData;
    public LiveData<List<FarmExpense>> expensesLiveData;
    public LiveData<List<FarmWork>> worksLiveData;

    // UI
    public TextView dateText;
    public TextView temperatureView;
    /**
     * The five forecast slots, in layout order.
     */
    public TextView[] forecastDayViews;
    /**
     * The adapters stay null when onCreate returns early, which is why onResume and onDestroy
     * check them.
     */
    public FarmListAdapter farmAdapter;
    public ExpenseListAdapter expenseAdapter;
    public WorkAdapter workAdapter;
    public ChatWindowView chatWindow;
    /** The dialog fragment shown last. */
    public DialogFragment dialog;
    /** Shown while a backup runs; created once and reused (see BackupResultListener). */
    public ProgressDialog progressDialog;

    /**
     * While true, fetchWeather sends no request.
     */
    public boolean weatherFetched = false;
    /**
     * onBackPressed offers the press to the chat window only while this is true.
     */
    public boolean chatWindowShown = false;

    /**
     * Handed to the work list; its quote row opens the add-work dialog for the selected farm and
     * day of this activity.
     */
    public static class MainActivityClickListener implements WorkAdapter.WorkListener {
        /**
         * Lets a tapped quote row reach the activity's selected farm and day.
         */
        public final MainActivity activity;

        public MainActivityClickListener(MainActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The icon maps are keyed by text of the current language, so they are built here.
        UserPrefs.initIconMaps(this);

        // All four DAOs come from the one shared database instance.
        DiaryDatabase database = DiaryDatabase.getInstance(getApplicationContext());
        farmDao = database.farmDao();
        farmExpenseDao = database.farmExpenseDao();
        farmWorkDao = database.farmWorkDao();
        sessionInfoDao = database.sessionInfoDao();

        // The farm passed by the splash screen, else the stored selection, else the first farm.
        Farm farm = (Farm) getIntent().getSerializableExtra("farm");
        // Each fallback runs only when the step before found nothing.
        if (farm == null) {
            farm = farmDao.getById(UserPrefs.getSelectedFarmId(this));
        }
        // This list serves both as the last fallback and as the farm adapter's data.
        List<Farm> farms = farmDao.getAll();
        if (farm == null && !farms.isEmpty()) {
            farm = farms.get(0);
        }
        // Without any farm there is nothing to show. Returning here keeps the rest of onCreate
        // from running with a null farm and unset views.
        if (farm == null) {
            startActivity(new Intent(this, AddDefaultFarmActivity.class));
            finish();
            return;
        }
        // The diary opens on today.
        selectedCalendar = Calendar.getInstance();

        dateText = findViewById(R.id.tv_main_date);
        temperatureView = findViewById(R.id.tv_main_temperature);
        // Five TextViews, matching the five forecast slots.
        forecastDayViews = new TextView[]{findViewById(R.id.tv_main_forecast_1),
                findViewById(R.id.tv_main_forecast_2), findViewById(R.id.tv_main_forecast_3),
                findViewById(R.id.tv_main_forecast_4), findViewById(R.id.tv_main_forecast_5)};
        dateText.setOnClickListener(v -> showCalendar());

        // The expense and work adapters start with null lists; the loadDay observers fill them.
        farmAdapter = new FarmListAdapter(this, farms, this);
        expenseAdapter = new ExpenseListAdapter(this, null, this);
        workAdapter = new WorkAdapter(this, null, new MainActivityClickListener(this));
        setUpList(R.id.rv_main_farms, farmAdapter);
        setUpList(R.id.rv_main_expenses, expenseAdapter);
        setUpList(R.id.rv_main_works, workAdapter);

        chatWindow = findViewById(R.id.chat_window_main);
        // The phone number is sent as a chat variable and also as the visitor name.
        HashMap<String, String> chatVariables = new HashMap<>();
        chatVariables.put("phone", UserPrefs.getUserPhone(this));
        // Only the group is read from these params when the window is configured.
        ChatParams chatParams = new ChatParams(getString(R.string.main_chat_licence), UserPrefs.getUserPhone(this),
                getString(R.string.main_chat_group), null, chatVariables);
        chatWindow.setUpWindow(new ChatWindowConfiguration(getString(R.string.main_chat_licence),
                chatParams.group, UserPrefs.getUserPhone(this), null, chatVariables));
        chatWindow.setUpListener(new ChatWindowListener(this));

        // Must come after the views and adapters exist, because loadDay writes to dateText and to
        // both day adapters.
        selectFarm(farm);
        requestLocationUpdates();
        fetchWeather();

        // Only on a fresh start. After recreation the fragment manager restores an open dialog
        // itself, so showing it here too would stack a second copy.
        if (savedInstanceState == null) {
            // The ACTION extra is passed on to the dialog unchanged.
            if (getIntent().hasExtra("ACTION")) {
                // A tapped notification is shown over the diary.
                NotificationDialog notificationDialog = new NotificationDialog();
                Bundle args = new Bundle();
                args.putParcelable("ACTION", getIntent().getParcelableExtra("ACTION"));
                notificationDialog.setArguments(args);
                showDialog(notificationDialog);
            } else if (getSharedPreferences("com.caltalio.krishidiary.USER_DETAILS", Context.MODE_PRIVATE)
                    .getInt("key_video_click_count", 0) == 0) {
                // The onboarding video is offered until it has been opened once.
                showDialog(new OnboardDialog());
            }
        }
    }

    /**
     * Every list here is vertical, with the given adapter.
     */
    public void setUpList(int id, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Farms may have been added or edited on another screen.
        if (farmAdapter != null) {
            // Reloads the whole farm list, because a farm may have been added or changed on
            // another screen.
            farmAdapter.farms = farmDao.getAll();
            farmAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The quote rows' icon rotation reposts itself until removed, so it ends with the screen.
        if (expenseAdapter != null) {
            // Both adapters are created together in onCreate, so the one null check covers
            // workAdapter too.
            expenseAdapter.handler.removeCallbacksAndMessages(null);
            workAdapter.handler.removeCallbacksAndMessages(null);
        }
    }

    /** Makes the farm the selected one (also stored) and shows its entries of the selected day. */
    public void selectFarm(Farm farm) {
        // Storing the id makes the next launch start on this farm when the intent carries none.
        selectedFarm = farm;
        UserPrefs.setSelectedFarmId(this, farm.getId());
        // Drops the previous farm's observer so it can no longer overwrite selectedFarm.
        if (farmLiveData != null) {
            farmLiveData.removeObservers(this);
        }
        farmLiveData = farmDao.getLiveById(farm.getId());
        farmLiveData.observe(this, changed -> {
            // Keeps edits made elsewhere (e.g. the initial expense) in the selected farm.
            if (changed != null) {
                selectedFarm = changed;
            }
        });
        // The same day is then shown for the new farm.
        loadDay();
    }

    /** Observes the selected farm's expenses and works of the selected day. */
    public void loadDay() {
        // yyyyMMdd is the date key the expense and work rows are queried by.
        String date = AppUtils.formatDate(selectedCalendar.getTimeInMillis(), "yyyyMMdd");
        // Today is shown as a word; other days as weekday, day, month and year in English.
        if (DateUtils.isToday(selectedCalendar.getTimeInMillis())) {
            dateText.setText(getString(R.string.today));
        } else {
            dateText.setText(AppUtils.formatDate(selectedCalendar.getTimeInMillis(), "EEE, dd MMM yyyy"));
        }

        // Same observer swap as for the farm. Without it the old day's list would keep replacing
        // the new one.
        if (expensesLiveData != null) {
            expensesLiveData.removeObservers(this);
        }
        expensesLiveData = farmExpenseDao.getExpensesLiveForFarmForDate(selectedFarm.getId(), date);
        // The total is summed here, not read from the database. For example, expenses with
        // effective amounts 250 and 100 give the footer a total of 350.
        expensesLiveData.observe(this, expenses -> {
            int total = 0;
            for (FarmExpense expense : expenses) {
                total += expense.getEffectiveAmount();
            }
            expenseAdapter.expenses = expenses;
            expenseAdapter.total = total;
            expenseAdapter.notifyDataSetChanged();
        });

        if (worksLiveData != null) {
            worksLiveData.removeObservers(this);
        }
        worksLiveData = farmWorkDao.getWorksLiveForFarmForDate(selectedFarm.getId(), date);
        // Works have no total; the list is simply replaced.
        worksLiveData.observe(this, works -> {
            workAdapter.works = works;
            workAdapter.notifyDataSetChanged();
        });
    }

    /** Asks for location fixes, delivered to LocationUpdatesBroadcastReceiver as PROCESS_UPDATES. */
    public void requestLocationUpdates() {
        // Without fine location permission, nothing is requested. This method never asks for the
        // permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // An explicit intent to the receiver, with the action it handles.
        Intent intent = new Intent(this, LocationUpdatesBroadcastReceiver.class)
                .setAction("com.caltalio.krishidiary.PROCESS_UPDATES");
        // With request code 0 and FLAG_UPDATE_CURRENT, every call gets the same PendingIntent, so
        // a new onCreate replaces the earlier request instead of adding one. FLAG_MUTABLE lets the
        // location service attach the results.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // Balanced power priority, with about one fix per hour.
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(DateUtils.HOUR_IN_MILLIS);
        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(request, pendingIntent);
    }

    public void fetchWeather() {
        // Skipped offline, or once weatherFetched is true.
        if (!weatherFetched && AppUtils.isNetworkAvailable(this)) {
            String location = UserPrefs.getUserLocation(this);
            // Current weather and the forecast are fetched for the same stored location, each with
            // its own listener.
            NetworkCalls.getWeather(new WeatherTempListener(this), location);
            NetworkCalls.getWeatherForecast(new WeatherForecastListener(this), location);
        }
    }

    /**
     * Keeps the last dialog and tags it with its class's simple name.
     */
    public void showDialog(DialogFragment dialogFragment) {
        dialog = dialogFragment;
        dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }

    /** The calendar marks the days on which the selected farm has expenses or works. */
    public void showCalendar() {
        // A day with both expenses and works appears twice in dots, because addAll keeps
        // duplicates.
        ArrayList<String> dots = new ArrayList<>(farmExpenseDao.getDatesByFarm(selectedFarm.getId()));
        dots.addAll(farmWorkDao.getDatesByFarm(selectedFarm.getId()));
        CalendarDialog calendarDialog = new CalendarDialog();
        Bundle args = new Bundle();
        args.putStringArrayList("dots", dots);
        calendarDialog.setArguments(args);
        showDialog(calendarDialog);
    }

    @Override
    public void onDateSelected(int year, int month, int day) {
        // Calendar.set counts months from zero, so the dialog must report months that way.
        selectedCalendar.set(year, month, day);
        loadDay();
    }

    @Override
    public void addNewFarm() {
        startActivity(new Intent(this, AddDefaultFarmActivity.class));
    }

    /**
     * The farm list and the farm-select dialog both end in selectFarm.
     */
    @Override
    public void farmSelected(Farm farm) {
        selectFarm(farm);
    }

    @Override
    public void onFarmSelected(Farm farm) {
        selectFarm(farm);
    }

    @Override
    public void addExpense() {
        // A null expense opens the dialog for a new expense; showExpenseDetails passes the tapped
        // one for editing.
        showDialog(AddExpenseDialogFragment.newInstance(selectedFarm, selectedCalendar, null));
    }

    @Override
    public void showExpenseDetails(FarmExpense expense) {
        showDialog(AddExpenseDialogFragment.newInstance(selectedFarm, selectedCalendar, expense));
    }

    /**
     * The total argument is unused; the summary screen opens for the selected farm.
     */
    @Override
    public void showTotalExpenses(int total) {
        openWithFarm(SummaryActivity.class);
    }

    /** An expense saved for another farm (chosen in the dialog) makes that farm the selected one. */
    @Override
    public void onExpenseSaved(Farm farm) {
        // A null farm, or the farm already selected, changes nothing; the open LiveData already
        // shows the saved row.
        if (farm != null && !farm.getId().equals(selectedFarm.getId())) {
            selectFarm(farm);
        }
    }

    /**
     * The farm is passed whole as a Serializable extra under "farm".
     */
    public void openWithFarm(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("farm", selectedFarm);
        startActivity(intent);
    }

    /**
     * Items are added in code, ordered 0 to 9 as listed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_main_summary, 0, R.string.lbl_summary);
        menu.add(Menu.NONE, R.id.menu_main_timeline, 1, R.string.lbl_timeline);
        menu.add(Menu.NONE, R.id.menu_main_market, 2, R.string.main_market_prices);
        menu.add(Menu.NONE, R.id.menu_main_export, 3, R.string.lbl_export);
        menu.add(Menu.NONE, R.id.menu_main_backup, 4, R.string.main_backup);
        menu.add(Menu.NONE, R.id.menu_main_restore, 5, R.string.main_restore);
        menu.add(Menu.NONE, R.id.menu_main_logout, 6, R.string.main_logout);
        menu.add(Menu.NONE, R.id.menu_main_chat, 7, R.string.main_chat);
        menu.add(Menu.NONE, R.id.menu_main_form, 8, R.string.main_form);
        menu.add(Menu.NONE, R.id.menu_main_farms, 9, R.string.lbl_select_farm);
        return true;
    }

    /**
     * Logout is shown only to a signed-in user; this runs before each showing of the menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem logout = menu.findItem(R.id.menu_main_logout);
        if (logout != null) {
            logout.setVisible(UserPrefs.isUserLoggedIn(this));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_main_summary) {
            openWithFarm(SummaryActivity.class);
        } else if (id == R.id.menu_main_timeline) {
            openWithFarm(TimelineActivity.class);
        } else if (id == R.id.menu_main_market) {
            // The price screen's crop list is crops_list, so the farm's (English) crop is passed
            // as its index there; -1 when the crop is not in the list.
            String[] crops = createConfigurationContext(AppUtils.getEnglishConfiguration(this))
                    .getResources().getStringArray(R.array.crops_list);
            Intent intent = new Intent(this, MarketPriceActivity.class);
            // The crop is looked up in the English array, so it matches only when getCrop holds
            // the English name.
            intent.putExtra("crop_idx", Arrays.asList(crops).indexOf(selectedFarm.getCrop()));
            startActivity(intent);
        } else if (id == R.id.menu_main_export) {
            showDialog(new ExportDialog());
        } else if (id == R.id.menu_main_farms) {
            showDialog(new FarmSelectDialog());
        } else if (id == R.id.menu_main_backup) {
            backup();
        } else if (id == R.id.menu_main_restore) {
            restore();
        } else if (id == R.id.menu_main_logout) {
            logout();
        } else if (id == R.id.menu_main_chat) {
            openChat();
        } else if (id == R.id.menu_main_form) {
            // The form link goes to the web view, which is started for a result so the toast can
            // follow.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("jotFormLink", getString(R.string.main_form_link));
            startActivityForResult(intent, REQUEST_FORM);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and a cancelled form, pass silently.
        if (requestCode == REQUEST_FORM && resultCode == RESULT_OK) {
            Toast.makeText(this, getString(R.string.main_form_submitted), Toast.LENGTH_SHORT).show();
        }
    }

    /** Pushes the diary to the server; a user who is not signed in is asked to sign in first. */
    public void backup() {
        // A signed-in user is backed up with the false flag; anyone else gets the sign-in prompt
        // with the backup text.
        if (UserPrefs.isUserLoggedIn(this)) {
            FarmSyncManager.getInstance(getApplicationContext(), new BackupResultListener(this, false)).pushFarms();
        } else {
            showSignInDialog(R.string.main_backup_login_message);
        }
    }

    /**
     * A backed-up diary comes back by signing in (the sign-in pulls it); a signed-in user is first
     * backed up and logged out.
     */
    public void restore() {
        // Restore needs a confirmation from a signed-in user.
        if (UserPrefs.isUserLoggedIn(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.main_restore)
                    .setMessage(R.string.main_restore_message)
                    .setPositiveButton(R.string.ok, new RestoreConfirmListener(this))
                    .setNegativeButton(R.string.cancel, new DialogDismissListener(this))
                    .show();
        } else {
            showSignInDialog(R.string.main_restore_login_message);
        }
    }

    /** Backs the diary up, then empties this phone and logs out (see BackupResultListener). */
    public void logout() {
        // The positive button passes true, the flag that showBackupFailedDialog also reads as
        // backupEnabled.
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_logout)
                .setMessage(R.string.main_logout_message)
                .setPositiveButton(R.string.main_logout, new RestoreOverwriteListener(this, true))
                .setNegativeButton(R.string.cancel, new DialogDismissListener(this))
                .show();
    }

    /**
     * Shared by backup and restore; only the message text differs.
     */
    public void showSignInDialog(int message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.main_sign_in, new AddUserClickListener(this))
                .setNegativeButton(R.string.cancel, new DialogDismissListener(this))
                .show();
    }

    /**
     * Hides the sync progress. With keepForReuse the dialog is kept for the next sync, otherwise
     * it is dropped.
     */
    public void dismissProgress(boolean keepForReuse) {
        // Does nothing when no progress dialog exists.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!keepForReuse) {
                progressDialog = null;
            }
        }
    }

    /**
     * Reports a failed or refused sync and offers to try again. After a failed backup-and-logout
     * the text says that the user is still logged in and the retry logs out again.
     */
    public static void showBackupFailedDialog(MainActivity activity, String errorText, boolean backupEnabled) {
        // Showing a dialog over a finishing activity can throw a window token error, so a late
        // report is dropped.
        if (activity.isFinishing()) {
            return;
        }
        // With backupEnabled, errorText is placed into the logout-failed text; otherwise it is
        // shown as it is.
        String message = backupEnabled ? activity.getString(R.string.main_logout_failed, errorText) : errorText;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.sync_failed)
                .setMessage(message)
                .setPositiveButton(R.string.retry, new RestoreOverwriteListener(activity, backupEnabled))
                .setNegativeButton(R.string.cancel, new SyncDismissListener(activity))
                .show();
    }

    /**
     * The chat window is initialized on first use only.
     */
    public void openChat() {
        if (!chatWindow.isInitialized()) {
            chatWindow.initialize();
        }
        chatWindow.showChatWindow();
    }

    /** Back closes an open chat window first; otherwise it asks before leaving the diary. */
    @Override
    public void onBackPressed() {
        // Short-circuit evaluation: the chat window sees the press only while it is shown, and a
        // true result means it consumed the press.
        if (chatWindowShown && chatWindow.onBackPressed()) {
            return;
        }
        // Leaving always goes through this confirmation.
        new AlertDialog.Builder(this)
                .setMessage(R.string.main_exit_message)
                .setPositiveButton(R.string.exit_app, (exitDialog, which) -> finish())
                .setNegativeButton(R.string.cancel, new ExitDialogCancelListener(this))
                .show();
    }
}
