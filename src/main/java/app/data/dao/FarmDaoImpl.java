/*
 * Implements the Farm queries over Room. Each one-shot read acquires a pooled query, binds its
 * arguments, checks it is off the main thread, maps cursor columns to Farm setters by name, then
 * closes the cursor and releases the query in a finally block. Writes go through two adapters and
 * a shared DELETE built in the constructor, each inside a begin, setTransactionSuccessful,
 * endTransaction block, so a throw rolls the write back. getLiveById instead hands its bound query
 * to FarmQueryCallable, which reaches __db through this object on every rerun.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.caltalio.krishidiary.data.entity.Farm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FarmDaoImpl implements FarmDao {
  // The database behind every query and transaction; FarmQueryCallable reaches it through its dao
  // reference.
  public final RoomDatabase __db;

  // Built once in the constructor and reused by insert(); its bind fills all ten columns in the
  // order of the column list.
  public final EntityInsertionAdapter<Farm> __insertionAdapterOfFarm;

  // Reused by update(); it rewrites every column, id included, on the row whose id equals the
  // farm's own id.
  public final EntityDeletionOrUpdateAdapter<Farm> __updateAdapterOfFarm;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds the two adapters and the shared DELETE statement against the given database; none of
  // them runs SQL until a method uses it.
  public FarmDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter compiles createQuery once and, on each insert, calls bind on the compiled
    // statement before executing it.
    this.__insertionAdapterOfFarm = new EntityInsertionAdapter<Farm>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `Farm` (`id`,`name`,`crop`,`area`,`areaUnit`,`startDate`,`initialExpense`,`createTime`,`editTime`,`syncTime`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder numbers follow the column list, 1 for id through 10 for syncTime. Nullable
      // text fields bind NULL when absent; the numeric fields are bound straight from their
      // getters with no null branch.
      @Override
      public void bind(SupportSQLiteStatement stmt, Farm value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getCrop() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCrop());
        }
        // Area goes in as a double; every read method here takes it back out with getFloat.
        stmt.bindDouble(4, value.getArea());
        if (value.getAreaUnit() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAreaUnit());
        }
        stmt.bindLong(6, value.getStartDate());
        stmt.bindLong(7, value.getInitialExpense());
        stmt.bindLong(8, value.getCreateTime());
        stmt.bindLong(9, value.getEditTime());
        // syncTime is stored as given; getAllForSync compares its argument against createTime and
        // editTime, not against this column.
        stmt.bindLong(10, value.getSyncTime());
      }
    };
    // allocated but never stored
    new AtomicBoolean(false);
    // Same ten bindings as the insert adapter, plus an eleventh for the WHERE clause.
    this.__updateAdapterOfFarm = new EntityDeletionOrUpdateAdapter<Farm>(__db) {
      @Override
      public String createQuery() {
        // SET id = ? writes the farm's own id back, which leaves the key as it was because the
        // WHERE matches on that same value.
        return "UPDATE OR ABORT `Farm` SET `id` = ?,`name` = ?,`crop` = ?,`area` = ?,`areaUnit` = ?,`startDate` = ?,`initialExpense` = ?,`createTime` = ?,`editTime` = ?,`syncTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Farm value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getCrop() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCrop());
        }
        stmt.bindDouble(4, value.getArea());
        if (value.getAreaUnit() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAreaUnit());
        }
        stmt.bindLong(6, value.getStartDate());
        stmt.bindLong(7, value.getInitialExpense());
        stmt.bindLong(8, value.getCreateTime());
        stmt.bindLong(9, value.getEditTime());
        stmt.bindLong(10, value.getSyncTime());
        // Placeholder 11 is the WHERE id. A null id binds NULL, and id = NULL is never true in
        // SQL, so such a farm updates no row.
        if (value.getId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getId());
        }
      }
    };
    // Clears the table; run by deleteAll().
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Farm";
        return _query;
      }
    };
  }

  // No WHERE or ORDER BY, so every farm comes back, in whatever order SQLite scans them.
  @Override
  public List<Farm> getAll() {
    final String _sql = "SELECT * FROM `Farm`";
    // Takes a pooled query object sized for zero arguments; the finally block returns it to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Throws unless the database allows main-thread queries, so callers must run this on a
    // background thread.
    __db.assertNotMainThread();
    // false means the cursor is not copied into memory first, and null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the mapping holds whatever the table's column order; a
      // missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCrop = CursorUtil.getColumnIndexOrThrow(_cursor, "crop");
      final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
      final int _cursorIndexOfAreaUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "areaUnit");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfInitialExpense = CursorUtil.getColumnIndexOrThrow(_cursor, "initialExpense");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfEditTime = CursorUtil.getColumnIndexOrThrow(_cursor, "editTime");
      final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncTime");
      // getCount sizes the list to the row count up front; an empty table yields an empty list,
      // not null.
      final List<Farm> _result = new ArrayList<Farm>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row once, the first
      // included.
      while (_cursor.moveToNext()) {
        final Farm _item;
        _item = new Farm();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpCrop;
        _tmpCrop = _cursor.getString(_cursorIndexOfCrop);
        _item.setCrop(_tmpCrop);
        final float _tmpArea;
        _tmpArea = _cursor.getFloat(_cursorIndexOfArea);
        _item.setArea(_tmpArea);
        final String _tmpAreaUnit;
        _tmpAreaUnit = _cursor.getString(_cursorIndexOfAreaUnit);
        _item.setAreaUnit(_tmpAreaUnit);
        final long _tmpStartDate;
        _tmpStartDate = _cursor.getLong(_cursorIndexOfStartDate);
        _item.setStartDate(_tmpStartDate);
        final long _tmpInitialExpense;
        _tmpInitialExpense = _cursor.getLong(_cursorIndexOfInitialExpense);
        _item.setInitialExpense(_tmpInitialExpense);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpEditTime;
        _tmpEditTime = _cursor.getLong(_cursorIndexOfEditTime);
        _item.setEditTime(_tmpEditTime);
        final long _tmpSyncTime;
        _tmpSyncTime = _cursor.getLong(_cursorIndexOfSyncTime);
        _item.setSyncTime(_tmpSyncTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both run even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the farm with that id, or null when none matches.
  @Override
  public Farm getById(final String id) {
    final String _sql = "SELECT * FROM Farm WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL; since id = NULL never matches, the result is then null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCrop = CursorUtil.getColumnIndexOrThrow(_cursor, "crop");
      final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
      final int _cursorIndexOfAreaUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "areaUnit");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfInitialExpense = CursorUtil.getColumnIndexOrThrow(_cursor, "initialExpense");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfEditTime = CursorUtil.getColumnIndexOrThrow(_cursor, "editTime");
      final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncTime");
      final Farm _result;
      // Only the first row is mapped; any further rows with the same id would be ignored.
      if (_cursor.moveToFirst()) {
        _result = new Farm();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpCrop;
        _tmpCrop = _cursor.getString(_cursorIndexOfCrop);
        _result.setCrop(_tmpCrop);
        final float _tmpArea;
        _tmpArea = _cursor.getFloat(_cursorIndexOfArea);
        _result.setArea(_tmpArea);
        final String _tmpAreaUnit;
        _tmpAreaUnit = _cursor.getString(_cursorIndexOfAreaUnit);
        _result.setAreaUnit(_tmpAreaUnit);
        final long _tmpStartDate;
        _tmpStartDate = _cursor.getLong(_cursorIndexOfStartDate);
        _result.setStartDate(_tmpStartDate);
        final long _tmpInitialExpense;
        _tmpInitialExpense = _cursor.getLong(_cursorIndexOfInitialExpense);
        _result.setInitialExpense(_tmpInitialExpense);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final long _tmpEditTime;
        _tmpEditTime = _cursor.getLong(_cursorIndexOfEditTime);
        _result.setEditTime(_tmpEditTime);
        final long _tmpSyncTime;
        _tmpSyncTime = _cursor.getLong(_cursorIndexOfSyncTime);
        _result.setSyncTime(_tmpSyncTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM Farm";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) without GROUP BY always returns one row, so the 0 branch is only a fallback; an
      // empty table gives one row holding 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Farm getLatest() {
    // LIMIT 1 after a descending id sort; an empty table leaves the cursor with no first row and
    // the method returns null.
    final String _sql = "SELECT * FROM Farm ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCrop = CursorUtil.getColumnIndexOrThrow(_cursor, "crop");
      final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
      final int _cursorIndexOfAreaUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "areaUnit");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfInitialExpense = CursorUtil.getColumnIndexOrThrow(_cursor, "initialExpense");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfEditTime = CursorUtil.getColumnIndexOrThrow(_cursor, "editTime");
      final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncTime");
      final Farm _result;
      if (_cursor.moveToFirst()) {
        _result = new Farm();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpCrop;
        _tmpCrop = _cursor.getString(_cursorIndexOfCrop);
        _result.setCrop(_tmpCrop);
        final float _tmpArea;
        _tmpArea = _cursor.getFloat(_cursorIndexOfArea);
        _result.setArea(_tmpArea);
        final String _tmpAreaUnit;
        _tmpAreaUnit = _cursor.getString(_cursorIndexOfAreaUnit);
        _result.setAreaUnit(_tmpAreaUnit);
        final long _tmpStartDate;
        _tmpStartDate = _cursor.getLong(_cursorIndexOfStartDate);
        _result.setStartDate(_tmpStartDate);
        final long _tmpInitialExpense;
        _tmpInitialExpense = _cursor.getLong(_cursorIndexOfInitialExpense);
        _result.setInitialExpense(_tmpInitialExpense);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final long _tmpEditTime;
        _tmpEditTime = _cursor.getLong(_cursorIndexOfEditTime);
        _result.setEditTime(_tmpEditTime);
        final long _tmpSyncTime;
        _tmpSyncTime = _cursor.getLong(_cursorIndexOfSyncTime);
        _result.setSyncTime(_tmpSyncTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final Farm farm) {
    __db.assertNotMainThread();
    // If the adapter throws, for example on an ABORT conflict, setTransactionSuccessful is skipped
    // and endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      // Binds the farm into the compiled INSERT OR ABORT and executes it.
      __insertionAdapterOfFarm.insert(farm);
      __db.setTransactionSuccessful();
    } finally {
      // Runs in every case and commits only when the success mark was set.
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Farm farm) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      // handle() runs the UPDATE for the farm's id; a farm with no stored row changes nothing and
      // raises no error.
      __updateAdapterOfFarm.handle(farm);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Selects farms whose createTime or editTime is strictly after syncTime. With syncTime 1000, a
  // farm edited at 1000 is left out and one edited at 1001 is included; the result has no ORDER
  // BY.
  @Override
  public List<Farm> getAllForSync(final long syncTime) {
    final String _sql = "SELECT * FROM Farm WHERE createTime > ? OR editTime > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // The same value fills both placeholders, one for each side of the OR.
    _statement.bindLong(1, syncTime);
    _statement.bindLong(2, syncTime);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCrop = CursorUtil.getColumnIndexOrThrow(_cursor, "crop");
      final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
      final int _cursorIndexOfAreaUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "areaUnit");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfInitialExpense = CursorUtil.getColumnIndexOrThrow(_cursor, "initialExpense");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfEditTime = CursorUtil.getColumnIndexOrThrow(_cursor, "editTime");
      final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncTime");
      final List<Farm> _result = new ArrayList<Farm>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Each row becomes a fresh Farm filled with the same columns as getAll.
        final Farm _item = new Farm();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setCrop(_cursor.getString(_cursorIndexOfCrop));
        _item.setArea(_cursor.getFloat(_cursorIndexOfArea));
        _item.setAreaUnit(_cursor.getString(_cursorIndexOfAreaUnit));
        _item.setStartDate(_cursor.getLong(_cursorIndexOfStartDate));
        _item.setInitialExpense(_cursor.getLong(_cursorIndexOfInitialExpense));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setEditTime(_cursor.getLong(_cursorIndexOfEditTime));
        _item.setSyncTime(_cursor.getLong(_cursorIndexOfSyncTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Unlike the one-shot reads, the query is bound here but neither run nor released, because the
  // LiveData runs it through the callable each time the Farm table changes.
  @Override
  public LiveData<Farm> getLiveById(final String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Farm WHERE id = ?", 1);
    // A null id binds NULL, so the LiveData holds null rather than a farm.
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    // The callable owns the statement and releases it when collected.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Farm"}, false, new FarmQueryCallable(this, _statement));
  }

  @Override
  public void deleteAll() {
    __db.assertNotMainThread();
    // The shared DELETE is acquired before the transaction opens and released after
    // endTransaction, so the compiled statement returns for reuse even if executeUpdateDelete
    // throws; a throw also rolls the delete back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row in one statement; the count removed is not returned.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
