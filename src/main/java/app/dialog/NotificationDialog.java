/*
 * Shows one notification, passed in the fragment arguments under the key "ACTION" as a
 * NotificationObject, with its title, message and a reformatted time. The message type decides
 * what else appears: a bitmap decoded from a file path, a YouTube player with a subscribe text for
 * "video", or no media at all. For video, a VideoPlayerListener loads the clip once the player is
 * ready. A landscape configuration change hides every text part so the media fills the window,
 * portrait restores them, and missing arguments dismiss the dialog at once.
 */
package app.dialog;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltalio.krishidiary.R;
import com.caltalio.krishidiary.data.models.NotificationObject;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import androidx.fragment.app.DialogFragment;

public class NotificationDialog extends DialogFragment {

    /**
     * All views are bound in onViewCreated, and onConfigurationChanged toggles their visibility
     * afterwards.
     */
    public ImageButton closeButton;
    public TextView headerText, contentText, dateTimeText, subscribeText;
    public YouTubePlayerView youTubePlayerView;
    public ImageView imageView;
    public RelativeLayout headerLayout;

    public NotificationDialog() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists. Back presses and outside taps are disabled, so neither
        // closes the dialog.
        if (getDialog().getWindow() != null) {
            getDialog().setCanceledOnTouchOutside(false);
            setCancelable(false);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        closeButton = view.findViewById(R.id.close_popup_button);
        headerText = view.findViewById(R.id.tv_header);
        contentText = view.findViewById(R.id.tv_content);
        imageView = view.findViewById(R.id.iv_image);
        dateTimeText = view.findViewById(R.id.tv_date_time);
        youTubePlayerView = view.findViewById(R.id.youtube_player_view);
        ScrollView scrollView = view.findViewById(R.id.sv_notification_container);
        headerLayout = view.findViewById(R.id.rv_header);
        subscribeText = view.findViewById(R.id.tv_subscribe);

        closeButton.setOnClickListener(new DismissClickListener(this));
        subscribeText.setOnClickListener(new SubscribeClickListener(this));

        Bundle args = this.getArguments();
        if(args != null) {
            // The same key is read again in onConfigurationChanged, so both places must use the
            // same key.
            NotificationObject notification = (NotificationObject) args.getParcelable("ACTION");

            contentText.setText(notification.getMessage());

            // The time is split on single spaces, and parts 0, 1, 3 and 4 are used, with part 4
            // uppercased and joined to part 3 without a space. For example, "w1 w2 w3 w4 pm" is
            // shown as "w1 w2 w4PM".
            String [] time= notification.getTime().split(" ");
            dateTimeText.setText(String.format("%s %s %s%s", time[0], time[1], time[3], time[4].toUpperCase()));
            headerText.setText(notification.getTitle());

            // The type is compared exactly with "image" and "video", and any other value hides
            // both media views.
            if(notification.getMessageType().equals("image")){
                // The image link is treated as a local file path. decodeFile returns null when it
                // cannot decode the file, which leaves the image view empty.
                Bitmap bitmap = BitmapFactory.decodeFile(notification.getImageLink());
                imageView.setImageBitmap(bitmap);
            }else if (notification.getMessageType().equals("video")){
                // Registering the player as a lifecycle observer lets it follow the fragment's
                // lifecycle.
                getLifecycle().addObserver(youTubePlayerView);

                youTubePlayerView.addYouTubePlayerListener(
                        new VideoPlayerListener(this, notification)
                );

                imageView.setVisibility(View.GONE);
                subscribeText.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
                youTubePlayerView.setVisibility(View.GONE);
            }
        } else {
            dismiss();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // In landscape the window fills the screen and every text element is hidden, leaving only
        // the media visible.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(getDialog() != null) {
                // The window is used without a null check here, unlike in onActivityCreated.
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            headerLayout.setVisibility(View.GONE);
            headerText.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);
            dateTimeText.setVisibility(View.GONE);
            subscribeText.setVisibility(View.GONE);
        } else {
            // Portrait restores the wrap-content height and the text views.
            if(getDialog() != null) {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            headerText.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.VISIBLE);
            dateTimeText.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            // The subscribe text belongs to video notifications only.
            subscribeText.setVisibility("video".equals(((NotificationObject) getArguments().getParcelable("ACTION")).getMessageType()) ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_notification, container, false);
    }
}
