/*
 * Lists the farms stored in the diary database in a dialog and returns the tapped farm to the
 * hosting context, or opens the add-farm screen. onAttach casts the context to
 * FarmSelectionListener, onCreateView fetches the FarmDao and sets up the window, and
 * onViewCreated loads all farms into a FarmListAdapter shown as a vertical list. Picking a farm
 * reports it and dismisses; close, cancel and back dismiss without reporting anything. onDetach
 * clears the listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.diary.adapters.FarmListAdapter;
import app.data.dao.FarmDao;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.activities.AddDefaultFarmActivity;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.caltalio.krishidiary.data.entity.Farm;

public class FarmSelectDialog extends DialogFragment {

    /**
     * Assigned in onCreateView; it must be set before onViewCreated calls getAll.
     */
    public FarmDao farmDao;

    public RecyclerView farmList;
    public ImageButton cancelButton;
    public ImageButton closeButton;

    /**
     * Set from the host context in onAttach and cleared in onDetach.
     */
    public FarmSelectionListener listener;
    public FarmListAdapter farmAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The DAO is fetched before the list is built in onViewCreated, which runs after this method.
        farmDao = DiaryDatabase.getInstance(getContext()).farmDao();
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
            // Cancel is turned off, but back still closes the dialog because the subclass from
            // onCreateDialog calls dismiss directly.
            setCancelable(false);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        return inflater.inflate(R.layout.dialog_select_farm, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied once the dialog is showing: a 1080-pixel-wide display gives a width of 1080,
        // and the height wraps the content.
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
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back always dismisses without reporting a farm, unlike the crop dialog, which makes it
        // depend on flags.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                dismiss();
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here at attach time.
            listener = (FarmSelectionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    " must implement FarmSelectionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        closeButton = view.findViewById(R.id.ib_close);
        cancelButton = view.findViewById(R.id.btn_cancel);
        // The OK button is only looked up; no listener is attached to it here.
        ImageButton newButton = view.findViewById(R.id.btn_ok);
        farmList = view.findViewById(R.id.rv_farms);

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


        // getAll runs on the calling (main) thread, and its result is handed straight to the adapter.
        farmAdapter = new FarmListAdapter(getContext(), farmDao.getAll(), new FarmListAdapter.FarmListener() {
            @Override
            public void addNewFarm() {
                // The add-farm row opens the add-farm screen and closes the dialog.
                startActivity(new Intent(getActivity(), AddDefaultFarmActivity.class));
                dismiss();
            }

            @Override
            public void farmSelected(Farm farm) {
                // The selection is dropped if the fragment has already detached, but the dialog is
                // dismissed either way.
                if (listener != null) {
                    listener.onFarmSelected(farm);
                }
                dismiss();
            }
        });

        // A single vertical column, one farm per row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        farmList.setLayoutManager(linearLayoutManager);
        farmList.setAdapter(farmAdapter);
    }

    /**
     * The host context must implement this to receive the chosen farm.
     */
    public interface FarmSelectionListener {
        void onFarmSelected(Farm farm);
    }

}
