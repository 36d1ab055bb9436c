/*
 * Opens each main-screen dialog the way a user does, through MainActivity's rows, menu items and
 * date text, then checks what each one saves or changes. It reuses MainScreenTest's static helpers
 * to seed farms and expenses, open main, wait for conditions and find shown fragments, and that
 * class's freshDatabase to reset state. Expense rows are read back through getAllForSync. The
 * export tests read the written xls or pdf file and the intents that open or share it.
 */
package com.caltalio.krishidiary.main;

import static com.caltalio.krishidiary.main.MainScreenTest.TODAY;
import static com.caltalio.krishidiary.main.MainScreenTest.app;
import static com.caltalio.krishidiary.main.MainScreenTest.clickRow;
import static com.caltalio.krishidiary.main.MainScreenTest.expense;
import static com.caltalio.krishidiary.main.MainScreenTest.farm;
import static com.caltalio.krishidiary.main.MainScreenTest.openMain;
import static com.caltalio.krishidiary.main.MainScreenTest.shown;
import static com.caltalio.krishidiary.main.MainScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.caltalio.krishidiary.MainActivity;
import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.activities.AddDefaultFarmActivity;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.caltalio.krishidiary.data.entity.Farm;
import com.caltalio.krishidiary.data.entity.FarmExpense;
import com.caltalio.krishidiary.data.entity.FarmWork;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import app.dialog.AddExpenseDialogFragment;
import app.dialog.AddWorkDialog;
import app.dialog.CalendarDialog;
import app.dialog.CropSelectDialog;
import app.dialog.ExportDialog;
import app.dialog.FarmSelectDialog;
import app.network.EventDotDecorator;
import common.util.AppUtils;
import jxl.Sheet;
import jxl.Workbook;

/** The main screen's dialogs, opened as the user opens them. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * The reset runs both before and after each test, so neither the database nor the provider
     * cache carries over between tests.
     */
    @Before
    @After
    public void freshDatabase() throws Exception {
        new MainScreenTest().freshDatabase();
        // FileProvider caches its roots statically, while each test gets a new data folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static FarmExpense stored(String farmId) {
        // A cutoff of -1 admits every row, including soft-deleted ones with createTime 0, so a
        // deleted expense can still be inspected.
        List<FarmExpense> all = DiaryDatabase.getInstance(app()).farmExpenseDao().getAllForSync(-1);
        // Rows are filtered to one farm in memory. The result is the first match, or null if there
        // is none.
        all.removeIf(e -> !e.getFarmid().equals(farmId));
        return all.isEmpty() ? null : all.get(0);
    }

    @Test
    public void expenseDialogAddsSaleNegativeEditsAndSoftDeletes() throws Exception {
        MainActivity main = openMain(farm("f1", "North field", "Onion"), false);
        // Waiting for the adapter's first load makes sure clickRow finds rows to click.
        waitFor(() -> main.expenseAdapter.expenses != null);
        RecyclerView list = main.findViewById(R.id.rv_main_expenses);
        clickRow(list, 1);                                               // the quote row adds
        AddExpenseDialogFragment dialog = shown(main, AddExpenseDialogFragment.class);

        // Pressing OK before picking a category only raises a toast, and nothing is stored.
        dialog.okButton.performClick();                                  // no category
        assertEquals(main.getString(R.string.toast_select_expense), ShadowToast.getTextOfLatestToast());
        assertNull(stored("f1"));

        // A sale of 500 is stored with amount 500 and effectiveAmount -500, and the adapter total
        // becomes -500.
        dialog.saleButton.performClick();
        dialog.amountEdit.setText("500");
        dialog.okButton.performClick();
        FarmExpense sale = stored("f1");
        assertEquals(500, sale.getAmount());
        assertEquals(-500, sale.getEffectiveAmount());
        assertEquals(TODAY, sale.getDate());
        waitFor(() -> main.expenseAdapter.total == -500);

        clickRow(list, 1);                                               // the sale row edits
        dialog = shown(main, AddExpenseDialogFragment.class);
        assertEquals("500", dialog.amountEdit.getText().toString());
        // Switching to labour with 200 flips the sign: effectiveAmount becomes 200 and the total
        // 200.
        dialog.labourButton.performClick();
        dialog.amountEdit.setText("200");
        dialog.okButton.performClick();
        assertEquals(200, stored("f1").getEffectiveAmount());
        waitFor(() -> main.expenseAdapter.total == 200);

        clickRow(list, 1);
        dialog = shown(main, AddExpenseDialogFragment.class);
        // Delete asks for confirmation first. After the positive button, idling runs the posted
        // work.
        dialog.deleteText.performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, stored("f1").getDeleted());                      // kept, marked deleted
        // stored still finds the row through the -1 cutoff, while the adapter drops it and the
        // total returns to 0.
        waitFor(() -> main.expenseAdapter.expenses.isEmpty());
        assertEquals(0, main.expenseAdapter.total);
    }

    @Test
    public void expenseForAnotherFarmSelectsThatFarmOnMain() throws Exception {
        MainActivity main = openMain(farm("f1", "North field", "Onion"), false);
        // f2 is added after main opens. The test expects it at row 1 of the dialog's farm
        // selector.
        farm("f2", "South field", "Wheat");
        waitFor(() -> main.expenseAdapter.expenses != null);
        clickRow(main.findViewById(R.id.rv_main_expenses), 1);
        AddExpenseDialogFragment dialog = shown(main, AddExpenseDialogFragment.class);
        dialog.farmSelectorLayout.performClick();
        clickRow(dialog.farmSelectorList, 1);
        dialog.othersButton.performClick();
        dialog.okButton.performClick();
        // othersButton picks a category, so OK goes through with an empty amount.
        assertEquals(0, stored("f2").getAmount());                       // empty amount saved as 0
        // Saving an expense for another farm also moves main's selected farm to it.
        assertEquals("f2", main.selectedFarm.getId());
    }

    @Test
    public void workDialogNeedsTypeAndSavesFarmWork() throws Exception {
        MainActivity main = openMain(farm("f1", "North field", "Onion"), false);
        waitFor(() -> main.workAdapter.works != null);
        // Row 0 of the works list opens the add-work dialog.
        clickRow(main.findViewById(R.id.rv_main_works), 0);
        AddWorkDialog dialog = shown(main, AddWorkDialog.class);
        dialog.okButton.performClick();
        assertEquals(main.getString(R.string.toast_select_work), ShadowToast.getTextOfLatestToast());
        dialog.sprayingButton.performClick();
        dialog.okButton.performClick();
        waitFor(() -> main.workAdapter.works.size() == 1);
        FarmWork work = main.workAdapter.works.get(0);
        assertEquals(main.getString(R.string.key_spraying), work.getType());
        // The saved type is the key_spraying string, and the description is the button's content
        // description.
        assertEquals(dialog.sprayingButton.getContentDescription().toString(), work.getDescription());
        assertEquals(TODAY, work.getDate());
    }

    @Test
    public void calendarMarksEntryDaysAndSwitchesTheDay() throws Exception {
        Farm north = farm("f1", "North field", "Onion");
        // Yesterday differs from TODAY, the day main opens on, so switching days changes the
        // expense list.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        String day = AppUtils.formatDate(yesterday.getTimeInMillis(), "yyyyMMdd");
        expense("e1", north, day, "Labour", 80, 0);
        expense("e2", north, TODAY, "Labour", 30, 0);
        FarmWork work = new FarmWork();
        work.setId("w1");
        work.setFarmid("f1");
        // The work on 2020-01-05 is the only entry of that day, so its dot can come only from the
        // work dates.
        work.setDate("20200105");
        work.setType("Spraying");
        work.setDescription("");
        DiaryDatabase.getInstance(app()).farmWorkDao().insert(work);
        MainActivity main = openMain(north, false);
        waitFor(() -> main.expenseAdapter.total == 30);

        main.dateText.performClick();
        CalendarDialog dialog = shown(main, CalendarDialog.class);
        EventDotDecorator dots = new EventDotDecorator(0, dialog.dots);
        assertTrue(dots.shouldDecorate(CalendarDay.from(yesterday)));
        // CalendarDay.from(2020, 0, 5) is 5 January 2020, matching the stored "20200105". The next
        // day, 6 January, has no entry and gets no dot.
        assertTrue(dots.shouldDecorate(CalendarDay.from(2020, 0, 5)));
        assertFalse(dots.shouldDecorate(CalendarDay.from(2020, 0, 6)));

        // Picking yesterday and pressing OK moves main to that day: selectedCalendar, the date
        // label and the expense list, which then holds only e1 with total 80.
        dialog.calendarView.setSelectedDate(yesterday);
        dialog.okButton.performClick();
        assertEquals(day, AppUtils.formatDate(main.selectedCalendar.getTimeInMillis(), "yyyyMMdd"));
        assertEquals(AppUtils.formatDate(yesterday.getTimeInMillis(), "EEE, dd MMM yyyy"), main.dateText.getText().toString());
        waitFor(() -> main.expenseAdapter.total == 80);
        assertEquals(1, main.expenseAdapter.expenses.size());
    }

    @Test
    public void cropDialogMultiSelectAndSearchInAnotherLanguage() {
        AddDefaultFarmActivity host = Robolectric.buildActivity(AddDefaultFarmActivity.class).setup().get();
        // The dialog is shown on an AddDefaultFarmActivity host, whose selectedCrop receives the
        // choice.
        CropSelectDialog.newInstance("", true, true, false).show(host.getSupportFragmentManager(), "CropSelectDialog");
        CropSelectDialog dialog = shown(host, CropSelectDialog.class);
        dialog.okButton.performClick();
        assertEquals(host.getString(R.string.toast_select_crops), ShadowToast.getTextOfLatestToast());

        dialog.searchBar.setQuery("प्याज", false);                       // Hindi for onion
        assertEquals(1, dialog.cropAdapter.getItemCount());
        clickRow(dialog.cropList, 0);
        dialog.searchBar.setQuery("", false);
        // selectedCrops keeps tap order. Row 0 of the full list is tapped twice and drops out,
        // leaving Onion from the search followed by the crop at row 2.
        clickRow(dialog.cropList, 0);
        clickRow(dialog.cropList, 2);
        clickRow(dialog.cropList, 0);                                    // taps again: unselected
        assertEquals(Arrays.asList("Onion", "Tomato"), dialog.selectedCrops);
        assertNotNull(shown(host, CropSelectDialog.class));              // multi select waits for OK
        dialog.okButton.performClick();
        // The host receives Onion, the first of the two crops, and the dialog is dismissed.
        assertEquals("Onion", host.selectedCrop);
        assertNull(shown(host, CropSelectDialog.class));
    }

    @Test
    public void farmDialogFromMainSwitchesTheFarmAndAddsFarms() {
        MainActivity main = mainWithTwoFarms();
        shadowOf(main).clickMenuItem(R.id.menu_main_farms);
        FarmSelectDialog dialog = shown(main, FarmSelectDialog.class);
        // Three items: the two farms, plus an entry at row 2 that starts AddDefaultFarmActivity.
        assertEquals(3, dialog.farmAdapter.getItemCount());
        clickRow(dialog.farmList, 1);
        assertEquals("f2", main.selectedFarm.getId());
        assertNull(shown(main, FarmSelectDialog.class));

        shadowOf(main).clickMenuItem(R.id.menu_main_farms);
        clickRow(shown(main, FarmSelectDialog.class).farmList, 2);
        assertEquals(AddDefaultFarmActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the export dialog from main's menu, runs one export and waits for its file. */
    static ExportDialog export(MainActivity main, int format, boolean split) throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_main_export);
        ExportDialog dialog = shown(main, ExportDialog.class);
        if (split) {
            // Clicking the split box before the format makes that export run per farm.
            dialog.getView().findViewById(R.id.check_split).performClick();
        }
        dialog.getView().findViewById(format).performClick();
        // The export finishes asynchronously, so waitFor polls until the file is set and the open
        // and share buttons are visible.
        waitFor(() -> dialog.exportedFile != null && dialog.buttonsLayout.getVisibility() == View.VISIBLE);
        // Files are written under files/Exports, which the content URI below reaches through the
        // "exports" path.
        assertEquals(new File(main.getFilesDir(), "Exports"), dialog.exportedFile.getParentFile());
        return dialog;
    }

    static MainActivity mainWithTwoFarms() {
        Farm north = farm("f1", "North field", "Onion");
        expense("e1", north, "20240415", "Sale", 500, 0);
        // e2 is marked deleted, so no export may show its 900.
        expense("e2", north, "20240416", "Labour", 900, 1);              // deleted: not exported
        expense("e3", farm("f2", "South field", "Wheat"), "20240410", "Labour", 200, 0);
        return openMain(north, false);
    }

    @Test
    public void exportXlsReadsBackAndOpensThroughFileProvider() throws Exception {
        MainActivity main = mainWithTwoFarms();
        ExportDialog dialog = export(main, R.id.ll_excel, false);
        Sheet sheet = Workbook.getWorkbook(dialog.exportedFile).getSheet(0);
        // Three rows: a header, then e1 and e3. Column 6 is Net, and the sale of 500 shows as
        // -500.
        assertEquals(3, sheet.getRows());
        assertEquals("Net", sheet.getCell(6, 0).getContents());
        assertEquals("North field", sheet.getCell(0, 1).getContents());
        // A date stored as "20240415" is written as "2024-04-15".
        assertEquals("2024-04-15", sheet.getCell(2, 1).getContents());
        assertEquals("-500", sheet.getCell(6, 1).getContents());
        assertEquals("Wheat", sheet.getCell(1, 2).getContents());

        dialog.getView().findViewById(R.id.btn_open).performClick();
        Intent open = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The view intent carries the xls MIME type and a content URI under the package's provider
        // authority, not a file path.
        assertEquals("application/vnd.ms-excel", open.getType());
        assertEquals("content://com.caltalio.krishidiary.provider/exports/" + dialog.exportedFile.getName(),
                open.getData().toString());
    }

    @Test
    public void exportXlsPerFarmGivesOneSheetPerFarm() throws Exception {
        Workbook book = Workbook.getWorkbook(export(mainWithTwoFarms(), R.id.ll_excel, true).exportedFile);
        // A split export names one sheet after each farm. South field's sheet has a header plus
        // e3, with net 200.
        assertEquals(Arrays.asList("North field", "South field"), Arrays.asList(book.getSheetNames()));
        assertEquals(2, book.getSheet(1).getRows());
        assertEquals("200", book.getSheet(1).getCell(6, 1).getContents());
    }

    @Test
    public void exportPdfPerFarmAndShare() throws Exception {
        MainActivity main = mainWithTwoFarms();
        ExportDialog dialog = export(main, R.id.ll_pdf, true);
        // ISO-8859-1 maps each byte to exactly one char, so the binary PDF can be searched as
        // text.
        String pdf = new String(Files.readAllBytes(dialog.exportedFile.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        // PDF text strings appear in parentheses. Each per-farm heading reads "name - crop", and
        // the deleted 900 must be missing.
        assertTrue(pdf.contains("(North field - Onion)") && pdf.contains("(South field - Wheat)"));
        assertFalse(pdf.contains("(900)"));

        dialog.getView().findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        // The share intent carries the file as an EXTRA_STREAM content URI under the same provider
        // authority.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://com.caltalio.krishidiary.provider/"));
    }
}
