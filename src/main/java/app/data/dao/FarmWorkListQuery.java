/*
 * Reruns a pre-bound FarmWork query on demand and maps each row into a FarmWork with six fields
 * looked up by column name. FarmWorkDaoImpl builds one for its live list per farm and date, so
 * call may run many times. Each run opens and closes its own cursor, while the bound statement
 * stays with this object.
 */
package app.data.dao;

import android.database.Cursor;

import com.caltalio.krishidiary.data.entity.FarmWork;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FarmWorkListQuery implements Callable<List<FarmWork>> {
    public final FarmWorkDaoImpl dao;
    public final RoomSQLiteQuery query;

    public FarmWorkListQuery(FarmWorkDaoImpl farmWorkDaoImpl, RoomSQLiteQuery roomQuery) {
        this.dao = farmWorkDaoImpl;
        this.query = roomQuery;
    }

    /**
     * The statement goes back to Room's pool only once this callable is garbage-collected.
     */
    @Override
    public void finalize() {
        this.query.release();
    }

    @Override // java.util.concurrent.Callable
    public List<FarmWork> call() {
        Cursor query2 = DBUtil.query(dao.__db, this.query, false, null);
        try {
            // A missing column throws here, before the list exists, and the finally block still
            // closes the cursor.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query2, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query2, "farmid");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query2, "date");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query2, "type");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query2, "description");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query2, "createTime");
            // No matching rows gives an empty list.
            ArrayList arrayList = new ArrayList(query2.getCount());
            while (query2.moveToNext()) {
                FarmWork farmWork = new FarmWork();
                farmWork.setId(query2.getString(columnIndexOrThrow));
                farmWork.setFarmid(query2.getString(columnIndexOrThrow2));
                farmWork.setDate(query2.getString(columnIndexOrThrow3));
                farmWork.setType(query2.getString(columnIndexOrThrow4));
                farmWork.setDescription(query2.getString(columnIndexOrThrow5));
                farmWork.setCreateTime(query2.getLong(columnIndexOrThrow6));
                arrayList.add(farmWork);
            }
            return arrayList;
        } finally {
            query2.close();
        }
    }
}
