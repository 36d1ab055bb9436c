/*
 * Sends a named event to Firebase Analytics with a bundle of context values, and does nothing
 * while the application context is unset. Every event carries the current language and, when a
 * session row exists, the latest session id read through the DAO on the calling thread. A user id
 * other than -1 is also added as user_id.
 */
package app.sync;

import android.content.Context;
import android.os.Bundle;

import app.main.UserPrefs;
import app.data.dao.SessionInfoDao;

import com.caltalio.krishidiary.MyApplication;
import com.caltalio.krishidiary.data.DiaryDatabase;
import com.google.firebase.analytics.FirebaseAnalytics;

import util.locale.LocaleHelper;

public final class AnalyticsLogger {

    public static final void logEvent(String event) {
        Context context = MyApplication.appContext;
        if (context != null) {
            Bundle extra;
            // A stored user id of -1 is treated as no user, so this branch leaves the user_id key
            // out.
            if (UserPrefs.getUserId(context) == -1L) {
                DiaryDatabase database = DiaryDatabase.getInstance(context);
                SessionInfoDao dao = database.sessionInfoDao();
                Long sessionId = dao.findLatestSessionId();
                String currentLanguageId = LocaleHelper.getLanguage(context);
                extra = new Bundle();
                extra.putString("Language", currentLanguageId);
                // No session row (a fresh install or after logout) leaves the session_id key out.
                if (sessionId != null) extra.putLong("session_id", sessionId);
            } else {
                DiaryDatabase database = DiaryDatabase.getInstance(context);
                SessionInfoDao dao = database.sessionInfoDao();
                Long sessionId = dao.findLatestSessionId();
                String currentLanguageId = LocaleHelper.getLanguage(context);
                long userId = UserPrefs.getUserId(context);
                extra = new Bundle();
                extra.putString("Language", currentLanguageId);
                if (sessionId != null) extra.putLong("session_id", sessionId);
                // The same id checked above is read again and added here.
                extra.putLong("user_id", userId);
            }

            // debug builds prefix their event names
            String eventName;
            if ("release".equals("debug")) {
                eventName = "dbg_" + event;
            } else {
                eventName = event;
            }

            // The bundle built in either branch goes out under the chosen name.
            FirebaseAnalytics.getInstance(context).logEvent(eventName, extra);
        }

    }
}
