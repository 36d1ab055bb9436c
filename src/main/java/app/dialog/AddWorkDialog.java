/*
 * Records one farm work entry for the farm and day handed in through the fragment arguments.
 * onCreateView sets up a titleless window that taps outside cannot cancel and inflates the layout.
 * onViewCreated reads the "farm" and "calendar" arguments and gives all five work-type buttons one
 * shared click listener, which stores the chosen button in selectedButton and its tag in workType.
 * The OK handler needs that selection, builds a FarmWork from those fields and the description
 * text, saves it through the DAO and closes. onResume then sizes the window to the full display
 * width.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.caltalio.krishidiary.data.entity.Farm;
import com.caltalio.krishidiary.data.entity.FarmWork;

import java.util.Calendar;

import app.data.dao.FarmWorkDao;
import common.util.AppUtils;
import androidx.fragment.app.DialogFragment;

public class AddWorkDialog extends DialogFragment {

    public ImageButton closeButton, cancelButton, okButton;
    public EditText descriptionEdit;
    public ImageButton harvestingButton, sprayingButton, tractorButton, wateringButton, seedingButton;

    public Farm farm;
    public Calendar calendar;
    public ImageButton selectedButton = null;
    public String workType = "";

    public FarmWorkDao farmWorkDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The DAO is taken from the shared database instance here, before any button exists, so
        // the OK handler can use it without looking it up again.
        farmWorkDao = DiaryDatabase.getInstance(getContext()).farmWorkDao();

        // The title feature is removed here, before the inflated view is attached to the window,
        // because Window.requestFeature must be called before content is added.
        if(getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
            // With both cancel paths off, the dialog closes only through the close and cancel
            // buttons, the OK path and the overridden back handler.
            setCancelable(false);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        return inflater.inflate(R.layout.dialog_add_work, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        closeButton = view.findViewById(R.id.ib_close);
        cancelButton = view.findViewById(R.id.btn_cancel);
        okButton = view.findViewById(R.id.btn_ok);
        descriptionEdit = view.findViewById(R.id.et_description);
        harvestingButton = view.findViewById(R.id.ib_harvesting);
        sprayingButton = view.findViewById(R.id.ib_spraying);
        tractorButton = view.findViewById(R.id.ib_tractor_work);
        wateringButton = view.findViewById(R.id.ib_watering);
        seedingButton = view.findViewById(R.id.ib_seeding);

        // Both arguments are read as Serializable values; without an arguments bundle, farm and
        // calendar stay null, and the OK handler reads both.
        if(getArguments() != null) {
            farm = (Farm)getArguments().getSerializable("farm");
            calendar = (Calendar)getArguments().getSerializable("calendar");
        }

        closeButton.setOnClickListener(v -> dismiss());
        cancelButton.setOnClickListener(v -> dismiss());
        okButton.setOnClickListener(v -> {
            boolean valid = true;
            // A work type is the only required input; an empty description is accepted and saved
            // as an empty string.
            if(selectedButton == null){
                valid = false;
                Toast.makeText(getContext(), getString(R.string.toast_select_work), Toast.LENGTH_SHORT).show();
            }

            if(valid){
                FarmWork farmWork = new FarmWork();
                // The id is the current time in milliseconds plus the farm id; for example, a
                // clock value of 5000 and farm id 7 give 5007.
                farmWork.setId(System.currentTimeMillis()+farm.getId());
                farmWork.setFarmid(farm.getId());
                farmWork.setCreateTime(System.currentTimeMillis());
                farmWork.setDescription(descriptionEdit.getText().toString());
                // The date is the passed calendar's day as an eight-digit year, month, day string,
                // so entries for the same day share one key text.
                farmWork.setDate(AppUtils.formatDate(calendar.getTimeInMillis(), "yyyyMMdd"));
                farmWork.setType(workType);

                // Insert the work inside a database transaction
                farmWorkDao.insert(farmWork);

                Toast.makeText(getContext(), getString(R.string.toast_work_added), Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });

        // One listener serves all five buttons: the view's tag becomes workType, and its content
        // description replaces whatever text is already in the description field.
        View.OnClickListener click = v -> {
            selectedButton = (ImageButton) v;
            workType = selectedButton.getTag().toString();

            descriptionEdit.setText(selectedButton.getContentDescription().toString());

            // Every button is reset to the thin outline first, so after the clicked one gets the
            // full outline below, exactly one button looks selected.
            harvestingButton.setBackground(getResources().getDrawable(R.drawable.circle_back_outline_primary_thin));
            sprayingButton.setBackground(getResources().getDrawable(R.drawable.circle_back_outline_primary_thin));
            tractorButton.setBackground(getResources().getDrawable(R.drawable.circle_back_outline_primary_thin));
            wateringButton.setBackground(getResources().getDrawable(R.drawable.circle_back_outline_primary_thin));
            seedingButton.setBackground(getResources().getDrawable(R.drawable.circle_back_outline_primary_thin));

            // Elevation exists only from API 21; on older devices the background alone marks the
            // selection.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                harvestingButton.setElevation(0f);
                sprayingButton.setElevation(0f);
                tractorButton.setElevation(0f);
                wateringButton.setElevation(0f);
                seedingButton.setElevation(0f);
            }

            v.setBackground(getResources().getDrawable(R.drawable.circle_back_outline_primary));

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // 8dp is converted to pixels for the current screen density before it is used as
                // elevation.
                v.setElevation(AppUtils.dpToPx(8.0f, v.getContext()));
            }
        };

        harvestingButton.setOnClickListener(click);
        sprayingButton.setOnClickListener(click);
        tractorButton.setOnClickListener(click);
        wateringButton.setOnClickListener(click);
        seedingButton.setOnClickListener(click);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back is routed straight to dismiss, because setCancelable(false) would otherwise make
        // the back key do nothing.
        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                dismiss();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();
        if(window != null) {
            Point size = new Point();
            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);
            int width = size.x;
            // The width is the full display width in pixels, for example 1080 on a 1080-pixel-wide
            // display; the multiplier of 1.0 leaves it unchanged.
            window.setLayout((int) (width * 1.0), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }
}
