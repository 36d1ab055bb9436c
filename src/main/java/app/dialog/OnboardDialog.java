package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.caltalio.krishidiary.R;

import app.main.UserPrefs;
import app.sync.AnalyticsLogger;
import d.n.b.c_2;

/**
 * Shows a close button and a video button. Each click is logged before the dialog closes.
 */
public class OnboardDialog extends c_2 {
    @Override
    public View J(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature is requested before the layout is inflated, because requesting it
        // after content is added throws.
        if(g0.getWindow() != null) {
            g0.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            g0.setCanceledOnTouchOutside(false);
            l0(false);
            g0.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            g0.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        return inflater.inflate(R.layout.dialog_onboard, container, false);
    }

    @Override
    public void P() {
        super.P();

        Window window = g0.getWindow();
        if(window != null) {
            Point size = new Point();
            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);
            int width = size.x;
            // Takes 80% of the display width, so a 1080-pixel-wide screen gives 864.
            window.setLayout((int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public Dialog k0(Bundle savedInstanceState) {
        return new Dialog(i(), c0){
            @Override
            public void onBackPressed() {
                dismiss();
            }
        };
    }

    @Override
    public void T(View view, Bundle savedInstanceState) {
        ImageButton close = view.findViewById(R.id.ib_close);
        ImageButton video = view.findViewById(R.id.ib_video);

        close.setOnClickListener(v -> {
            AnalyticsLogger.logEvent("Video_popup_close");
            j0(false, false);
        });

        video.setOnClickListener(v -> {
            // The click count goes up before the link opens. The intent is started before j0 runs.
            UserPrefs.incrementVideoClickCount(m());
            AnalyticsLogger.logEvent("video_play");
            i0(new Intent(Intent.ACTION_VIEW, Uri.parse(UserPrefs.getVideoLink(m(), 1))));
            j0(false, false);
        });
    }
}
