package app.chat;

import app.chat.window.callback.ChatCallback;
import app.main.ChatWindowListener;

import com.livechatinc.inappchat.ChatWindowView;

import java.util.Objects;

public class ChatCheckTask implements Runnable {

    public final ChatWindowView view;
    public final ChatCallback callback;

    public ChatCheckTask(ChatWindowView view, ChatCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void run() {
        ChatWindowView.ChatWindowEventsListener listener = this.view.chatWindowListener;
        // The isShown result is discarded; this task fails only when the listener is null or not a
        // ChatWindowListener.
        this.view.isShown();
        // the listener only has to be set; nothing else is done with it here
        Objects.requireNonNull((ChatWindowListener) listener);
    }
}
