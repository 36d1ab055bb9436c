/*
 * Exports every farm expense record to a PDF or a spreadsheet file, then lets the user open or
 * share that file from the same dialog. Tapping the PDF or Excel row hides the other row, disables
 * both, and starts an ExportTask with a format key: "pdf" or "excel", or the "_split" variant when
 * the split box is ticked. The task reads the expenses through the DAO on a background thread and
 * writes the file. In onPostExecute it stores the file in exportedFile and shows either the
 * open/share buttons or a failure text. The open and share buttons act only when exportedFile is
 * non-null, and destroying the view cancels a running task.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.caltalio.krishidiary.data.entity.FarmExpenseExt;

import app.data.dao.FarmExpenseDao;
import app.network.ExportFiles;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import common.util.AppUtils;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import timber.log.Timber;

/**
 * The fields are public and bound in onViewCreated, and the inner ExportTask reads and writes them
 * directly. A task must therefore only be started after the views are bound, which the click
 * handlers guarantee.
 */
public class ExportDialog extends DialogFragment {

    /**
     * The format click handlers disable both format rows and hide one of them. Nothing re-enables
     * them, so each showing of the dialog runs at most one export.
     */
    public LinearLayout pdfLayout, excelLayout, buttonsLayout;
    public TextView resultText;
    public ProgressBar progressBar;

    /**
     * Holds the last started task so onDestroyView can cancel it. It stays null until a format row
     * is tapped.
     */
    public AsyncTask<String, Integer, File> exportTask;
    /**
     * Taken from the shared database instance in onCreateView. The task only queries it from
     * doInBackground, off the main thread.
     */
    public FarmExpenseDao exportDao;

    /**
     * Written by doInBackground and again by onPostExecute. It stays null while no export has
     * finished or when writing failed, and the open and share handlers do nothing while it is
     * null.
     */
    public File exportedFile = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {

        // The DAO is fetched before any view exists, so it is ready by the time a click can start
        // the task.
        exportDao = DiaryDatabase.getInstance(this.getContext()).farmExpenseDao();

        // requestFeature must be called before the dialog's content view is set, which
        // DialogFragment does after onCreateView returns. That is why the title bar is removed
        // here rather than in a later callback.
        if (this.getDialog().getWindow() != null) {
            this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            this.getDialog().setCanceledOnTouchOutside(false);
            // Outside taps and the fragment's own cancel are both turned off, leaving the close
            // button and the Back override in onCreateDialog as the ways out.
            this.setCancelable(false);
            this.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        return inflater.inflate(R.layout.dialog_export, container, false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // cancel(true) interrupts a running export. AsyncTask then calls onCancelled instead of
        // onPostExecute, so the result handler never touches views that were just destroyed.
        if(this.exportTask != null)
            this.exportTask.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = this.getDialog().getWindow();

        if (window != null) {
            Point size = new Point();
            window.getWindowManager().getDefaultDisplay().getSize(size);

            // onResume runs after the window is shown, so this replaces the MATCH_PARENT width set
            // in onCreateView. For example, a 1080-pixel-wide display gives (int)(1080 * 0.9) =
            // 972 pixels, and the height still follows the content.
            window.setLayout((int) (size.x * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back would otherwise be ignored because setCancelable(false) is set. This override makes
        // Back dismiss the dialog directly.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                dismiss();
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ImageButton closeButton = view.findViewById(R.id.ib_close);

        ImageButton buttonOpen = view.findViewById(R.id.btn_open);
        ImageButton buttonShare = view.findViewById(R.id.btn_share);


        // The checkbox is read only when a format row is clicked, and its state picks the "_split"
        // suffix of the format key.
        CheckBox splitCheckBox = view.findViewById(R.id.check_split);

        pdfLayout = view.findViewById(R.id.ll_pdf);
        excelLayout = view.findViewById(R.id.ll_excel);

        resultText = view.findViewById(R.id.tv_result);
        progressBar = view.findViewById(R.id.progress_indicator);

        buttonsLayout = view.findViewById(R.id.ll_buttons);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExportDialog.this.dismiss();
            }
        });

        pdfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the chosen format row stays visible while it runs, so the user can see
                // which export is in progress.
                excelLayout.setVisibility(View.GONE);

                pdfLayout.setEnabled(false);
                excelLayout.setEnabled(false);

                // A new task is created per click, because an AsyncTask instance can be executed
                // only once.
                exportTask = new ExportTask();

                if(splitCheckBox.isChecked())
                    exportTask.execute("pdf_split");
                else
                    exportTask.execute("pdf");
            }
        });

        excelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the PDF handler: hide the other row, lock both rows, and start a task
                // with the excel key.
                pdfLayout.setVisibility(View.GONE);

                pdfLayout.setEnabled(false);
                excelLayout.setEnabled(false);

                exportTask = new ExportTask();

                if(splitCheckBox.isChecked())
                    exportTask.execute("excel_split");
                else
                    exportTask.execute("excel");
            }
        });


        // Opening is possible only after a successful export has set exportedFile. Until then the
        // tap does nothing and the dialog stays open.
        buttonOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(exportedFile != null)
                {
                    Context context = getContext();
                    File file = exportedFile;

                    Uri uri = null;
                    try {
                        // The authority is the package name plus ".provider". It must match a
                        // FileProvider declared with that authority whose paths cover the export
                        // folder, or no content URI can be built.
                        uri = FileProvider.getUriForFile(context,
                                context.getApplicationContext().
                                        getPackageName() + ".provider", file);

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String type = null;
                        String extension = file.toString();

                        if (extension.contains(".doc") || extension.contains(".docx")) {
                            //Word Document
                            type = "application/msword";
                        } else if (extension.contains(".pdf")) {
                            //PDF File
                            type = "application/pdf";
                        } else if (extension.contains(".ppt") || extension.contains(".pptx")) {
                            //Powerpoint File
                            type = "application/vnd.ms-powerpoint";
                        } else if (extension.contains(".xls") || extension.contains(".xlsx")) {
                            //Excel File
                            type = "application/vnd.ms-excel";
                        } else if (extension.contains(".zip")) {
                            //Zip File
                            type = "application/zip";
                        } else if (extension.contains(".rar")) {
                            //RAR File
                            type = "application/x-rar-compressed";
                        } else if (extension.contains(".rtf")) {
                            //RTF File
                            type = "application/rtf";
                        } else if (extension.contains(".wav") || extension.contains(".mp3")) {
                            //WAV Audio file
                            type = "audio/x-wav";
                        }else if (extension.contains(".gif")) {
                            //GIF file
                            type = "image/gif";
                        } else if (extension.contains(".jpg") || extension.contains(".jpeg") || extension.contains(".png")) {
                            //JPG file
                            type = "image/jpeg";
                        } else if (extension.contains(".txt")) {
                            //Text file
                            type = "text/plain";
                        } else if (extension.contains(".3gp") || extension.contains(".mpg") ||
                                extension.contains(".mpeg") || extension.contains(".mpe") || extension.contains(".mp4") || extension.contains(".avi")) {
                            //Video files
                            type = "video/*";
                        }else
                            type= "*/*";

                        intent.setDataAndType(uri, type);
                        // The grant flags let the receiving viewer read the content URI without
                        // storage permission. NEW_TASK lets startActivity work from the fragment's
                        // context.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        context.startActivity(intent);

                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "No application found which can open the file", Toast.LENGTH_SHORT).show();
                    }

                    // The dialog closes after either outcome, whether a viewer opened or the toast
                    // was shown.
                    ExportDialog.this.dismiss();
                }
            }
        });

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(exportedFile != null)
                {
                    Context context = getContext();

                    File file = exportedFile;

                    // Uses the same provider authority as the open handler, so both must change
                    // together.
                    Uri uri = FileProvider.getUriForFile(context,
                            context.getApplicationContext().
                                    getPackageName() + ".provider", file);

                    // ACTION_SEND with EXTRA_STREAM hands the file to the receiving app as an
                    // attachment. Only read permission is granted below, since receivers only need
                    // to read it.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    String type = null;
                    String extension = file.toString();

                    // This is the same extension-to-MIME mapping as the open handler. Keep the two
                    // lists in step when adding formats.
                    if (extension.contains(".doc") || extension.contains(".docx")) {
                        //Word Document
                        type = "application/msword";
                    } else if (extension.contains(".pdf")) {
                        //PDF File
                        type = "application/pdf";
                    } else if (extension.contains(".ppt") || extension.contains(".pptx")) {
                        //Powerpoint File
                        type = "application/vnd.ms-powerpoint";
                    } else if (extension.contains(".xls") || extension.contains(".xlsx")) {
                        //Excel File
                        type = "application/vnd.ms-excel";
                    } else if (extension.contains(".zip")) {
                        //Zip File
                        type = "application/zip";
                    } else if (extension.contains(".rar")) {
                        //RAR File
                        type = "application/x-rar-compressed";
                    } else if (extension.contains(".rtf")) {
                        //RTF File
                        type = "application/rtf";
                    } else if (extension.contains(".wav") || extension.contains(".mp3")) {
                        //WAV Audio file
                        type = "audio/x-wav";
                    }else if (extension.contains(".gif")) {
                        //GIF file
                        type = "image/gif";
                    } else if (extension.contains(".jpg") || extension.contains(".jpeg") || extension.contains(".png")) {
                        //JPG file
                        type = "image/jpeg";
                    } else if (extension.contains(".txt")) {
                        //Text file
                        type = "text/plain";
                    } else if (extension.contains(".3gp") || extension.contains(".mpg") ||
                            extension.contains(".mpeg") || extension.contains(".mpe") || extension.contains(".mp4") || extension.contains(".avi")) {
                        //Video files
                        type = "video/*";
                    }else
                        type= "*/*";

                    intent.setType(type);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "No application found which can open the file", Toast.LENGTH_SHORT).show();
                    }

                    // As with opening, the dialog closes whether or not an app accepted the share.
                    ExportDialog.this.dismiss();
                }
            }
        });

    }


    /**
     * An inner, non-static class, so it reaches the dialog's views, DAO and getContext(). Its
     * single String parameter is the format key, and its File result flows into onPostExecute.
     */
    public class ExportTask extends AsyncTask<String, Integer, File>{

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the progress bar appears as soon
            // as the task is executed.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public File doInBackground(String... strings) {

            // Only the first argument is read. A key that matches none of the four cases leaves
            // exportedFile unchanged, null for a fresh dialog, which onPostExecute then reports as
            // a failure.
            String exportType = strings[0];

            switch (exportType){
                case "excel" : {
                    Context context = getContext();
                    List<FarmExpenseExt> expenses = exportDao.getAllExpenseExts();
                    // The name is the current time in milliseconds plus ".xls", so each export
                    // creates a new file rather than overwriting an earlier one, for example
                    // 1234567890123.xls.
                    String fileName = System.currentTimeMillis() + ".xls";
                    // The folder name "Exports" is passed together with the file name, and the
                    // same call is used for the split variant.
                    File file = ExportFiles.getFile(context, "Exports", fileName);
                    Timber.d("Exporting to xls. File: %s", fileName);
                    WorkbookSettings settings = new WorkbookSettings();

                    try {
                        WritableWorkbook workbook = Workbook.createWorkbook(file, settings);
                        // The unsplit export puts every expense on a single sheet at index 0.
                        WritableSheet sheet = workbook.createSheet("Expenses", 0);

                        // Row 0 holds the seven column headers, columns 0 to 6. A WriteException
                        // here is only logged, and the data rows are still written below.
                        try {
                            sheet.addCell(new Label(0, 0, "Farm Name"));
                            sheet.addCell(new Label(1, 0, "Crop"));
                            sheet.addCell(new Label(2, 0, "Date"));
                            sheet.addCell(new Label(3, 0, "Type"));
                            sheet.addCell(new Label(4, 0, "Description"));
                            sheet.addCell(new Label(5, 0, "Amount"));
                            sheet.addCell(new Label(6, 0, "Net"));
                        } catch (WriteException e) {
                            e.printStackTrace();
                        }

                        // Expense i goes to sheet row i + 1, below the header. The third expense
                        // (i = 2) therefore lands on row 3, and an empty list produces a
                        // header-only sheet.
                        for (int i = 0; i < expenses.size(); i++) {
                            FarmExpenseExt expense = expenses.get(i);
                            // The stored date is parsed with pattern yyyyMMdd and rewritten as
                            // yyyy-MM-dd, so the sheet shows dashed dates.
                            String date = AppUtils.formatDate(AppUtils.parseDate(expense.getDate(), "yyyyMMdd", false), "yyyy-MM-dd");
                            try {
                                int row = i + 1;
                                sheet.addCell(new Label(0, row, expense.getName()));
                                sheet.addCell(new Label(1, row, expense.getCrop()));
                                sheet.addCell(new Label(2, row, date));
                                sheet.addCell(new Label(3, row, expense.getType()));
                                sheet.addCell(new Label(4, row, expense.getDescription()));
                                // Amounts are converted to strings and written as text Label
                                // cells, not numeric cells. Spreadsheet formulas will therefore
                                // see text in the Amount and Net columns.
                                sheet.addCell(new Label(5, row, Integer.toString(expense.getAmount())));
                                sheet.addCell(new Label(6, row, Integer.toString(expense.getEffectiveAmount())));
                            } catch (WriteException e) {
                                e.printStackTrace();
                            }
                        }

                        // Nothing reaches the file until write(), and close() must come after it.
                        // Any IOException or WriteException here or earlier in the try sets file
                        // to null, so the UI reports failure.
                        workbook.write();
                        workbook.close();
                    } catch (IOException | WriteException e) {
                        e.printStackTrace();
                        file = null;
                    }

                    // The same value is also returned, and onPostExecute assigns it to the field
                    // again.
                    exportedFile = file;
                }

                    break;

                case "excel_split" : {
                    Context context = getContext();
                    List<FarmExpenseExt> expenses = exportDao.getAllExpenseExts();
                    String fileName = System.currentTimeMillis() + ".xls";
                    File file = ExportFiles.getFile(context, "Exports", fileName);
                    Timber.d("Exporting to xls. File: %s", fileName);
                    WorkbookSettings settings = new WorkbookSettings();

                    try {
                        WritableWorkbook workbook = Workbook.createWorkbook(file, settings);
                        // A new sheet is started whenever the farm id changes
                        String farmId = "";
                        WritableSheet sheet = null;
                        int sheetIndex = 0;
                        // row is the next free row on the current sheet. It is set to 1 after each
                        // new header and advanced after each written expense.
                        int row = 0;

                        for (int i = 0; i < expenses.size(); i++) {
                            FarmExpenseExt expense = expenses.get(i);
                            // An expense shares a sheet only with the adjacent expenses of the
                            // same farm id. For example, farms A, A, B, A in list order give three
                            // sheets: A with two rows, B with one, and A again with one.
                            if (!expense.getFarmid().equals(farmId)) {
                                farmId = expense.getFarmid();
                                // Each sheet is named from the first expense's getName() value.
                                // sheetIndex equals the number of sheets made so far, so the
                                // sheets keep the order in which farms first appear.
                                sheet = workbook.createSheet(expense.getName(), sheetIndex);
                                sheetIndex++;
                                try {
                                    sheet.addCell(new Label(0, 0, "Farm Name"));
                                    sheet.addCell(new Label(1, 0, "Crop"));
                                    sheet.addCell(new Label(2, 0, "Date"));
                                    sheet.addCell(new Label(3, 0, "Type"));
                                    sheet.addCell(new Label(4, 0, "Description"));
                                    sheet.addCell(new Label(5, 0, "Amount"));
                                    sheet.addCell(new Label(6, 0, "Net"));
                                    row = 1;
                                } catch (WriteException e) {
                                    e.printStackTrace();
                                    // If the header write fails, data starts at row 0 and writes
                                    // over whatever header cells were already added.
                                    row = 0;
                                }
                            }
                            if (sheet != null) {
                                String date = AppUtils.formatDate(AppUtils.parseDate(expense.getDate(), "yyyyMMdd", false), "yyyy-MM-dd");
                                try {
                                    sheet.addCell(new Label(0, row, expense.getName()));
                                    sheet.addCell(new Label(1, row, expense.getCrop()));
                                    sheet.addCell(new Label(2, row, date));
                                    sheet.addCell(new Label(3, row, expense.getType()));
                                    sheet.addCell(new Label(4, row, expense.getDescription()));
                                    sheet.addCell(new Label(5, row, Integer.toString(expense.getAmount())));
                                    sheet.addCell(new Label(6, row, Integer.toString(expense.getEffectiveAmount())));
                                    // row advances only after a whole data row is written. If a
                                    // row fails, the next expense reuses its row.
                                    row++;
                                } catch (WriteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Write and close follow the same rule as the unsplit case: a failure here
                        // nulls the file.
                        workbook.write();
                        workbook.close();
                    } catch (IOException | WriteException e) {
                        e.printStackTrace();
                        file = null;
                    }

                    exportedFile = file;
                }

                    break;

                // The only difference between the two PDF keys is the boolean passed to
                // ExportFiles.exportPdf, false here and true for pdf_split.
                case "pdf" :exportedFile = ExportFiles.exportPdf(getContext(), exportDao.getAllExpenseExts(), false);

                    break;

                case "pdf_split" : exportedFile = ExportFiles.exportPdf(getContext(), exportDao.getAllExpenseExts(), true);

                    break;
            }

            // Returning the field gives all four cases one shared exit, and AsyncTask passes this
            // value to onPostExecute.
            return exportedFile;
        }

        @Override
        public void onPostExecute(File s) {
            super.onPostExecute(s);

            // Runs on the main thread after doInBackground and reassigns the field from the
            // delivered result.
            exportedFile = s;
            // Success reveals the open/share buttons, and failure reveals the result text instead.
            if(exportedFile != null){
                buttonsLayout.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), getString(R.string.toast_export_success), Toast.LENGTH_SHORT).show();

            }
            else {
                resultText.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), getString(R.string.toast_export_failed), Toast.LENGTH_SHORT).show();
            }

            // The progress bar is hidden last, on both the success and failure paths.
            progressBar.setVisibility(View.GONE);
        }
    }

}
