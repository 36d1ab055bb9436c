/*
 * Runs a one-value integer query for a LiveData and returns the first column of the first row as
 * an Integer. The bound statement is reused on every rerun and goes back to Room's pool only when
 * this object is finalized.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public class ExpenseIntQueryCallable implements Callable<Integer> {
    public final RoomSQLiteQuery statement;
    public final FarmExpenseDaoImpl dao;

    public ExpenseIntQueryCallable(final FarmExpenseDaoImpl dao, final RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public void finalize() {
        this.statement.release();
    }

    @Override
    public Integer call() {
        final Cursor cursor;
        final Integer items;
        cursor = DBUtil.query(this.dao.__db, this.statement, false, null);
        try {
            // SUM over no matching rows yields a single NULL row, so that case returns null, not
            // 0.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                items = cursor.getInt(0);
            }
            else {
                items = null;
            }
            return items;
        }
        finally {
            cursor.close();
        }
    }
}
