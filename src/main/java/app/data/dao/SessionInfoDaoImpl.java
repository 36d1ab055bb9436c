/*
 * Implements SessionInfoDao on a RoomDatabase. Each write (insert, update by id, delete of all
 * rows) asserts it is off the main thread and runs in a transaction that commits only when the
 * statement completes. findLatestSessionId reads through a pooled RoomSQLiteQuery that it releases
 * itself. The insert and update adapters bind all six columns straight from SessionInfo's getters,
 * and the delete reuses one shared prepared statement.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.caltalio.krishidiary.data.entity.SessionInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SessionInfoDaoImpl implements SessionInfoDao {
    public final RoomDatabase __db;

    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    public final EntityInsertionAdapter<SessionInfo> __insertionAdapterOfSessionInfo;
    public final EntityDeletionOrUpdateAdapter<SessionInfo> __updateAdapterOfSessionInfo;

    public SessionInfoDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfSessionInfo = new EntityInsertionAdapter<SessionInfo>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement statement, SessionInfo sessionInfo) {
                // Every value is bound as a long, including id, so the row is stored under
                // whatever id the object carries.
                statement.bindLong(1, sessionInfo.getId());
                statement.bindLong(2, sessionInfo.getSessionStartTime());
                statement.bindLong(3, sessionInfo.getSessionEndTime());
                statement.bindLong(4, sessionInfo.getSessionDuration());
                statement.bindLong(5, sessionInfo.getFarmCount());
                statement.bindLong(6, sessionInfo.getEntryCount());
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `SessionInfo` (`id`,`sessionStartTime`,`sessionEndTime`,`sessionDuration`,`farmCount`,`entryCount`) VALUES (?,?,?,?,?,?)";
            }
        };
        new AtomicBoolean(false);
        this.__updateAdapterOfSessionInfo = new EntityDeletionOrUpdateAdapter<SessionInfo>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement statement, SessionInfo sessionInfo) {
                statement.bindLong(1, sessionInfo.getId());
                statement.bindLong(2, sessionInfo.getSessionStartTime());
                statement.bindLong(3, sessionInfo.getSessionEndTime());
                statement.bindLong(4, sessionInfo.getSessionDuration());
                statement.bindLong(5, sessionInfo.getFarmCount());
                statement.bindLong(6, sessionInfo.getEntryCount());
                // The id is bound twice: position 1 rewrites id to itself and position 7 selects
                // the row. A session with id 5 becomes SET id = 5, ... WHERE id = 5. If no row has
                // id 5, nothing changes and no error is raised.
                statement.bindLong(7, sessionInfo.getId());
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `SessionInfo` SET `id` = ?,`sessionStartTime` = ?,`sessionEndTime` = ?,`sessionDuration` = ?,`farmCount` = ?,`entryCount` = ? WHERE `id` = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM SessionInfo";
            }
        };
    }

    public void updateSession(SessionInfo sessionInfo) {
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            // handle runs the UPDATE with the bindings above, and its row count is not passed on.
            this.__updateAdapterOfSessionInfo.handle(sessionInfo);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    public Long findLatestSessionId() {
        // The query has no placeholders, so the argument count is 0.
        RoomSQLiteQuery roomQuery = RoomSQLiteQuery.acquire("SELECT id FROM SessionInfo ORDER BY sessionStartTime DESC LIMIT 1", 0);
        this.__db.assertNotMainThread();
        Long latestId = null;
        Cursor query = DBUtil.query(this.__db, roomQuery, false, null);
        try {
            // There are three outcomes: an empty table returns null, a NULL id returns null, and
            // otherwise the id is returned. With sessions starting at 100 and 200, the row that
            // started at 200 wins.
            if (query.moveToFirst()) {
                if (!query.isNull(0)) {
                    latestId = Long.valueOf(query.getLong(0));
                }
                return latestId;
            }
            return null;
        } finally {
            query.close();
            // The statement is released after the cursor closes, including when reading throws.
            roomQuery.release();
        }
    }

    @Override
    public void insert(SessionInfo sessionInfo) {
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            // A failed insert skips setTransactionSuccessful, so endTransaction rolls back.
            this.__insertionAdapterOfSessionInfo.insert(sessionInfo);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.__db.assertNotMainThread();
        // The shared DELETE statement is taken before the transaction and handed back in finally.
        SupportSQLiteStatement statement = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(statement);
        }
    }
}
