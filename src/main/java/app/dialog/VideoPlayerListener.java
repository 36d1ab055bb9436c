package app.dialog;

import com.caltalio.krishidiary.data.models.NotificationObject;

import b.a.a.a.b.f_2;
import b.a.a.a.b.h.a;

/**
 * Starts the notification's video once the YouTube player is ready.
 */
public class VideoPlayerListener extends a {

    public final NotificationObject notification;

    /**
     * The dialog argument is not kept; only the notification is used.
     */
    public VideoPlayerListener(NotificationDialog notificationDialog, NotificationObject notification) {
        this.notification = notification;
    }

    @Override
    public void j(f_2 youTubePlayer) {
        String videoId = notification.getVideoLink();
        // The second argument is the start position, 0 plays from the beginning.
        youTubePlayer.h(videoId, 0);
    }
}
