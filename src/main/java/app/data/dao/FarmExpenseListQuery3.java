/*
 * Callable that reads FarmExpense rows: it runs the RoomSQLiteQuery it was given on the DAO's
 * database and builds one FarmExpense per row, in cursor order. Column positions are found by name
 * before the first row is read. Each row then sets id, farmid, date, type and description as
 * strings; amount, effectiveAmount and deleted as ints; and createTime, editTime and syncTime as
 * longs. The query stays bound and owned by this object for its whole life, so the same call can
 * be repeated, and it is released in finalize.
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

public class FarmExpenseListQuery3 implements Callable<java.util.List<FarmExpense>> {
    public final FarmExpenseDaoImpl dao;
    public final RoomSQLiteQuery query;

    public FarmExpenseListQuery3(FarmExpenseDaoImpl farmExpenseDaoImpl, RoomSQLiteQuery roomQuery) {
        this.dao = farmExpenseDaoImpl;
        this.query = roomQuery;
    }

    /**
     * Tying release to finalize means the pooled statement is returned only once the callable is
     * unreachable, not after each run.
     */
    @Override
    public void finalize() {
        this.query.release();
    }

    @Override // java.util.concurrent.Callable
    public List<FarmExpense> call() {
        Cursor query2 = DBUtil.query(dao.__db, this.query, false, null);
        try {
            // If any of the eleven names is absent from the result, this lookup throws and no list
            // is built.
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
            ArrayList arrayList = new ArrayList(query2.getCount());
            // Rows keep the order the query's SQL yields, and no filtering happens here. A query
            // that matches nothing ends the loop at once.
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
            query2.close();
        }
    }
}
