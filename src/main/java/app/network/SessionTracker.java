package app.network;

import android.content.Context;

import com.caltalio.krishidiary.data.DiaryDatabase;
import com.caltalio.krishidiary.data.entity.SessionInfo;

/**
 * Keeps the SessionInfo row of the current usage session. Analytics events carry the id of the
 * latest session, so a session is started when the app starts and again after a logout has
 * emptied the table.
 */
public class SessionTracker {

    public final Context context;
    public SessionInfo session;

    public SessionTracker(Context context) {
        // Keeps the application context, so a long-lived tracker does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Stores a new session starting now, with the current farm count, and returns its id. The id
     * is the start time, one more than the latest stored id if that is not later.
     */
    public long startSession() {
        DiaryDatabase database = DiaryDatabase.getInstance(context);
        long now = System.currentTimeMillis();
        Long latestId = database.sessionInfoDao().findLatestSessionId();
        SessionInfo info = new SessionInfo();
        // Ids stay strictly increasing even when two sessions start in the same millisecond or the
        // clock goes back. A latest id of 1000 with now at 1000 gives 1001.
        info.setId(latestId != null && latestId >= now ? latestId + 1 : now);
        info.setSessionStartTime(now);
        info.setSessionEndTime(now);
        info.setFarmCount(database.farmDao().count());
        database.sessionInfoDao().insert(info);
        session = info;
        return info.getId();
    }
}
