/*
 * Opens the summary, timeline, market price and web form screens through MainActivity's menu, as a
 * user would, and checks what they show and where they lead next. Every test starts with two farms
 * and three expenses on the first farm, two on one day and one on another, so totals, day rows and
 * the profit sign are known in advance. Started intents are read from shadows and turned back into
 * activities by open, so each hop uses the exact intent the screen produced. Market pages are
 * handed to the scraping bridge directly instead of being fetched.
 */
package com.caltalio.krishidiary.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.caltalio.krishidiary.MainActivity;
import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.activities.MarketPriceActivity;
import com.caltalio.krishidiary.activities.SummaryActivity;
import com.caltalio.krishidiary.activities.TimelineActivity;
import com.caltalio.krishidiary.activities.webview.WebViewActivity;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.caltalio.krishidiary.data.entity.Farm;
import com.caltalio.krishidiary.data.entity.FarmExpense;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.dialog.AddExpenseDialogFragment;

/** Summary, timeline, market prices and the web form, opened the way MainActivity opens them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private Application app;
    private DiaryDatabase db;

    @Before
    public void twoFarms() {
        app = RuntimeEnvironment.getApplication();
        System.setProperty("krishidiary.server", "http://127.0.0.1:9");
        // commit writes synchronously, so the value is in place before any screen is built.
        app.getSharedPreferences("com.caltalio.krishidiary.USER_DETAILS", 0).edit().putInt("key_video_click_count", 1).commit();
        db = DiaryDatabase.getInstance(app);
        // farm-1 has an initial expense of 1000 and all three expenses; farm-2 has neither, which
        // the farm-switch checks rely on to see zeros.
        db.farmDao().insert(farm("farm-1", "North field", "Onion", 1000));
        db.farmDao().insert(farm("farm-2", "South field", "Tomato", 0));
        // Two expenses share 20240105 and one falls on 20240103, giving the timeline two day rows:
        // 05 Jan with two items and 03 Jan with one.
        db.farmExpenseDao().insert(expense("e1", "20240105", "Spraying", 2000));
        db.farmExpenseDao().insert(expense("e2", "20240105", "Sale", 5000));
        db.farmExpenseDao().insert(expense("e3", "20240103", "Labour", 500));
    }

    @After
    public void closeDatabase() {
        // INSTANCE is cleared even when it was already null, so the next test's getInstance builds
        // a new database.
        if (DiaryDatabase.INSTANCE != null) {
            DiaryDatabase.INSTANCE.close();
        }
        DiaryDatabase.INSTANCE = null;
    }

    private static Farm farm(String id, String name, String crop, long initialExpense) {
        Farm farm = new Farm();
        farm.setId(id);
        farm.setName(name);
        farm.setCrop(crop);
        farm.setArea(2);
        farm.setAreaUnit("Acre");
        farm.setInitialExpense(initialExpense);
        return farm;
    }

    /**
     * A sale's effective amount is negative and a cost's positive: Sale 5000 stores -5000, so
     * summing effective amounts gives the net cost.
     */
    private static FarmExpense expense(String id, String date, String type, int amount) {
        FarmExpense e = new FarmExpense();
        e.setId(id);
        e.setFarmid("farm-1");
        e.setDate(date);
        e.setType(type);
        e.setAmount(amount);
        e.setEffectiveAmount(type.equals("Sale") ? -amount : amount);
        return e;
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Chooses the menu item on the main screen and starts the screen it asked for. */
    private static Activity openFromMain(int menuId) throws Exception {
        MainActivity main = main();
        // clickMenuItem returns true only when the item was handled, so a menu that lacks the
        // entry fails here.
        assertTrue(shadowOf(main).clickMenuItem(menuId));
        return open(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Rebuilds the started screen from the class named in the intent's component, so it receives
     * exactly the extras the caller put there.
     */
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Polls up to 100 times, each advancing the main looper 20 ms and sleeping 10 ms so background
     * database work can finish, then asserts the condition so a timeout fails the test.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Resolves a colour resource to the int that getCurrentTextColor is compared against.
     */
    private static int color(Activity a, int id) {
        return a.getResources().getColor(id);
    }

    /**
     * Idles 20 ms first so the list lays out; findViewHolderForAdapterPosition returns null for a
     * row not yet bound, and callers would then throw.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Depth-first search for the first EditText, used to reach the input inside a dialog's decor
     * view.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Takes the next started intent and checks it targets the expected screen; if nothing was
     * started the component lookup throws.
     */
    private static Intent nextStarted(Activity a, Class<?> screen) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // ---- Summary ----

    @Test
    public void summaryFromMainShowsTotalsProfitAndCostPerUnit() throws Exception {
        // The menu opens the summary for the first farm; spraying 2000, labour 500, seeding 0 and
        // sale 5000 come from the expenses inserted in setUp.
        SummaryActivity s = (SummaryActivity) openFromMain(R.id.menu_main_summary);
        assertEquals("North field", text(s.farmTitle));
        assertEquals("₹ 2000", text(s.sprayingAmount));
        assertEquals("₹ 500", text(s.labourAmount));
        assertEquals("₹ 0", text(s.seedingAmount));
        assertEquals("₹ 5000", text(s.saleAmount));
        assertEquals("₹ 1000", text(s.initialExpenseAmount));
        // Total is initial 1000 plus costs 2000 + 500 = 3500; the sale is not part of it.
        assertEquals("₹ 3500", text(s.totalAmount));
        // costs 2500 + initial 1000 - sale 5000 = a profit of 1500
        assertEquals("+ ₹ 1500", text(s.profitAmount));
        // A profit is shown with a plus sign in the primary colour.
        assertEquals(color(s, R.color.colorPrimary), s.profitAmount.getCurrentTextColor());
        // the default yield 0 shows the whole cost
        assertEquals("₹ 3500.0", text(s.costAmount));
        assertEquals("per Kg", text(s.costUnit));
    }

    @Test
    public void summaryInitialExpenseDialogAndCostPerUnitRules() throws Exception {
        SummaryActivity s = (SummaryActivity) openFromMain(R.id.menu_main_summary);
        // The edit icon opens an AlertDialog prefilled with the current initial expense, 1000.
        s.initialExpenseEditIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        assertEquals("1000", text(input));
        input.setText("");
        // An empty amount sets an error on the field and keeps the dialog open instead of
        // dismissing it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(s.getString(R.string.select_expense_so_far), input.getError().toString());
        assertTrue(dialog.isShowing());

        input.setText("4000");
        // With 4000 the value is saved to farm-1: total = 4000 + 2500 = 6500, and 6500 against the
        // 5000 sale is a loss of 1500, shown with a minus sign in the accent colour.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(4000, db.farmDao().getById("farm-1").getInitialExpense());
        assertEquals("₹ 4000", text(s.initialExpenseAmount));
        assertEquals("₹ 6500", text(s.totalAmount));
        assertEquals("- ₹ 1500", text(s.profitAmount));
        assertEquals(color(s, R.color.colorAccent), s.profitAmount.getCurrentTextColor());
        assertEquals("₹ 6500.0", text(s.costAmount));

        // Cost per unit follows the yield text as it changes: 6500 / 13 = 500.0.
        s.expectedYield.setText("13");
        assertEquals("₹ 500.0", text(s.costAmount));
        // With 12.5 the screen shows the whole cost, 6500.0, as it does for yield 0.
        s.expectedYield.setText("12.5");
        assertEquals("₹ 6500.0", text(s.costAmount));
        // The second weight unit changes the label to per Quintal; the 50 ms idle lets the
        // spinner's selection callback run.
        s.weightUnitsSpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("per Quintal", text(s.costUnit));
    }

    @Test
    public void summaryFarmSwitchCategoryTapAndMenuOpenTimeline() throws Exception {
        SummaryActivity s = (SummaryActivity) openFromMain(R.id.menu_main_summary);
        assertEquals(View.VISIBLE, s.cropSelector.getVisibility());

        // A category button opens a filtered timeline for that head and the current farm, which
        // travels as a Serializable Farm.
        s.sprayingButton.performClick();
        Intent filtered = nextStarted(s, TimelineActivity.class);
        assertTrue(filtered.getBooleanExtra("filtered", false));
        assertEquals("Spraying", filtered.getStringExtra("head"));
        assertEquals("farm-1", ((Farm) filtered.getSerializableExtra("farm")).getId());

        // Choosing the second farm reloads every amount from its own rows; with no expenses and no
        // initial expense, all read zero.
        row(s.cropSelector, 1).itemView.performClick();
        assertEquals("South field", text(s.farmTitle));
        assertEquals("₹ 0", text(s.sprayingAmount));
        assertEquals("₹ 0", text(s.totalAmount));
        assertEquals("+ ₹ 0", text(s.profitAmount));
        assertEquals("₹ 0.0", text(s.costAmount));              // worked out from this farm's total

        // The timeline menu entry opens the unfiltered timeline for the farm now selected and
        // finishes the summary.
        assertTrue(shadowOf(s).clickMenuItem(R.id.action_timeline));
        Intent timeline = nextStarted(s, TimelineActivity.class);
        assertEquals("farm-2", ((Farm) timeline.getSerializableExtra("farm")).getId());
        assertFalse(timeline.getBooleanExtra("filtered", false));
        assertTrue(s.isFinishing());
    }

    // ---- Timeline ----

    @Test
    public void timelineFromMainGroupsByDateAndEditShowsAtOnce() throws Exception {
        TimelineActivity t = (TimelineActivity) openFromMain(R.id.menu_main_timeline);
        // Two day rows, newest first: 05 Jan holding two expenses, then 03 Jan.
        assertEquals(2, t.timelineAdapter.getItemCount());
        DiaryHolder day1 = new DiaryHolder(row(t.timelineView, 0));
        assertEquals("05\nJan", text(day1.h.dateText));
        assertEquals(2, day1.h.extrasLayout.getChildCount());
        // spraying 2000 - sale 5000: net income shown in the primary colour
        assertEquals("₹ 3000", text(day1.h.amountText));
        assertEquals(color(t, R.color.colorPrimary), day1.h.amountText.getCurrentTextColor());
        DiaryHolder day2 = new DiaryHolder(row(t.timelineView, 1));
        // 03 Jan holds only labour 500, a net cost, so it is shown in the accent colour.
        assertEquals("₹ 500", text(day2.h.amountText));
        assertEquals(color(t, R.color.colorAccent), day2.h.amountText.getCurrentTextColor());

        // a single expense opens at once; edit it and the row follows through LiveData
        day2.h.extrasLayout.getChildAt(0).performClick();
        AddExpenseDialogFragment dialog = expenseDialog(t);
        // The dialog is bound to the tapped expense, e3.
        assertEquals("e3", dialog.expense.getId());
        dialog.amountEdit.setText("800");
        dialog.okButton.performClick();
        // OK writes the new amount to the database at once; the row is then polled for, since the
        // list only updates once the query result is delivered.
        assertEquals(800, db.farmExpenseDao().getById("e3").getAmount());
        idleUntil(() -> "₹ 800".equals(text(new DiaryHolder(row(t.timelineView, 1)).h.amountText)));
    }

    /** Typed access to the adapter's holder. */
    private static final class DiaryHolder {
        final app.diary.adapters.DiaryExpenseAdapter.ExpenseViewHolder h;

        DiaryHolder(RecyclerView.ViewHolder holder) {
            h = (app.diary.adapters.DiaryExpenseAdapter.ExpenseViewHolder) holder;
        }
    }

    /**
     * Idles so a pending fragment transaction commits, then looks the dialog up by the class's
     * simple name; null means none was opened.
     */
    private static AddExpenseDialogFragment expenseDialog(TimelineActivity t) {
        shadowOf(Looper.getMainLooper()).idle();
        return (AddExpenseDialogFragment) t.getSupportFragmentManager()
                .findFragmentByTag(AddExpenseDialogFragment.class.getSimpleName());
    }

    @Test
    public void timelineExpandFilterFarmSwitchAndMenu() throws Exception {
        TimelineActivity t = (TimelineActivity) openFromMain(R.id.menu_main_timeline);
        // a day with two expenses expands on the first tap, the second tap opens the expense
        new DiaryHolder(row(t.timelineView, 0)).h.extrasLayout.getChildAt(1).performClick();
        // The first tap on a collapsed two-expense day only sets expandedPosition to that row, 0,
        // and opens no dialog.
        assertEquals(0, t.timelineAdapter.expandedPosition);
        assertNull(expenseDialog(t));
        // Row 0 is fetched again rather than reused; its second child is e2, the sale.
        new DiaryHolder(row(t.timelineView, 0)).h.extrasLayout.getChildAt(1).performClick();
        assertEquals("e2", expenseDialog(t).expense.getId());

        // From an unfiltered timeline the summary menu entry opens the summary for the same farm
        // and finishes the timeline.
        assertTrue(shadowOf(t).clickMenuItem(R.id.action_summary));
        assertEquals("farm-1", ((Farm) nextStarted(t, SummaryActivity.class).getSerializableExtra("farm")).getId());
        assertTrue(t.isFinishing());

        // filtered by a head, as the summary's category button opens it: no summary menu
        SummaryActivity s = (SummaryActivity) openFromMain(R.id.menu_main_summary);
        s.labourButton.performClick();
        TimelineActivity f = (TimelineActivity) open(nextStarted(s, TimelineActivity.class));
        // Filtered by Labour only the 03 Jan day remains, showing 500.
        assertEquals(1, f.timelineAdapter.getItemCount());
        assertEquals("₹ 500", text(new DiaryHolder(row(f.timelineView, 0)).h.amountText));
        // A fresh menu from a PopupMenu is passed to onCreateOptionsMenu to see which items a
        // filtered timeline adds; the summary item is left out.
        Menu menu = new PopupMenu(f, f.timelineView).getMenu();
        f.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.action_summary));

        // Switching to farm-2 in the filtered timeline changes its farm field at once and, once
        // the query returns, empties the list.
        row(f.cropSelectorView, 1).itemView.performClick();
        assertEquals("farm-2", f.farm.getId());
        idleUntil(() -> f.timelineAdapter.getItemCount() == 0);
    }

    // ---- Market prices ----

    private static final String SITE = "https://www.mandiguru.co.in/daily-bhav/";

    /**
     * Formats a day as the yyyy-MM-dd query value; Locale.ENGLISH fixes the output whatever the
     * default locale is.
     */
    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(millis);
    }

    /** Hands a page to the bridge the way the page script does, from a thread other than the UI one. */
    private static void scrape(MarketPriceActivity m, String html) throws Exception {
        // The bridge is the JavaScript interface registered under the name android; processHTML
        // receives the page wrapped in head tags.
        MarketPriceActivity.HtmlBridge bridge = (MarketPriceActivity.HtmlBridge) shadowOf(m.webView).getJavascriptInterface("android");
        Thread page = new Thread(() -> bridge.processHTML("<head>" + html + "</head>"));
        page.start();
        // join waits up to 5 s for the bridge thread; idling then runs the UI updates it posted to
        // the main looper.
        page.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void marketPricesFromMainLoadPageAndScrapeTable() throws Exception {
        MarketPriceActivity m = (MarketPriceActivity) openFromMain(R.id.menu_main_market);
        // Onion, the first farm's crop, arrives as crop index 1.
        assertEquals(1, m.getIntent().getIntExtra("crop_idx", -1));
        long now = System.currentTimeMillis();
        // The date range runs from three days back, 3 * 86400000 ms, through today, for the
        // default state and product onion.
        assertEquals(SITE + "maharashtra?date_from=" + day(now - 3 * 86400000L) + "&date_to=" + day(now)
                + "&mandi=&product=onion&search=Search&page=1", shadowOf(m.webView).getLastLoadedUrl());
        // Until a page is scraped the progress bar shows and refresh is disabled.
        assertEquals(View.VISIBLE, m.progressBar.getVisibility());
        assertFalse(m.refreshButton.isEnabled());

        // The sample page is read from the project directory, and only the text between the html
        // tags is passed on; +6 skips the length of the opening tag.
        String page = new String(Files.readAllBytes(Paths.get("stubs/server/market_sample.html")), "UTF-8");
        scrape(m, page.substring(page.indexOf("<html>") + 6, page.indexOf("</html>")));
        assertEquals(2, m.adapter.getItemCount());
        assertEquals("Lasalgaon", m.adapter.prices.get(1).getMarket());
        assertEquals("Onion Red", m.adapter.prices.get(1).getProduct());
        assertEquals("10-05-2024", m.adapter.prices.get(1).getRecordDate());
        // The second parsed row's price cell shows a rupee sign and the unit per Quintal.
        TextView price = row(m.recyclerView, 1).itemView.findViewById(R.id.item_tv_price);
        TextView unit = row(m.recyclerView, 1).itemView.findViewById(R.id.item_tv_unit);
        assertEquals("₹ 2100", text(price));
        assertEquals("per Quintal", text(unit));
        assertEquals(View.GONE, m.progressBar.getVisibility());
        assertEquals(View.GONE, m.noResultsView.getVisibility());
        assertTrue(m.refreshButton.isEnabled());
    }

    @Test
    public void marketPricesDateRangeEmptyPageNoProductAndNoNetwork() throws Exception {
        // Built directly with crop index 2, which appears as tomato in the URL below.
        Intent intent = new Intent(app, MarketPriceActivity.class).putExtra("crop_idx", 2);
        MarketPriceActivity m = Robolectric.buildActivity(MarketPriceActivity.class, intent).setup().get();
        // State index 1 and market index 3 appear as karnataka and nashik in the query.
        m.stateSpinner.setSelection(1);
        m.marketSpinner.setSelection(3);
        m.dateField.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May: the field shows 2024-05-10 and the
        // range starts three days earlier, 2024-05-07.
        picker.getDatePicker().updateDate(2024, 4, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-05-10", text(m.dateField));
        m.refreshButton.performClick();
        assertEquals(SITE + "karnataka?date_from=2024-05-07&date_to=2024-05-10&mandi=nashik&product=tomato&search=Search&page=1",
                shadowOf(m.webView).getLastLoadedUrl());
        // a page whose table has no rows
        scrape(m, "<body><table class=\"table table-bordered table-hover adScroll\"><tr><th>Price</th></tr></table></body>");
        assertEquals(0, m.adapter.getItemCount());
        assertEquals(View.VISIBLE, m.noResultsView.getVisibility());
        assertEquals(View.GONE, m.progressBar.getVisibility());
        // a page without the table, such as the browser's error page
        m.refreshButton.performClick();
        scrape(m, "<body><h2>Webpage not available</h2></body>");
        assertEquals(View.VISIBLE, m.noResultsView.getVisibility());
        assertEquals(View.GONE, m.progressBar.getVisibility());
        // After each scrape, with or without rows, the progress bar is hidden and refresh is
        // enabled again.
        assertTrue(m.refreshButton.isEnabled());

        // a crop without a product key loads nothing and shows the empty message
        intent.putExtra("crop_idx", 0);
        MarketPriceActivity none = Robolectric.buildActivity(MarketPriceActivity.class, intent).setup().get();
        // A null last URL means no load was ever requested.
        assertNull(shadowOf(none.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, none.noResultsView.getVisibility());

        // no network: a toast, nothing loaded
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MarketPriceActivity offline = Robolectric.buildActivity(MarketPriceActivity.class, intent.putExtra("crop_idx", 1)).setup().get();
        assertEquals(app.getString(R.string.toast_no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offline.webView).getLastLoadedUrl());
    }

    // ---- Web form ----

    @Test
    public void webFormFromMainLoadsLinkAndSubmitReturnsOk() throws Exception {
        MainActivity main = main();
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_main_form));
        // The form is started for a result with MainActivity.REQUEST_FORM, so its answer comes
        // back through the result path.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_FORM, started.requestCode);
        WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        ShadowWebView web = shadowOf(w.binding.webView);
        assertEquals(main.getString(R.string.main_form_link), web.getLastLoadedUrl());

        // Starting the form's own link keeps the screen open; starting a submit URL counts as a
        // finished form, so the screen sets RESULT_OK and finishes.
        web.getWebViewClient().onPageStarted(w.binding.webView, main.getString(R.string.main_form_link), null);
        assertFalse(w.isFinishing());
        web.getWebViewClient().onPageStarted(w.binding.webView, "https://submit.jotform.com/submit/123/", null);
        assertTrue(w.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        // Handing the result back to MainActivity shows the form-submitted toast.
        shadowOf(main).receiveResult(started.intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
        assertEquals(main.getString(R.string.main_form_submitted), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A dynamic proxy for WebResourceRequest whose every method returns mainFrame; only
     * isForMainFrame, which returns boolean, can be called on it.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    @Test
    public void webFormLoadErrorShowsOfflinePageAndBackGivesNoResult() throws Exception {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("jotFormLink", "https://form.jotform.com/1");
        WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(w.binding.webView);
        // Once the page finishes loading the progress bar is hidden.
        web.getWebViewClient().onPageFinished(w.binding.webView, "https://form.jotform.com/1");
        assertEquals(View.GONE, w.binding.progressBar.getVisibility());
        web.getWebViewClient().onReceivedError(w.binding.webView, request(false), null);     // an image
        assertNull(web.getLastLoadData());
        // An error on the main frame replaces the page with loaded HTML carrying the offline
        // message.
        web.getWebViewClient().onReceivedError(w.binding.webView, request(true), null);
        assertTrue(web.getLastLoadData().data.contains("Error! Connect to the internet"));
        // Back without a submit finishes with RESULT_CANCELED.
        w.onBackPressed();
        assertTrue(w.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(w).getResultCode());
    }
}
