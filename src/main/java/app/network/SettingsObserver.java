package app.network;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.main.UserPrefs;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import timber.log.Timber;

/**
 * Observer of the user-settings reply. A reply with a true "status" may carry, in "data", the
 * array "video_links": each non-empty entry is stored as the video link of its slot (slots as
 * UserPrefs.getVideoLink reads them, the language shift included). Every step is then handed on
 * to the callback.
 */
public class SettingsObserver implements Observer<JSONObject> {

    public final ApiCallback callback;
    public final Context context;

    public SettingsObserver(ApiCallback callback, Context context) {
        this.callback = callback;
        // The application context is kept, so a pending request does not hold on to a screen.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onSubscribe(Disposable d) {
        callback.onSubscribe(d);
    }

    @Override
    public void onNext(JSONObject response) {
        Timber.d("SETTINGS: %s", response.toString());
        try {
            // A missing or false status stores nothing, but the reply is still handed on below.
            if (response.optBoolean("status", false)) {
                JSONObject data = response.optJSONObject("data");
                JSONArray videoLinks = data == null ? null : data.optJSONArray("video_links");
                if (videoLinks != null) {
                    for (int i = 0; i < videoLinks.length(); i++) {
                        // A null entry reads as "", so null and empty entries both leave that
                        // slot's stored link as it was.
                        String link = videoLinks.isNull(i) ? "" : videoLinks.getString(i);
                        if (!link.isEmpty()) {
                            // The array index is the slot number.
                            UserPrefs.setVideoLink(context, i, link);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs even when reading the array threw, so the callback always gets the reply,
        // after any links were stored.
        callback.onNext(response);
    }

    @Override
    public void onError(Throwable e) {
        callback.onError(e);
    }

    @Override
    public void onComplete() {
        callback.onComplete();
    }
}
