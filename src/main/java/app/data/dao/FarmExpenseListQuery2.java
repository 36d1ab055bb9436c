/*
 * Executes a pre-bound Room query and maps each row it returns to a new FarmExpense, filling
 * eleven fields by column name. Because of that, the order of columns in the SELECT does not
 * matter. The FarmExpenseDaoImpl passed in provides the database through its __db field, and the
 * RoomSQLiteQuery becomes owned by this callable. Every call opens a fresh cursor and closes it
 * before returning. The query object outlives those calls and returns to Room's statement pool
 * only when this instance is finalized.
 */
package app.data.dao;

import android.database.Cursor;

import com.caltalio.krishidiary.data.entity.FarmExpense;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FarmExpenseListQuery2 implements Callable<java.util.List<FarmExpense>> {
    public final FarmExpenseDaoImpl dao;
    public final RoomSQLiteQuery query;

    public FarmExpenseListQuery2(FarmExpenseDaoImpl farmExpenseDaoImpl, RoomSQLiteQuery roomQuery) {
        this.dao = farmExpenseDaoImpl;
        this.query = roomQuery;
    }

    /**
     * Nothing else releases the query, so its bindings persist across calls until the object is
     * collected.
     */
    @Override
    public void finalize() {
        this.query.release();
    }

    @Override // java.util.concurrent.Callable
    public List<FarmExpense> call() {
        // The false and null arguments ask for the cursor as it is, with no copying and no
        // cancellation signal.
        Cursor query2 = DBUtil.query(dao.__db, this.query, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query2, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query2, "farmid");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query2, "date");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query2, "type");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query2, "description");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query2, "amount");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query2, "effectiveAmount");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query2, "createTime");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query2, "editTime");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query2, "syncTime");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query2, "deleted");
            // Capacity comes from getCount, so a query with no rows returns an empty list rather
            // than null.
            ArrayList arrayList = new ArrayList(query2.getCount());
            while (query2.moveToNext()) {
                FarmExpense farmExpense = new FarmExpense();
                farmExpense.setId(query2.getString(columnIndexOrThrow));
                farmExpense.setFarmid(query2.getString(columnIndexOrThrow2));
                farmExpense.setDate(query2.getString(columnIndexOrThrow3));
                farmExpense.setType(query2.getString(columnIndexOrThrow4));
                farmExpense.setDescription(query2.getString(columnIndexOrThrow5));
                farmExpense.setAmount(query2.getInt(columnIndexOrThrow6));
                farmExpense.setEffectiveAmount(query2.getInt(columnIndexOrThrow7));
                farmExpense.setCreateTime(query2.getLong(columnIndexOrThrow8));
                farmExpense.setEditTime(query2.getLong(columnIndexOrThrow9));
                farmExpense.setSyncTime(query2.getLong(columnIndexOrThrow10));
                farmExpense.setDeleted(query2.getInt(columnIndexOrThrow11));
                arrayList.add(farmExpense);
            }
            return arrayList;
        } finally {
            // This runs even when a column lookup or a getter throws, so a failed mapping never
            // leaks the cursor.
            query2.close();
        }
    }
}
