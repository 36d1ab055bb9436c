// Stand-in for a piece of LiveChat's chat window (com.livechatinc:android-chat-window) that the release
// build renamed to app.chat.window.callback.ChatCallback and that is not served here. It is known only by
// its one caller, ChatCheckTask, which takes it and keeps it without calling anything on it, so it has no
// members.
package app.chat.window.callback;

public interface ChatCallback {
}
