package app.chat;

import android.view.View;

import com.livechatinc.inappchat.ChatWindowView;

public class HideProgressTask implements Runnable {

    public final ChatWindowView view;

    public HideProgressTask(ChatWindowView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Only view.progressBar is hidden; the chat view's own visibility is unchanged.
        this.view.progressBar.setVisibility(View.GONE);
    }
}
