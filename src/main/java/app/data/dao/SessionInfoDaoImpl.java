package app.data.dao;

import android.database.Cursor;

import com.caltalio.krishidiary.data.entity.SessionInfo;

import d.u.b_2;
import d.u.c_2;
import d.u.h_2;
import d.u.j_2;
import d.u.m_2;
import d.w.a.f.f_2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the insert, update and delete-all statements for SessionInfo, plus the latest-session
 * lookup.
 */
public final class SessionInfoDaoImpl implements SessionInfoDao {
    public final h_2 database;

    public final m_2 deleteAllStatement;
    public final c_2<SessionInfo> insertionAdapter;
    public final b_2<SessionInfo> updateAdapter;

    public SessionInfoDaoImpl(h_2 roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new c_2(roomDatabase) {
            @Override
            public void d(f_2 statement, Object entity) {
                SessionInfo sessionInfo = (SessionInfo) entity;
                // Every field is bound as a long, so no null handling is needed here.
                statement.e.bindLong(1, sessionInfo.getId());
                statement.e.bindLong(2, sessionInfo.getSessionStartTime());
                statement.e.bindLong(3, sessionInfo.getSessionEndTime());
                statement.e.bindLong(4, sessionInfo.getSessionDuration());
                statement.e.bindLong(5, sessionInfo.getFarmCount());
                statement.e.bindLong(6, sessionInfo.getEntryCount());
            }

            @Override
            public String b() {
                // With OR ABORT, a duplicate id fails the insert instead of overwriting the
                // session.
                return "INSERT OR ABORT INTO `SessionInfo` (`id`,`sessionStartTime`,`sessionEndTime`,`sessionDuration`,`farmCount`,`entryCount`) VALUES (?,?,?,?,?,?)";
            }
        };
        new AtomicBoolean(false);
        this.updateAdapter = new b_2(roomDatabase) {
            @Override
            public void d(f_2 statement, Object entity) {
                SessionInfo sessionInfo = (SessionInfo) entity;
                statement.e.bindLong(1, sessionInfo.getId());
                statement.e.bindLong(2, sessionInfo.getSessionStartTime());
                statement.e.bindLong(3, sessionInfo.getSessionEndTime());
                statement.e.bindLong(4, sessionInfo.getSessionDuration());
                statement.e.bindLong(5, sessionInfo.getFarmCount());
                statement.e.bindLong(6, sessionInfo.getEntryCount());
                // Position 7 feeds the WHERE clause, so the row matched is the one with the
                // entity's own id.
                statement.e.bindLong(7, sessionInfo.getId());
            }

            @Override
            public String b() {
                return "UPDATE OR ABORT `SessionInfo` SET `id` = ?,`sessionStartTime` = ?,`sessionEndTime` = ?,`sessionDuration` = ?,`farmCount` = ?,`entryCount` = ? WHERE `id` = ?";
            }
        };
        this.deleteAllStatement = new m_2(roomDatabase) {
            @Override
            public String b() {
                return "DELETE FROM SessionInfo";
            }
        };
    }

    /**
     * Runs the update inside a transaction. It is committed only if the update returns normally.
     */
    public void updateSession(SessionInfo sessionInfo) {
        this.database.b();
        this.database.c();
        try {
            this.updateAdapter.e(sessionInfo);
            // Marks the transaction successful. If the update throws, this is skipped, so the
            // finally block ends the transaction without committing.
            this.database.l();
        } finally {
            this.database.g();
        }
    }

    /**
     * Returns the id of the session with the greatest start time. It returns null when the table
     * is empty or when that id is NULL. Ties on start time leave the chosen row up to the
     * database.
     */
    public Long findLatestSessionId() {
        j_2 roomQuery = j_2.Q("SELECT id FROM SessionInfo ORDER BY sessionStartTime DESC LIMIT 1", 0);
        this.database.b();
        Long l2 = null;
        Cursor query = d.u.p.b_2.b(this.database, roomQuery, false, null);
        try {
            if (query.moveToFirst()) {
                if (!query.isNull(0)) {
                    l2 = Long.valueOf(query.getLong(0));
                }
                return l2;
            }
            return null;
        } finally {
            query.close();
            // This query is built per call, so it is released here rather than at collection.
            roomQuery.L0();
        }
    }
}
