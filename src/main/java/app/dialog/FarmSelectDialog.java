package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.diary.adapters.FarmListAdapter;
import app.data.dao.FarmDao;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.caltalio.krishidiary.data.entity.Farm;

/**
 * Dialog listing every stored farm. Choosing one reports it to the host and closes the dialog. The
 * host must implement FarmSelectionListener.
 */
public class FarmSelectDialog extends d.n.b.c_2 {

    public FarmDao diaryDao;

    public RecyclerView farmList;
    public ImageButton cancelButton;
    public ImageButton closeButton;

    public FarmSelectionListener listener;
    public FarmListAdapter farmAdapter;


    @Override
    public View J(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The DAO is fetched before the list is built in T, which runs after this method.
        diaryDao = DiaryDatabase.getDatabase(m()).farmDao();
        if (g0.getWindow() != null) {
            // As in the crop dialog, the title feature must be requested before the content view
            // exists.
            g0.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            g0.setCanceledOnTouchOutside(false);
            l0(false);
            g0.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            g0.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        return inflater.inflate(R.layout.dialog_select_farm, container, false);
    }

    @Override
    public void P() {
        G = true;
        Window window = g0.getWindow();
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
    public Dialog k0(Bundle savedInstanceState) {
        // Back always dismisses this dialog only. It is never passed on to the host.
        return new Dialog(i(), c0) {
            @Override
            public void onBackPressed() {
                dismiss();
            }
        };
    }

    @Override
    public void H(Context context) {
        super.H(context);
        try {
            // A host that does not implement the interface fails at attach time with a clear
            // message.
            listener = (FarmSelectionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    " must implement FarmSelectionListener");
        }
    }

    @Override
    public void M() {
        super.M();
        // The host reference is dropped on detach, so farm selections that arrive later are not
        // delivered.
        listener = null;
    }


    @Override
    public void T(View view, Bundle savedInstanceState) {
        closeButton = view.findViewById(R.id.ib_close);
        cancelButton = view.findViewById(R.id.btn_cancel);
        ImageButton newButton = view.findViewById(R.id.btn_ok);
        farmList = view.findViewById(R.id.rv_farms);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                j0(false, false);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                j0(false, false);
            }
        });


        // getAll runs on the thread calling T, and its result is handed straight to the adapter.
        farmAdapter = new FarmListAdapter(m(), diaryDao.getAll(), new FarmListAdapter.FarmListener() {
            @Override
            public void onFarmSelected(Farm farm) {
                if (listener != null) {
                    listener.onFarmSelected(farm);
                }
                // The dialog closes even when no listener is attached.
                j0(false, false);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(m());
        farmList.setLayoutManager(linearLayoutManager);
        farmList.setAdapter(farmAdapter);
    }

    public interface FarmSelectionListener {
        void onFarmSelected(Farm farm);
    }

}
