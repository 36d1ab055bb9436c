package app.main;

import com.caltalio.krishidiary.MainActivity;
import com.livechatinc.inappchat.ChatWindowView;

/**
 * Keeps the activity for the chat window's events and records there whether the window is shown.
 */
public class ChatWindowListener implements ChatWindowView.ChatWindowEventsListener {

    public final MainActivity activity;

    public ChatWindowListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChatWindowVisibilityChanged(boolean visible) {
        activity.chatWindowShown = visible;
    }

}
