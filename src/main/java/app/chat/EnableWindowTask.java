/*
 * Marks the chat window as shown by setting chatWindowShown on the activity reached through the
 * view's listener, which must be a ChatWindowListener.
 */
package app.chat;

import app.main.ChatWindowListener;

import com.livechatinc.inappchat.ChatWindowView;

public class EnableWindowTask implements Runnable {

    public final ChatWindowView view;
    public EnableWindowTask(ChatWindowView view) {
        this.view = view;
    }

    @Override
    public void run() {
        ((ChatWindowListener)this.view.chatWindowListener).activity.chatWindowShown = true;
    }
}
