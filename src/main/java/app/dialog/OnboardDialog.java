/*
 * Shows a one-time-style prompt with a close button and a video button, in a centered window that
 * cannot be cancelled by tapping outside. Close logs "Video_popup_close" and dismisses. The video
 * button raises the stored click count, logs "video_play", opens the link from UserPrefs as an
 * ACTION_VIEW intent and dismisses. onResume sets the window width to 80% of the display.
 */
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
import androidx.fragment.app.DialogFragment;

public class OnboardDialog extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is removed before the view is attached, as Window.requestFeature must
        // come before content is added.
        if(getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
            setCancelable(false);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        return inflater.inflate(R.layout.dialog_onboard, container, false);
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
            // The width is 80% of the display width, truncated to an int; for example, 1080 pixels
            // gives 864.
            window.setLayout((int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back dismisses directly, since setCancelable(false) above would otherwise block it.
        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                dismiss();
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both buttons are only needed for wiring their listeners, so they are kept as locals, not
        // fields.
        ImageButton close = view.findViewById(R.id.ib_close);
        ImageButton video = view.findViewById(R.id.ib_video);

        close.setOnClickListener(v -> {
            AnalyticsLogger.logEvent("Video_popup_close");
            dismiss();
        });

        video.setOnClickListener(v -> {
            // The click count goes up before the link opens. The intent is started before the dialog is dismissed.
            UserPrefs.incrementVideoClickCount(getContext());
            AnalyticsLogger.logEvent("video_play");
            // ACTION_VIEW on the parsed URI lets the system choose the app that opens the link;
            // the argument 1 is passed to getVideoLink as it stands.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UserPrefs.getVideoLink(getContext(), 1))));
            dismiss();
        });
    }
}
