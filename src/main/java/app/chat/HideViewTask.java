/*
 * Hides the chat view and, if a listener is set, posts a DisableWindowTask to the view's queue,
 * where it later clears the shown flag.
 */
package app.chat;

import android.view.View;

import com.livechatinc.inappchat.ChatWindowView;

public class HideViewTask implements Runnable {

    public final ChatWindowView view;
    public HideViewTask(ChatWindowView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.setVisibility(View.GONE);
        if (this.view.chatWindowListener != null)
            this.view.post(new DisableWindowTask(this.view));
    }
}
