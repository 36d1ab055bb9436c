// Stand-in for LiveChat's chat window view (com.livechatinc:android-chat-window,
// com.livechatinc.inappchat.ChatWindowView), which is not served here. No chat page is loaded: the view
// is a plain frame with a progress bar that is set up with a ChatWindowConfiguration and a listener, can
// be shown and hidden, and tells the listener when it becomes visible or hidden.
// The library keeps the progress bar and the listener in private fields that its own tasks reach; here
// they are public so the app's chat tasks (app.chat.*) can reach them the same way.
package com.livechatinc.inappchat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ChatWindowView extends FrameLayout {

    /** Told when the chat window is shown or hidden. */
    public interface ChatWindowEventsListener {
        void onChatWindowVisibilityChanged(boolean visible);
    }

    /** Shown until the window is initialised (the library hides it when the chat page has loaded). */
    public ProgressBar progressBar;

    /** The listener set by setUpListener, or null. */
    public ChatWindowEventsListener chatWindowListener;

    private ChatWindowConfiguration config;
    private boolean initialized;

    public ChatWindowView(Context context) {
        super(context);
        init(context);
    }

    public ChatWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setVisibility(GONE);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setUpWindow(ChatWindowConfiguration config) {
        this.config = config;
    }

    public ChatWindowConfiguration getConfiguration() {
        return config;
    }

    public void setUpListener(ChatWindowEventsListener listener) {
        this.chatWindowListener = listener;
    }

    /** Needs setUpWindow first, as in the library; may be called once. */
    public void initialize() {
        if (config == null) {
            throw new IllegalStateException("Config must be provided before initialization");
        }
        if (initialized) {
            throw new IllegalStateException("Chat Window already initialized");
        }
        initialized = true;
        progressBar.setVisibility(GONE);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void showChatWindow() {
        setVisibility(VISIBLE);
        if (chatWindowListener != null) {
            chatWindowListener.onChatWindowVisibilityChanged(true);
        }
    }

    public void hideChatWindow() {
        setVisibility(GONE);
        if (chatWindowListener != null) {
            chatWindowListener.onChatWindowVisibilityChanged(false);
        }
    }

    /** Hides a shown window and returns true; returns false when there was nothing to hide. */
    public boolean onBackPressed() {
        if (getVisibility() == VISIBLE) {
            hideChatWindow();
            return true;
        }
        return false;
    }
}
