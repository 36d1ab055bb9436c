/*
 * Implements FarmWorkDao over a RoomDatabase. Inserts go through an insertion adapter, the wipe
 * goes through a shared prepared statement, and reads use pooled RoomSQLiteQuery objects bound
 * with the private null-aware helper. getDatesByFarm releases its own statement, while
 * getWorksLiveForFarmForDate hands its statement to a FarmWorkListQuery that the invalidation
 * tracker reruns when the FarmWork table changes while observed. Both writes and getDatesByFarm
 * first assert they are off the main thread. Each write runs in its own transaction, which commits
 * only if the statement did not throw.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.caltalio.krishidiary.data.entity.FarmWork;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FarmWorkDaoImpl implements FarmWorkDao {
    /**
     * This field is public because FarmWorkListQuery reads it through its DAO reference.
     */
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<FarmWork> __insertionAdapterOfFarmWork;
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public FarmWorkDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfFarmWork = new EntityInsertionAdapter<FarmWork>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement statement, FarmWork farmWork) {
                // Null string fields bind SQL NULL. Parameter numbers 1 to 6 follow the column
                // list in createQuery, so reordering one requires reordering the other.
                if (farmWork.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, farmWork.getId());
                }
                if (farmWork.getFarmid() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, farmWork.getFarmid());
                }
                if (farmWork.getDate() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, farmWork.getDate());
                }
                if (farmWork.getType() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, farmWork.getType());
                }
                if (farmWork.getDescription() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, farmWork.getDescription());
                }
                statement.bindLong(6, farmWork.getCreateTime());
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation throw out of insert. The surrounding
                // transaction then ends without success and rolls back.
                return "INSERT OR ABORT INTO `FarmWork` (`id`,`farmid`,`date`,`type`,`description`,`createTime`) VALUES (?,?,?,?,?,?)";
            }
        };
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        // Compiled once and reused, so the acquire and release calls in deleteAll must stay
        // paired.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM `FarmWork`";
            }
        };
    }

    @Override
    public void insert(final FarmWork farmWork) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            __insertionAdapterOfFarmWork.insert(farmWork);
            // Reached only if insert returned normally. endTransaction in finally then commits;
            // otherwise it rolls back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<List<FarmWork>> getWorksLiveForFarmForDate(final String farmid, final String date) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `FarmWork` WHERE farmid = ? AND date = ? ORDER BY createTime", 2);
        bindString(_statement, 1, farmid);
        bindString(_statement, 2, date);
        // The callable owns the statement and releases it when collected.
        return __db.getInvalidationTracker().createLiveData(new String[]{"FarmWork"}, false, new FarmWorkListQuery(this, _statement));
    }

    @Override
    public List<String> getDatesByFarm(final String farmid) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT DISTINCT(date) FROM `FarmWork` WHERE farmid = ? ORDER BY date DESC", 1);
        bindString(_statement, 1, farmid);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column 0 is the single selected date, and no rows gives an empty list.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(_cursor.getString(0));
            }
            return _result;
        } finally {
            _cursor.close();
            // This one-shot statement is released as soon as the cursor is closed, unlike the live
            // query's statement.
            _statement.release();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotMainThread();
        // The statement is acquired before the transaction and released after it ends, so it goes
        // back even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    /**
     * A null value binds NULL. Since farmid = NULL is never true in SQL, getDatesByFarm(null)
     * returns an empty list.
     */
    private static void bindString(RoomSQLiteQuery statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
