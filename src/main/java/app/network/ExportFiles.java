package app.network;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import com.caltalio.krishidiary.data.entity.Farm;
import com.caltalio.krishidiary.data.entity.FarmExpense;
import com.caltalio.krishidiary.data.entity.FarmExpenseExt;

import common.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Files of the export dialog (kept under the app's files folder, which the ".provider" FileProvider
 * shares) and the reading of the farm and expense arrays the sync server sends back.
 */
public class ExportFiles {

    /** Date and time format of the sync server, always in UTC. */
    public static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * This is the cell order of every row. total() puts its label at index 4 and the sum at index
     * 6.
     */
    public static final String[] COLUMNS = {"Farm Name", "Crop", "Date", "Type", "Description", "Amount", "Net"};

    // A4 in PostScript points; the columns fill the width between the margins.
    public static final int PAGE_WIDTH = 595;
    public static final int PAGE_HEIGHT = 842;
    public static final int MARGIN = 36;
    /**
     * Each row is 16 points high. With the header at y=36, a page holds 47 data or total rows, the
     * last ending at 804 of the 806 allowed (842 - 36).
     */
    public static final int ROW_HEIGHT = 16;
    /**
     * There is one width per column, and they sum to 523 = 595 - 2 * 36. Must stay the same length
     * as COLUMNS.
     */
    public static final int[] COLUMN_WIDTHS = {85, 65, 62, 65, 136, 55, 55};

    /**
     * The file of that name in the folder below the app's files folder; the folder is created when
     * missing.
     */
    public static File getFile(Context context, String folderName, String fileName) {
        File folder = new File(context.getFilesDir(), folderName);
        // A failed mkdirs is only logged. Opening the file for writing then fails with an
        // IOException.
        if (!folder.exists() && !folder.mkdirs()) {
            Timber.w("Could not create the folder %s", folder);
        }
        return new File(folder, fileName);
    }

    /**
     * Writes the expenses as a table into a new PDF in the Exports folder. With split, every farm
     * starts a new page with its own heading and total; without it one table runs over all pages.
     * Expenses are expected grouped by farm, as the DAO returns them. Gives null when writing fails.
     */
    public static File exportPdf(Context context, List<FarmExpenseExt> expenses, boolean split) {
        // A millisecond time stamp is used as the name, so each export makes a new file rather
        // than overwriting an earlier one.
        String fileName = System.currentTimeMillis() + ".pdf";
        File file = getFile(context, "Exports", fileName);
        Timber.d("Exporting to pdf. File: %s", fileName);
        try {
            try {
                // Android's PDF canvas draws every script the phone has fonts for.
                writePdf(new CanvasPdfWriter(), expenses, split, file);
            } catch (IllegalStateException | UnsatisfiedLinkError e) {
                // Without the platform's native PDF support (e.g. on a plain JVM) the document is
                // written with the standard PDF fonts instead.
                Timber.w("Platform PDF unavailable (%s), writing a plain PDF", e.getMessage());
                // A new writer lays everything out again from page 1 and writes the same file. The
                // first writer was already closed by writePdf.
                writePdf(new PlainPdfWriter(), expenses, split, file);
            }
            return file;
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "PDF export failed");
            return null;
        }
    }

    /**
     * Lays out every row, then writes the finished document to file. The writer is always closed,
     * even on failure, so it cannot be used again.
     */
    public static void writePdf(PdfWriter writer, List<FarmExpenseExt> expenses, boolean split, File file) throws IOException {
        try {
            // This is the farm of the current group, null until the first row is seen.
            String farmId = null;
            int farmTotal = 0;
            // Without split, the heading opens page 1 before any row.
            if (!split) {
                writer.heading("Expenses");
            }
            for (FarmExpenseExt expense : expenses) {
                // Groups are found by comparing neighbours, so each farm's rows must be
                // contiguous. A farm that appears again later starts another group with its own
                // total.
                if (split && !expense.getFarmid().equals(farmId)) {
                    if (farmId != null) {
                        // Closes the previous farm's group. Its total row goes on that farm's last
                        // page, or on a new page if that one is full.
                        writer.total(farmTotal);
                    }
                    farmId = expense.getFarmid();
                    farmTotal = 0;
                    writer.newPage();
                    // newPage has already drawn the column header, so this title goes above it in
                    // the top margin.
                    writer.heading(expense.getName() + " - " + expense.getCrop());
                }
                // Stored dates are "yyyyMMdd" and are written as "yyyy-MM-dd".
                String date = AppUtils.formatDate(AppUtils.parseDate(expense.getDate(), "yyyyMMdd", false), "yyyy-MM-dd");
                // Amount shows the entered amount and Net the effective amount. Only the effective
                // amount goes into the totals.
                writer.row(new String[]{expense.getName(), expense.getCrop(), date, expense.getType(),
                        expense.getDescription(), Integer.toString(expense.getAmount()),
                        Integer.toString(expense.getEffectiveAmount())}, false);
                farmTotal += expense.getEffectiveAmount();
            }
            if (split && farmId != null) {
                writer.total(farmTotal);
            }
            if (writer.pageNumber == 0) {
                // Nothing to export still gives a page with the column header.
                writer.newPage();
            }
            // Closes the last page, since newPage only closes the page before it.
            writer.finishPage();
            // The file is opened only after layout is done, so a layout failure writes nothing to
            // disk.
            try (OutputStream out = new FileOutputStream(file)) {
                writer.writeTo(out);
            }
        } finally {
            // Releases the writer (for CanvasPdfWriter, the native document) whether writing
            // worked or not.
            writer.close();
        }
    }

    /**
     * Lays the expense table out top to bottom (y grows downwards from the top edge) and opens a
     * new page, with the column header again, when a page is full. Subclasses do the drawing.
     */
    public abstract static class PdfWriter {
        /**
         * Pages are numbered from 1, and 0 means none was started, which writePdf checks.
         */
        public int pageNumber = 0;
        public boolean pageOpen = false;
        /**
         * Top of the next row, in points from the page's top edge.
         */
        public float y;

        public abstract void startPage(int number);

        public abstract void endPage();

        /** Draws text with its baseline at y, cut to fit maxWidth. */
        public abstract void text(String text, float x, float y, float size, boolean bold, float maxWidth);

        public abstract void line(float x1, float x2, float y);

        public abstract void writeTo(OutputStream out) throws IOException;

        public abstract void close();

        /**
         * Order matters: the open page is finished before the next starts, and y is reset before
         * the header row is drawn at the top.
         */
        public void newPage() {
            finishPage();
            pageNumber++;
            startPage(pageNumber);
            pageOpen = true;
            y = MARGIN;
            // Header rows never break a page themselves, so this call cannot recurse.
            row(COLUMNS, true);
        }

        public void finishPage() {
            if (pageOpen) {
                endPage();
                pageOpen = false;
            }
        }

        /** A title above the column header of the current (or a new) page. */
        public void heading(String text) {
            if (!pageOpen) {
                newPage();
            }
            // The baseline is at 28, just above the header row at 36, and the title may run across
            // the full 523-point table width.
            text(text, MARGIN, MARGIN - 8, 14, true, PAGE_WIDTH - 2 * MARGIN);
        }

        public void row(String[] cells, boolean header) {
            // Data and total rows open a page when none is open, or when the row would cross the
            // bottom margin at 806.
            if (!header && (!pageOpen || y + ROW_HEIGHT > PAGE_HEIGHT - MARGIN)) {
                newPage();
            }
            float x = MARGIN;
            for (int i = 0; i < cells.length; i++) {
                // Null cells, as in total rows, print empty.
                String text = cells[i] == null ? "" : cells[i];
                // The baseline is 4 points above the row's bottom rule, and the text starts 2
                // points inside the column. The 4 points taken off the width leave 2 points clear
                // on each side.
                text(text, x + 2, y + ROW_HEIGHT - 4, 9, header, COLUMN_WIDTHS[i] - 4);
                x += COLUMN_WIDTHS[i];
            }
            y += ROW_HEIGHT;
            // A rule is drawn under every row across the full table width.
            line(MARGIN, PAGE_WIDTH - MARGIN, y);
        }

        public void total(int total) {
            // The other cells stay null and print empty.
            String[] cells = new String[COLUMNS.length];
            cells[4] = "Total";
            cells[6] = Integer.toString(total);
            row(cells, false);
        }
    }

    /** Draws through android.graphics.pdf.PdfDocument. */
    public static class CanvasPdfWriter extends PdfWriter {
        /**
         * Holds native resources that only close() releases. writePdf always calls it.
         */
        public final PdfDocument document = new PdfDocument();
        public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Paint boldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Paint linePaint = new Paint();
        /**
         * This is null between pages, and text and line need an open page.
         */
        public PdfDocument.Page page;

        public CanvasPdfWriter() {
            boldPaint.setTypeface(Typeface.DEFAULT_BOLD);
            linePaint.setStrokeWidth(0.5f);
        }

        @Override
        public void startPage(int number) {
            page = document.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, number).create());
        }

        @Override
        public void endPage() {
            document.finishPage(page);
            page = null;
        }

        @Override
        public void text(String text, float x, float y, float size, boolean bold, float maxWidth) {
            Paint paint = bold ? boldPaint : textPaint;
            paint.setTextSize(size);
            int fits = paint.breakText(text, true, maxWidth, null);
            // A fit of 0 keeps the whole text instead of drawing nothing.
            if (fits > 0 && fits < text.length()) {
                text = text.substring(0, fits);
            }
            page.getCanvas().drawText(text, x, y, paint);
        }

        @Override
        public void line(float x1, float x2, float y) {
            page.getCanvas().drawLine(x1, y, x2, y, linePaint);
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            document.writeTo(out);
        }

        @Override
        public void close() {
            document.close();
        }
    }

    /**
     * Writes PDF 1.4 directly with the standard Helvetica fonts, which cover Latin-1 text only:
     * other characters are written as "?".
     */
    public static class PlainPdfWriter extends PdfWriter {
        /**
         * One finished content stream per page, in page order. writeTo numbers the PDF objects
         * from this list.
         */
        public final List<String> pages = new ArrayList<>();
        public StringBuilder content;

        @Override
        public void startPage(int number) {
            content = new StringBuilder();
        }

        @Override
        public void endPage() {
            pages.add(content.toString());
            content = null;
        }

        @Override
        public void text(String text, float x, float y, float size, boolean bold, float maxWidth) {
            // Helvetica glyphs average about half the font size in width.
            int fits = (int) (maxWidth / (size * 0.5f));
            // For example, a 9-point cell 81 points wide (Farm Name, 85 - 4) holds 81 / 4.5 = 18
            // characters.
            if (text.length() > fits) {
                // Math.max keeps a negative width from making substring throw.
                text = text.substring(0, Math.max(fits, 0));
            }
            StringBuilder escaped = new StringBuilder();
            for (char c : text.toCharArray()) {
                // Parentheses and backslash would end or escape the PDF string literal, so they
                // get a backslash first.
                if (c == '(' || c == ')' || c == '\\') {
                    escaped.append('\\').append(c);
                } else if (c < 32 || c > 255) {
                    escaped.append('?');
                } else {
                    escaped.append(c);
                }
            }
            // PDF's y axis grows upward from the bottom, so the layout's y is flipped: a heading
            // baseline at 28 goes to 842 - 28 = 814.
            content.append("BT /").append(bold ? "F2 " : "F1 ").append(number(size)).append(" Tf ")
                    .append(number(x)).append(' ').append(number(PAGE_HEIGHT - y)).append(" Td (")
                    .append(escaped).append(") Tj ET\n");
        }

        @Override
        public void line(float x1, float x2, float y) {
            // Flipped the same way as text, so rules and text share one layout.
            float pdfY = PAGE_HEIGHT - y;
            content.append("0.5 w ").append(number(x1)).append(' ').append(number(pdfY)).append(" m ")
                    .append(number(x2)).append(' ').append(number(pdfY)).append(" l S\n");
        }

        public static String number(float value) {
            // Locale.ENGLISH gives a dot as the decimal separator, as PDF syntax needs. For
            // example, 9 becomes "9.00".
            return String.format(java.util.Locale.ENGLISH, "%.2f", value);
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            // Objects: 1 catalog, 2 page tree, 3 and 4 fonts, then a page and its content stream
            // for every page.
            List<String> objects = new ArrayList<>();
            objects.add("<< /Type /Catalog /Pages 2 0 R >>");
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < pages.size(); i++) {
                // Page i is object 5 + 2i and its content stream is 6 + 2i: the first page is 5
                // and 6, the second 7 and 8.
                kids.append(5 + 2 * i).append(" 0 R ");
            }
            objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
            objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
            objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>");
            for (int i = 0; i < pages.size(); i++) {
                objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT
                        + "] /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents " + (6 + 2 * i) + " 0 R >>");
                // Length must be the stream's byte count. ISO-8859-1 gives one byte per character,
                // matching how write() encodes the object.
                byte[] stream = pages.get(i).getBytes(StandardCharsets.ISO_8859_1);
                objects.add("<< /Length " + stream.length + " >>\nstream\n" + pages.get(i) + "endstream");
            }

            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            write(pdf, "%PDF-1.4\n");
            long[] offsets = new long[objects.size()];
            for (int i = 0; i < objects.size(); i++) {
                // The xref table needs each object's byte offset, and object i + 1 starts at
                // offsets[i].
                offsets[i] = pdf.size();
                write(pdf, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
            }
            long xref = pdf.size();
            // Entry 0 is the head of the free list. Every entry is exactly 20 bytes, e.g. offset 9
            // becomes "0000000009 00000 n \n".
            StringBuilder trailer = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
            for (long offset : offsets) {
                trailer.append(String.format(java.util.Locale.ENGLISH, "%010d 00000 n \n", offset));
            }
            // /Size counts object 0 too, and startxref gives the byte offset of the "xref"
            // keyword.
            trailer.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                    .append(xref).append("\n%%EOF\n");
            write(pdf, trailer.toString());
            pdf.writeTo(out);
        }

        public static void write(ByteArrayOutputStream out, String text) {
            byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
            out.write(bytes, 0, bytes.length);
        }

        @Override
        public void close() {
        }
    }

    /**
     * Reads farms from the parallel arrays of a pull reply: index i of "farm_id", "name", "crop",
     * "area", "areaUnit", "startDate", "initialExpense", "createTime" and "editTime" belongs to
     * the same farm, the same fields a push sends. The rows are not stored here.
     */
    public static List<Farm> parseFarms(JSONObject data) throws JSONException {
        List<Farm> farms = new ArrayList<>();
        JSONArray ids = data.optJSONArray("farm_id");
        // Without a farm_id array the reply holds no farms. The other arrays are read only at the
        // indexes of this one.
        if (ids == null) {
            return farms;
        }
        long now = System.currentTimeMillis();
        // The length of farm_id sets the row count. A shorter field array gives null, and so the
        // defaults, for rows past its end.
        for (int i = 0; i < ids.length(); i++) {
            Farm farm = new Farm();
            farm.setId(ids.getString(i));
            farm.setName(optString(data, "name", i, ""));
            farm.setCrop(optString(data, "crop", i, ""));
            farm.setArea((float) optDouble(data, "area", i));
            String areaUnit = optString(data, "areaUnit", i, null);
            // A missing unit leaves the value the new Farm already has.
            if (areaUnit != null) {
                farm.setAreaUnit(areaUnit);
            }
            farm.setStartDate(optTime(data, "startDate", i, 0));
            // The cast truncates toward zero: 1200.9 gives 1200.
            farm.setInitialExpense((long) optDouble(data, "initialExpense", i));
            // A missing createTime means now, and a missing editTime then equals createTime, so a
            // row without times reads as created and unedited now.
            farm.setCreateTime(optTime(data, "createTime", i, now));
            farm.setEditTime(optTime(data, "editTime", i, farm.getCreateTime()));
            // When syncTime is absent, the row counts as synced now.
            farm.setSyncTime(optTime(data, "syncTime", i, now));
            farms.add(farm);
        }
        return farms;
    }

    /**
     * Reads expenses from the parallel arrays of a pull reply: "expense_id", "farm_id", "date",
     * "exp_type", "description", "amount", "effectiveAmount", "createTime", "editTime" and
     * "deleted", as a push sends them. Deleted rows are kept so their deleted mark reaches the
     * local table. The rows are not stored here.
     */
    public static List<FarmExpense> parseExpenses(JSONObject data) throws JSONException {
        List<FarmExpense> expenses = new ArrayList<>();
        // Without an expense_id array the reply holds no expenses.
        JSONArray ids = data.optJSONArray("expense_id");
        if (ids == null) {
            return expenses;
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < ids.length(); i++) {
            FarmExpense expense = new FarmExpense();
            expense.setId(ids.getString(i));
            expense.setFarmid(optString(data, "farm_id", i, ""));
            expense.setDate(optString(data, "date", i, ""));
            expense.setType(optString(data, "exp_type", i, ""));
            expense.setDescription(optString(data, "description", i, ""));
            // The cast truncates toward zero: "150.75" gives 150.
            expense.setAmount((int) optDouble(data, "amount", i));
            expense.setEffectiveAmount((int) optDouble(data, "effectiveAmount", i));
            expense.setCreateTime(optTime(data, "createTime", i, now));
            expense.setEditTime(optTime(data, "editTime", i, expense.getCreateTime()));
            expense.setSyncTime(optTime(data, "syncTime", i, now));
            // The mark may come as a number, as numeric text or as a boolean, and true gives 1.
            expense.setDeleted((int) optDouble(data, "deleted", i));
            expenses.add(expense);
        }
        return expenses;
    }

    /**
     * Entry i of the named array; a plain value instead of an array counts for every row, and a
     * missing or null entry gives null.
     */
    public static Object opt(JSONObject data, String key, int i) {
        Object value = data.opt(key);
        // A single value applies to every row: "crop": "Wheat" with three ids gives Wheat to all
        // three.
        if (value instanceof JSONArray) {
            value = ((JSONArray) value).opt(i);
        }
        // JSONObject.NULL stands for a JSON null. It is treated like a missing entry so the
        // fallbacks apply.
        return value == null || value == JSONObject.NULL ? null : value;
    }

    public static String optString(JSONObject data, String key, int i, String fallback) {
        Object value = opt(data, key, i);
        // Non-text values become their text, e.g. 12 gives "12".
        return value == null ? fallback : value.toString();
    }

    /** Numbers may come as JSON numbers or as text; anything unreadable gives 0. */
    public static double optDouble(JSONObject data, String key, int i) {
        Object value = opt(data, key, i);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            // true counts as 1 and false as 0.
            return ((Boolean) value) ? 1 : 0;
        }
        try {
            // Text is trimmed first, so " 250 " reads as 250, while "abc" or empty text gives 0.
            return value == null ? 0 : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Times come as server date text in UTC or as milliseconds; missing ones give the fallback. */
    public static long optTime(JSONObject data, String key, int i, long fallback) {
        Object value = opt(data, key, i);
        if (value == null) {
            return fallback;
        }
        if (value instanceof Number) {
            // Numbers are taken as milliseconds as they are, with no check of the unit.
            return ((Number) value).longValue();
        }
        long time = AppUtils.parseDate(value.toString(), SERVER_TIME_FORMAT, true);
        // A result of 0 is treated as unreadable text and gives the fallback.
        return time != 0 ? time : fallback;
    }
}
