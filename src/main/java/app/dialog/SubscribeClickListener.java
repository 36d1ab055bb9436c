/*
 * Handles a click by reading the NotificationObject stored under "ACTION" in the dialog's
 * arguments and opening a YouTube watch page for its video link, showing a toast when no app can
 * open the page.
 */
package app.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.caltalio.krishidiary.data.models.NotificationObject;

/**
 * Opens the notification's video on YouTube, where the viewer can subscribe to the channel.
 */
public final class SubscribeClickListener implements View.OnClickListener {

    public final NotificationDialog dialog;

    public SubscribeClickListener(NotificationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Bundle args = dialog.getArguments();
        NotificationObject notification = args != null ? (NotificationObject) args.getParcelable("ACTION") : null;
        // Without arguments, a notification or a video link the click does nothing.
        if (notification == null || notification.getVideoLink() == null) {
            return;
        }
        // The stored link is appended after "watch?v=", so it has to be a bare video id rather
        // than a full address.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.youtube.com/watch?v=" + notification.getVideoLink()));
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(view.getContext(), "No application found which can open the link", Toast.LENGTH_SHORT).show();
        }
    }
}
