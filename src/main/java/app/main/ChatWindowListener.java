package app.main;

import com.caltalio.krishidiary.MainActivity;
import com.livechatinc.inappchat.ChatWindowView;

/**
 * Keeps the activity for ChatWindowView.a callback events.
 */
public class ChatWindowListener implements ChatWindowView.a {

    public final MainActivity activity;

    public ChatWindowListener(MainActivity activity) {
        this.activity = activity;
    }

}
