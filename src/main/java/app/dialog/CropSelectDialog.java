/*
 * Shows a searchable grid of crops in a dialog and reports the chosen crop, or several crops, to
 * the hosting context. The options travel in the argument bundle built by newInstance and are read
 * in onAttach, which runs before onCreateDialog and onCreateView, so the flags are already set
 * when the back-press handling, the buttons and the title are chosen. The adapter reports each tap
 * through onCropSelected and the current selection through onSelectChanged, which is stored in
 * selectedCrops for the OK button. In single-select mode a tap confirms and dismisses at once; in
 * multi-select mode only OK with a non-empty selection confirms.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.diary.adapters.CropListAdapter;

import com.caltalio.krishidiary.R;

import java.util.ArrayList;
import java.util.List;

public class CropSelectDialog extends DialogFragment {

    public RecyclerView cropList;
    public ImageButton okButton;
    public ImageButton cancelButton;
    public TextView dialogName;
    public TextView description;
    public ImageButton closeButton;

    public CropListAdapter cropAdapter;
    public SearchView searchBar;
    /**
     * Stays null until the adapter first calls onSelectChanged; the OK button treats null the same
     * as an empty list.
     */
    public List<String> selectedCrops = null;
    /**
     * Initial crop handed to the adapter; it is an empty string when the bundle has no
     * "selectedCrop" entry.
     */
    public String selectedCrop = "";
    /**
     * When true, the cancel and close buttons are shown and back dismisses the dialog;
     * superBackPress additionally forwards back to the activity. All three flags default to false.
     */
    public boolean dismissible = false;
    public boolean multiSelect = false;
    public boolean superBackPress = false;

    /**
     * Set from the host context in onAttach and cleared in onDetach, so it is null whenever the
     * fragment is not attached.
     */
    public CropSelectionListener listener;

    /**
     * The host context must implement this: onCropsChanged is called on taps in multi-select mode,
     * and onCropsConfirmed receives the final list.
     */
    public interface CropSelectionListener {
        void onCropsChanged(List<String> crops);

        void onCropsConfirmed(List<String> crops);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without an argument bundle all flags keep their false defaults and selectedCrop stays
        // empty.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            dismissible = bundle.getBoolean("dismissible", false);
            multiSelect = bundle.getBoolean("multiSelect", false);
            superBackPress = bundle.getBoolean("superBackPress", false);
            selectedCrop = bundle.getString("selectedCrop", "");
        }
        try {
            this.listener = (CropSelectionListener) context;
        } catch (ClassCastException e) {
            // A host that does not implement the listener fails here at attach time, with a
            // message naming the context, rather than later on a tap.
            throw new ClassCastException(context.toString() +
                    " must implement CropSelectionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before content is added to the window, so the window is set up
        // here, before the layout is inflated.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
            // Turning off cancel blocks the framework's own back and outside-touch cancel; back
            // still closes the dialog when the Dialog subclass from onCreateDialog calls dismiss
            // directly.
            setCancelable(false);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        return inflater.inflate(R.layout.dialog_select_crop, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout is applied again once the dialog is showing, using the display width in
        // pixels: on a 1080-pixel-wide display the width becomes 1080 and the height wraps the
        // content.
        Window window = getDialog().getWindow();
        if (window != null) {
            // stretch the dialog over the full screen width
            Point size = new Point();
            window.getWindowManager().getDefaultDisplay().getSize(size);
            int width = (int) (size.x * 1.0);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setLayout(width, height);
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        closeButton = view.findViewById(R.id.ib_close);
        cancelButton = view.findViewById(R.id.btn_cancel);
        okButton = view.findViewById(R.id.btn_ok);
        cropList = view.findViewById(R.id.rv_crop_selector);
        dialogName = view.findViewById(R.id.tv_dialog_name);
        description = view.findViewById(R.id.tv_description);
        searchBar = view.findViewById(R.id.search_bar);

        // The buttons become visible only when dismissible is set; otherwise they keep the
        // visibility given in the layout.
        if (dismissible) {
            cancelButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        }

        // Multi-select mode swaps the title for the plural wording and shows the description.
        if (multiSelect) {
            dialogName.setText(getString(R.string.select_your_crops));
            description.setVisibility(View.VISIBLE);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection a toast is shown instead, singular or plural to match the
                // mode, and the dialog stays open.
                if (selectedCrops == null || selectedCrops.size() == 0) {
                    String toastString;
                    if (multiSelect) {
                        toastString = getString(R.string.toast_select_crops);
                    } else {
                        toastString = getString(R.string.toast_select_crop);
                    }
                    Toast.makeText(getContext(), toastString,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The stored list from onSelectChanged is passed on as is, then the dialog
                    // closes.
                    CropSelectDialog.this.listener.onCropsConfirmed(selectedCrops);
                    dismiss();
                }
            }
        });
        cropAdapter = new CropListAdapter(getContext(), selectedCrop, multiSelect, new CropListAdapter.CropSelectionListener() {
            @Override
            public void onCropSelected(String crop) {
                // listener is cleared in onDetach, so a late adapter callback after detach is ignored.
                if (CropSelectDialog.this.listener != null) {
                    // The toast shows the name of the tapped crop.
                    Toast.makeText(getContext(), crop, Toast.LENGTH_SHORT).show();
                    if (CropSelectDialog.this.multiSelect) {
                        // In multi-select mode the host is only told that the selection changed;
                        // the selection itself reaches this dialog through onSelectChanged and is
                        // confirmed with OK.
                        CropSelectDialog.this.listener.onCropsChanged(null);
                    } else {
                        // In single-select mode the tapped crop is wrapped in a one-element list
                        // and confirmed without waiting for OK.
                        CropSelectDialog.this.listener.onCropsConfirmed(new ArrayList<String>() {{
                            add(crop);
                        }});
                        dismiss();
                    }
                }
            }

            @Override
            public void onSelectChanged(List<String> crops) {
                // Keeps the adapter's list as given; the OK button reads it later.
                CropSelectDialog.this.selectedCrops = crops;
            }
        });

        // one grid column per 150dp of screen width, rounded
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Example: a 1080-pixel display at density 2.625 is about 411 dp wide, 411 / 150 = 2.74,
        // and adding 0.5 before truncating gives 3 columns.
        int span = ((int) ((metrics.widthPixels / metrics.density) / 150 + 0.5));

        cropList.setLayoutManager(new GridLayoutManager(getContext(), span));
        cropList.setAdapter(cropAdapter);
        searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change of the query re-filters the adapter; returning false leaves the
                // SearchView's default handling in place, and submitting adds nothing beyond that.
                cropAdapter.filter(newText);
                return false;
            }
        });

    }

    /**
     * Use this instead of the constructor so that the options travel in the argument bundle and
     * are read back in onAttach.
     */
    public static CropSelectDialog newInstance(String selectedCrop, boolean dismissible, boolean multiSelect, boolean superBackPress) {
        CropSelectDialog dialog = new CropSelectDialog();
        Bundle args = new Bundle();
        args.putString("selectedCrop", selectedCrop);
        args.putBoolean("dismissible", dismissible);
        args.putBoolean("multiSelect", multiSelect);
        args.putBoolean("superBackPress", superBackPress);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener is what the null check in onCropSelected relies on.
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        // A Dialog subclass is built only when back should do something; the plain Dialog in the
        // else branch is not cancelable, so back does nothing there.
        if (dismissible || superBackPress) {
            dialog = new Dialog(getActivity(), getTheme()) {
                @Override
                public void onBackPressed() {
                    // Dismissing first and then forwarding to the activity lets one back press
                    // close the dialog and also perform the activity's own back action when
                    // superBackPress is set.
                    dismiss();
                    if (superBackPress)
                        getActivity().onBackPressed();
                }
            };
        } else {
            dialog = new Dialog(requireContext(), getTheme());
        }
        return dialog;
    }
}
