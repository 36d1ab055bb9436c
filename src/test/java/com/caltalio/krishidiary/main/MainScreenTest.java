/*
 * Robolectric tests covering adding the first farm and the main screen built around a selected
 * farm. The static helpers seed Room rows through DiaryDatabase, open MainActivity for a farm,
 * find shown dialogs by tag, and lay out lists so rows can be clicked. freshDatabase runs before
 * and after every test, so each test starts with a new database singleton. The tests then drive
 * the UI and check stored rows, adapter state and started intents. Background Room queries and the
 * weather request are awaited with waitFor, which idles the main looper between checks.
 */
package com.caltalio.krishidiary.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.caltalio.krishidiary.MainActivity;
import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.activities.AddDefaultFarmActivity;
import com.caltalio.krishidiary.activities.MarketPriceActivity;
import com.caltalio.krishidiary.activities.SummaryActivity;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.caltalio.krishidiary.data.entity.Farm;
import com.caltalio.krishidiary.data.entity.FarmExpense;
import com.caltalio.krishidiary.data.entity.FarmWork;
import com.caltalio.krishidiary.data.models.NotificationObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.diary.adapters.WorkAdapter;
import app.dialog.CropSelectDialog;
import app.dialog.NotificationDialog;
import app.dialog.OnboardDialog;
import appserver.AppServer;
import common.util.AppUtils;
import util.locale.LocaleHelper;

/** Adding the first farm and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Today's date in the same yyyyMMdd form the seeded entries use, so rows dated TODAY count as
     * the day's entries and any other date does not.
     */
    static final String TODAY = AppUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd");

    /**
     * Closing and dropping the singleton means the next getInstance builds a new database rather
     * than reusing one opened in an earlier test.
     */
    @Before
    @After
    public void freshDatabase() {
        if (DiaryDatabase.INSTANCE != null) {
            DiaryDatabase.INSTANCE.close();
        }
        DiaryDatabase.INSTANCE = null;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds (at most ~4 s, for Room's background queries). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A loop of 200 passes with 20 ms sleeps gives the 4 s ceiling; idling each pass runs
        // callbacks posted back from background threads.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a timeout fails the test instead of falling through
        // to later asserts.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * Every seeded farm gets 2 Acre, so only its id, name and crop differ between tests.
     */
    static Farm farm(String id, String name, String crop) {
        Farm farm = new Farm();
        farm.setId(id);
        farm.setName(name);
        farm.setCrop(crop);
        farm.setArea(2);
        farm.setAreaUnit("Acre");
        DiaryDatabase.getInstance(app()).farmDao().insert(farm);
        return farm;
    }

    /**
     * A sale is stored with a negative effective amount, so it lowers the day's total; deleted set
     * to 1 marks a row the main screen must leave out.
     */
    static FarmExpense expense(String id, Farm farm, String date, String type, int amount, int deleted) {
        FarmExpense e = new FarmExpense();
        e.setId(id);
        e.setFarmid(farm.getId());
        e.setDate(date);
        e.setType(type);
        e.setDescription(type + " " + id);
        e.setAmount(amount);
        e.setEffectiveAmount(type.equals("Sale") ? -amount : amount);
        e.setDeleted(deleted);
        e.setCreateTime(System.currentTimeMillis());
        DiaryDatabase.getInstance(app()).farmExpenseDao().insert(e);
        return e;
    }

    /** The main screen for that farm; the onboarding video counts as seen unless asked for. */
    static MainActivity openMain(Farm farm, boolean onboarding) {
        // A click count of 1 marks the video as seen, so no OnboardDialog opens; commit is
        // synchronous, so the value is in place before the activity starts.
        if (!onboarding) {
            app().getSharedPreferences("com.caltalio.krishidiary.USER_DETAILS", 0).edit()
                    .putInt("key_video_click_count", 1).commit();
        }
        Intent intent = new Intent(app(), MainActivity.class).putExtra("farm", farm);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Pending transactions are flushed and the looper idled so a dialog shown just before is
     * registered; the lookup uses the class's simple name as the tag and returns null when no such
     * dialog is shown.
     */
    static <T extends DialogFragment> T shown(FragmentActivity activity, Class<T> type) {
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    /**
     * Fixed 1080 px width and up to 4000 px height; without a layout pass,
     * findViewHolderForAdapterPosition has no holders to return.
     */
    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    /** Lays the list out (dialog windows are not laid out by Robolectric) and clicks the row. */
    static void clickRow(RecyclerView list, int position) {
        layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addDefaultFarmStoresEnglishCropAndUnitAndOpensMain() {
        // Under Hindi, the crop list shows localized labels, while the test expects the stored
        // crop and unit to stay in English.
        LocaleHelper.setLocale(app(), "hi");
        AddDefaultFarmActivity activity = Robolectric.buildActivity(AddDefaultFarmActivity.class).setup().get();

        // Saving before a crop is chosen only shows a toast.
        activity.saveButton.performClick();
        assertEquals(activity.getString(R.string.toast_select_crop), ShadowToast.getTextOfLatestToast());

        activity.cropText.performClick();
        CropSelectDialog dialog = shown(activity, CropSelectDialog.class);
        // The search matches the English query "onion" to exactly one crop, whose Hindi label then
        // appears in the crop field; choosing it dismisses the dialog.
        dialog.searchBar.setQuery("onion", false);
        assertEquals(1, dialog.cropAdapter.getItemCount());
        clickRow(dialog.cropList, 0);
        assertEquals("प्याज", activity.cropText.getText().toString());
        assertNull(shown(activity, CropSelectDialog.class));

        // A missing name sets an error on the field and writes no farm.
        activity.saveButton.performClick();
        assertNotNull(activity.nameEdit.getError());
        assertEquals(0, DiaryDatabase.getInstance(app()).farmDao().getAll().size());

        activity.nameEdit.setText("खेत");
        activity.areaEdit.setText("2.5");
        // Spinner index 1 is stored as "Hectare", and the area text "2.5" is parsed to a float.
        activity.unitSpinner.setSelection(1);
        activity.saveButton.performClick();
        Farm saved = DiaryDatabase.getInstance(app()).farmDao().getAll().get(0);
        assertEquals("Onion", saved.getCrop());
        assertEquals("Hectare", saved.getAreaUnit());
        assertEquals(2.5f, saved.getArea(), 0.001);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The new farm is handed to MainActivity as the serializable "farm" extra, and the add
        // screen finishes.
        assertEquals(saved.getId(), ((Farm) next.getSerializableExtra("farm")).getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainShowsFarmsTheDaysEntriesTotalAndWeather() throws Exception {
        // Port 0 lets the stub server pick a free port; start returns that port, and the system
        // property points the app's requests at it, serving the weather CSV stub.
        AppServer server = new AppServer(0, "stubs/server/weather.csv");
        System.setProperty("krishidiary.server", "http://127.0.0.1:" + server.start());
        try {
            Farm north = farm("f1", "North field", "Onion");
            farm("f2", "South field", "Wheat");
            // Seeded rows check the day's total: e1 adds 200 and e2, a sale, subtracts 500, while
            // e3 (deleted) and e4 (another day) are left out, giving 200 − 500 = −300.
            FarmExpense tractor = expense("e1", north, TODAY, "TractorWork", 200, 0);
            tractor.setDescription("");                              // shown by its type's label
            DiaryDatabase.getInstance(app()).farmExpenseDao().update(tractor);
            expense("e2", north, TODAY, "Sale", 500, 0);
            expense("e3", north, TODAY, "Labour", 900, 1);      // deleted
            expense("e4", north, "20200101", "Labour", 70, 0);  // another day
            FarmWork work = new FarmWork();
            work.setId("w1");
            work.setFarmid("f1");
            work.setDate(TODAY);
            work.setType("Spraying");
            work.setDescription("sprayed");
            DiaryDatabase.getInstance(app()).farmWorkDao().insert(work);

            // Onboarding is left unseen here so the test can check that the onboarding dialog
            // opens.
            MainActivity main = openMain(north, true);
            String tomorrow = LocalDate.now().plusDays(1).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
            // Waits until both lists are loaded, the weather has arrived, and the first forecast
            // slot shows tomorrow's short English day name.
            waitFor(() -> main.expenseAdapter.expenses != null && main.workAdapter.works != null
                    && main.weatherFetched && tomorrow.contentEquals(main.forecastDayViews[0].getText()));
            assertNotNull(shown(main, OnboardDialog.class));
            assertEquals(3, main.farmAdapter.getItemCount());            // two farms and the add row
            assertEquals(4, main.expenseAdapter.getItemCount());         // total, two expenses, quote
            assertEquals(-300, main.expenseAdapter.total);
            assertEquals(2, main.workAdapter.getItemCount());            // one work and the add row
            assertEquals("30°C", main.temperatureView.getText().toString());

            RecyclerView expenses = main.findViewById(R.id.rv_main_expenses);
            clickRow(expenses, 0);
            TextView totalRow = expenses.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_tv_amount);
            // The −300 total is shown without its sign.
            assertEquals("₹ 300", totalRow.getText().toString());
            List<String> titles = new ArrayList<>();
            for (int i = 1; i <= 2; i++) {
                titles.add(((TextView) expenses.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_tv_expense)).getText().toString());
            }
            assertTrue(titles.contains("Tractor work"));
            // A quote row's holder bound again as an entry keeps the entry's untinted icon.
            RecyclerView.ViewHolder expenseHolder = main.expenseAdapter.onCreateViewHolder(expenses, 0);
            main.expenseAdapter.onBindViewHolder(expenseHolder, 3);
            main.expenseAdapter.onBindViewHolder(expenseHolder, 1);
            WorkAdapter.WorkViewHolder workHolder = main.workAdapter.onCreateViewHolder(main.findViewById(R.id.rv_main_works), 0);
            main.workAdapter.onBindViewHolder(workHolder, 1);
            main.workAdapter.onBindViewHolder(workHolder, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            PorterDuffColorFilter untinted = new PorterDuffColorFilter(main.getColor(R.color.transparent), PorterDuff.Mode.SRC_ATOP);
            assertEquals(untinted, ((ImageView) expenseHolder.itemView.findViewById(R.id.item_iv_expense)).getColorFilter());
            assertEquals(untinted, workHolder.imageView.getColorFilter());
            // This start comes from the earlier click on the total row at position 0.
            assertEquals(SummaryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

            clickRow(main.findViewById(R.id.rv_main_farms), 2);                 // the add-farm row
            assertEquals(AddDefaultFarmActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // Selecting the second farm, which has no entries, reloads the list as empty with a
            // total of 0.
            clickRow(main.findViewById(R.id.rv_main_farms), 1);
            assertEquals("f2", main.selectedFarm.getId());
            waitFor(() -> main.expenseAdapter.expenses.isEmpty());
            assertEquals(0, main.expenseAdapter.total);
        } finally {
            // In finally, so the stub server stops even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void notificationActionOpensTheNotificationDialog() {
        Farm north = farm("f1", "North field", "Onion");
        // An ACTION extra carrying a NotificationObject opens the notification dialog at start,
        // and the onboarding dialog stays closed even though onboarding is not marked as seen.
        Intent intent = new Intent(app(), MainActivity.class).putExtra("farm", north)
                .putExtra("ACTION", new NotificationObject("Rain tomorrow", "Weather", "12 Mar 2024 10:30 am", "text", "", ""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        NotificationDialog dialog = shown(main, NotificationDialog.class);
        assertNotNull(dialog);
        assertNull(shown(main, OnboardDialog.class));
    }

    @Test
    public void menuOpensScreensAndDialogs() {
        MainActivity main = openMain(farm("f1", "North field", "Onion"), false);

        shadowOf(main).clickMenuItem(R.id.menu_main_market);
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(MarketPriceActivity.class.getName(), market.getComponent().getClassName());
        // The default of −2 tells a missing extra apart from a real index; the onion farm passes
        // crop index 1.
        assertEquals(1, market.getIntExtra("crop_idx", -2));

        shadowOf(main).clickMenuItem(R.id.menu_main_form);
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.main_form_link), form.getStringExtra("jotFormLink"));

        // With no signed-in user, backup shows a sign-in prompt instead of starting a backup.
        shadowOf(main).clickMenuItem(R.id.menu_main_backup);        // logged out: asked to sign in
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        ShadowAlertDialog.getLatestDialog().dismiss();

        // Back shows an exit confirmation, and its positive button finishes the activity.
        main.onBackPressed();
        androidx.appcompat.app.AlertDialog exit = (androidx.appcompat.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        // The quote rows' icon rotation ends with the screen.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        // A new screen is laid out so its list rows bind and both adapters post their what-0
        // rotation messages; destroying it must remove them.
        layOut(closed.get().findViewById(R.id.rv_main_expenses));
        layOut(closed.get().findViewById(R.id.rv_main_works));
        assertTrue(closed.get().expenseAdapter.handler.hasMessages(0) && closed.get().workAdapter.handler.hasMessages(0));
        closed.pause().stop().destroy();
        assertFalse(closed.get().expenseAdapter.handler.hasMessages(0) || closed.get().workAdapter.handler.hasMessages(0));
    }
}
