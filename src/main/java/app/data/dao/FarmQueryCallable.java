/*
 * Runs the single-farm lookup for a LiveData: each call executes the bound query, maps the first
 * row to a Farm by column name, and returns null when no row matches. The cursor is closed after
 * every run, but the query stays bound for the next rerun and goes back to Room's pool only when
 * this object is finalized.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.caltalio.krishidiary.data.entity.Farm;

import java.util.concurrent.Callable;

public class FarmQueryCallable implements Callable<Farm> {
    /**
     * Already bound with the farm id and shared by every rerun, so call must not release it.
     */
    public final RoomSQLiteQuery statement;
    /**
     * Supplies the database through its __db field.
     */
    public final FarmDaoImpl dao;

    public FarmQueryCallable(final FarmDaoImpl dao, final RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    /**
     * Depends on garbage collection, so the pooled query returns only after the LiveData drops
     * this callable and the object is collected.
     */
    @Override
    public void finalize() {
        this.statement.release();
    }

    @Override
    public Farm call() {
        // Starts as null so an empty result, including one from a NULL id, returns null.
        Farm farm = null;
        final Cursor cursor = DBUtil.query(this.dao.__db, this.statement, false, null);
        try {
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "crop");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "area");
            final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "areaUnit");
            final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "startDate");
            final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "initialExpense");
            final int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
            final int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "editTime");
            final int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "syncTime");
            if (cursor.moveToFirst()) {
                farm = new Farm();
                farm.setId(cursor.getString(columnIndexOrThrow));
                farm.setName(cursor.getString(columnIndexOrThrow2));
                farm.setCrop(cursor.getString(columnIndexOrThrow3));
                farm.setArea(cursor.getFloat(columnIndexOrThrow4));
                farm.setAreaUnit(cursor.getString(columnIndexOrThrow5));
                farm.setStartDate(cursor.getLong(columnIndexOrThrow6));
                farm.setInitialExpense(cursor.getLong(columnIndexOrThrow7));
                farm.setCreateTime(cursor.getLong(columnIndexOrThrow8));
                farm.setEditTime(cursor.getLong(columnIndexOrThrow9));
                farm.setSyncTime(cursor.getLong(columnIndexOrThrow10));
            }
        } finally {
            // Only the cursor is closed; releasing the query here would break the next rerun.
            cursor.close();
        }
        return farm;
    }
}
