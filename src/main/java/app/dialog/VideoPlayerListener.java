/*
 * Loads a notification's video into the YouTube player as soon as the player reports it is ready,
 * starting at second 0.
 */
package app.dialog;

import com.caltalio.krishidiary.data.models.NotificationObject;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

public class VideoPlayerListener extends AbstractYouTubePlayerListener {

    public final NotificationObject notification;

    public VideoPlayerListener(NotificationDialog notificationDialog, NotificationObject notification) {
        this.notification = notification;
    }

    @Override
    public void onReady(YouTubePlayer youTubePlayer) {
        // The video link is passed unchanged as the player's video id, so it must hold an id
        // rather than a full address.
        String videoId = notification.getVideoLink();
        youTubePlayer.loadVideo(videoId, 0);
    }
}
