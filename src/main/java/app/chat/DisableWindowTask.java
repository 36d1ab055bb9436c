/*
 * Marks the chat window as hidden by clearing chatWindowShown on the activity reached through the
 * view's listener, which must be a ChatWindowListener.
 */
package app.chat;

import app.main.ChatWindowListener;

import com.livechatinc.inappchat.ChatWindowView;

public class DisableWindowTask implements Runnable {

    public final ChatWindowView view;
    public DisableWindowTask(ChatWindowView view) {
        this.view = view;
    }

    @Override
    public void run() {
        ((ChatWindowListener)this.view.chatWindowListener).activity.chatWindowShown = false;
    }
}
