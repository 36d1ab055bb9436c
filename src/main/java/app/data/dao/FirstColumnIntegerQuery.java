/*
 * Runs a bound query on a FarmExpenseDaoImpl's database and returns the first column of the first
 * row as an Integer, keeping the statement until finalize.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public class FirstColumnIntegerQuery implements Callable<java.lang.Integer> {
    public final FarmExpenseDaoImpl dao;
    public final RoomSQLiteQuery query;

    public FirstColumnIntegerQuery(FarmExpenseDaoImpl farmExpenseDaoImpl, RoomSQLiteQuery roomQuery) {
        this.dao = farmExpenseDaoImpl;
        this.query = roomQuery;
    }

    @Override
    public void finalize() {
        this.query.release();
    }

    @Override // java.util.concurrent.Callable
    public Integer call() {
        Cursor query2 = DBUtil.query(this.dao.__db, this.query, false, null);
        try {
            Integer num = null;
            // No row, or a NULL first value (such as SUM gives over no rows), yields null rather
            // than 0.
            if (query2.moveToFirst()) {
                if (!query2.isNull(0)) {
                    num = Integer.valueOf(query2.getInt(0));
                }
            }
            return num;
        } finally {
            query2.close();
        }
    }
}
