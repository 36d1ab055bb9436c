/*
 * Implements the FarmExpense queries over Room. One-shot list reads bind their text arguments with
 * bindStrings and hand the query to queryExpenses, which maps every FarmExpense column and
 * releases the query; the sums and date lists read column 0 directly. Live reads bind the same way
 * but give the query to a callable that the invalidation tracker reruns whenever FarmExpense
 * changes, so those queries are not released here. Inserts, updates and the full delete each run
 * in a transaction that rolls back if the statement throws.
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

import com.caltalio.krishidiary.data.entity.FarmExpense;
import com.caltalio.krishidiary.data.entity.FarmExpenseExt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FarmExpenseDaoImpl implements FarmExpenseDao {
  // The database behind every query; ExpenseIntQueryCallable reads it through its dao reference.
  public final RoomDatabase __db;

  // Reused by insert(); binds all eleven columns, the deleted flag included.
  public final EntityInsertionAdapter<FarmExpense> __insertionAdapterOfFarmExpense;

  // Reused by update(); matches on the expense's id and rewrites all eleven columns.
  public final EntityDeletionOrUpdateAdapter<FarmExpense> __updateAdapterOfFarmExpense;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FarmExpenseDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Builds the adapters and the shared DELETE against the given database; no SQL runs until a
    // method first uses one.
    this.__insertionAdapterOfFarmExpense = new EntityInsertionAdapter<FarmExpense>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `FarmExpense` (`id`,`farmid`,`date`,`type`,`description`,`amount`,`effectiveAmount`,`createTime`,`editTime`,`syncTime`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholders 1 to 11 follow the column list; the five text fields bind NULL when absent,
      // while amounts, times and the deleted flag are bound directly.
      @Override
      public void bind(SupportSQLiteStatement stmt, FarmExpense value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getFarmid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFarmid());
        }
        if (value.getDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDate());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        // amount and effectiveAmount are separate stored columns; nothing here derives one from
        // the other.
        stmt.bindLong(6, value.getAmount());
        stmt.bindLong(7, value.getEffectiveAmount());
        stmt.bindLong(8, value.getCreateTime());
        stmt.bindLong(9, value.getEditTime());
        stmt.bindLong(10, value.getSyncTime());
        // The deleted flag is stored as a number; reads that filter on deleted = 0 skip any row
        // where it is nonzero.
        stmt.bindLong(11, value.getDeleted());
      }
    };
    // allocated but never stored
    new AtomicBoolean(false);
    // Binds the same eleven values as the insert adapter, plus the id again for the WHERE clause.
    this.__updateAdapterOfFarmExpense = new EntityDeletionOrUpdateAdapter<FarmExpense>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `FarmExpense` SET `id` = ?,`farmid` = ?,`date` = ?,`type` = ?,`description` = ?,`amount` = ?,`effectiveAmount` = ?,`createTime` = ?,`editTime` = ?,`syncTime` = ?,`deleted` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FarmExpense value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getFarmid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFarmid());
        }
        if (value.getDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDate());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        stmt.bindLong(6, value.getAmount());
        stmt.bindLong(7, value.getEffectiveAmount());
        stmt.bindLong(8, value.getCreateTime());
        stmt.bindLong(9, value.getEditTime());
        stmt.bindLong(10, value.getSyncTime());
        stmt.bindLong(11, value.getDeleted());
        // Placeholder 12 is the WHERE id; a null id binds NULL, which matches no row, so nothing
        // is updated.
        if (value.getId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getId());
        }
      }
    };
    // Clears the whole table; run by deleteAll().
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM `FarmExpense`";
        return _query;
      }
    };
  }

  @Override
  public List<FarmExpenseExt> getAllExpenseExts() {
    final String _sql = "SELECT a.*, b.name, b.crop, b.area, b.areaUnit, b.startDate, b.initialExpense  FROM `FarmExpense` a LEFT JOIN `Farm` b ON a.farmid = b.id WHERE a.deleted = 0 ORDER BY a.farmid, a.date";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looked up by name, so the a.* expansion order does not matter; FarmExpense has no name
      // column to clash with b.name.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFarmid = CursorUtil.getColumnIndexOrThrow(_cursor, "farmid");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfEffectiveAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "effectiveAmount");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfEditTime = CursorUtil.getColumnIndexOrThrow(_cursor, "editTime");
      final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncTime");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      // The farm columns follow the expense columns; for an expense with no matching farm they
      // hold NULL.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCrop = CursorUtil.getColumnIndexOrThrow(_cursor, "crop");
      final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
      final int _cursorIndexOfAreaUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "areaUnit");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfInitialExpense = CursorUtil.getColumnIndexOrThrow(_cursor, "initialExpense");
      // Sized to the row count; no matching rows give an empty list.
      final List<FarmExpenseExt> _result = new ArrayList<FarmExpenseExt>(_cursor.getCount());
      // Each row yields one FarmExpenseExt carrying both the expense fields and the joined farm
      // fields.
      while (_cursor.moveToNext()) {
        final FarmExpenseExt _item;
        _item = new FarmExpenseExt();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpFarmid;
        _tmpFarmid = _cursor.getString(_cursorIndexOfFarmid);
        _item.setFarmid(_tmpFarmid);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final int _tmpAmount;
        _tmpAmount = _cursor.getInt(_cursorIndexOfAmount);
        _item.setAmount(_tmpAmount);
        final int _tmpEffectiveAmount;
        _tmpEffectiveAmount = _cursor.getInt(_cursorIndexOfEffectiveAmount);
        _item.setEffectiveAmount(_tmpEffectiveAmount);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpEditTime;
        _tmpEditTime = _cursor.getLong(_cursorIndexOfEditTime);
        _item.setEditTime(_tmpEditTime);
        final long _tmpSyncTime;
        _tmpSyncTime = _cursor.getLong(_cursorIndexOfSyncTime);
        _item.setSyncTime(_tmpSyncTime);
        final int _tmpDeleted;
        _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
        _item.setDeleted(_tmpDeleted);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpCrop;
        _tmpCrop = _cursor.getString(_cursorIndexOfCrop);
        _item.setCrop(_tmpCrop);
        final float _tmpArea;
        // For an expense with no matching farm these columns are NULL; what getFloat and getLong
        // then return is up to the cursor implementation.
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
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int sumAmount(final String farmid, final String type) {
    final String _sql = "SELECT SUM(amount) FROM `FarmExpense` WHERE farmid = ? AND type = ? AND deleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Arguments bind in placeholder order, farmid at 1 and type at 2; a null in either binds NULL
    // and matches no row.
    if (farmid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, farmid);
    }
    _argIndex = 2;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate without GROUP BY always returns one row, so the 0 branch is a fallback; with
      // no matching expenses that row holds a NULL sum.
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
  public List<String> getDatesByFarm(final String farmid) {
    // DISTINCT keeps one entry per date; ordering is by the stored text, descending.
    final String _sql = "SELECT DISTINCT(date) FROM `FarmExpense` WHERE farmid = ? AND deleted = 0 ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (farmid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, farmid);
    }
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // Column 0 is the only selected column, the date text.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getDatesByFarmAndType(final String farmid, final String type) {
    // Same as getDatesByFarm but limited to one type; farmid binds to placeholder 1 and type to 2.
    final String _sql = "SELECT DISTINCT(date) FROM `FarmExpense` WHERE farmid = ? AND type = ? AND deleted = 0 ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (farmid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, farmid);
    }
    _argIndex = 2;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int sumEffectiveAmount(final String farmid) {
    // Sums effectiveAmount over every type of the farm.
    final String _sql = "SELECT SUM(effectiveAmount) FROM `FarmExpense` WHERE farmid = ? AND deleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (farmid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, farmid);
    }
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // As in sumAmount, the aggregate row is always present; no non-deleted expenses make its
      // value NULL.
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
  public void insert(final FarmExpense farmExpense) {
    __db.assertNotMainThread();
    // The adapter's INSERT OR ABORT runs inside a transaction, so a conflict throws, skips
    // setTransactionSuccessful and leaves the table unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFarmExpense.insert(farmExpense);
      // Marks success only after the adapter returns, so any exception rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final FarmExpense farmExpense) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      // handle() updates the row matching the expense's id; an expense with no stored row changes
      // nothing and raises no error.
      __updateAdapterOfFarmExpense.handle(farmExpense);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FarmExpense> getAllForSync(final long syncTime) {
    // Both placeholders get the same syncTime, so with syncTime 1000 a row edited at 1000 is
    // excluded and one edited at 1001 comes back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `FarmExpense` WHERE createTime > ? OR editTime > ?", 2);
    _statement.bindLong(1, syncTime);
    _statement.bindLong(2, syncTime);
    return queryExpenses(_statement);
  }

  @Override
  public FarmExpense getById(final String id) {
    // The id lookup goes through the list mapper; bindStrings fills placeholder 1 and
    // queryExpenses releases the query.
    final List<FarmExpense> _rows = queryExpenses(bindStrings(RoomSQLiteQuery.acquire("SELECT * FROM `FarmExpense` WHERE id = ?", 1), id));
    // No row gives null; if several rows shared the id, the first one the cursor yields would be
    // returned.
    return _rows.isEmpty() ? null : _rows.get(0);
  }

  @Override
  public List<FarmExpense> getExpensesForFarm(final String farmid) {
    // acquire's argument count must equal the number of strings passed, since bindStrings binds
    // exactly one placeholder per argument.
    return queryExpenses(bindStrings(RoomSQLiteQuery.acquire("SELECT * FROM `FarmExpense` WHERE farmid = ? AND deleted = 0 ORDER BY date DESC, createTime", 1), farmid));
  }

  @Override
  public List<FarmExpense> getExpensesForFarmForType(final String farmid, final String type) {
    // farmid fills placeholder 1 and type placeholder 2, in the order the SQL names them.
    return queryExpenses(bindStrings(RoomSQLiteQuery.acquire("SELECT * FROM `FarmExpense` WHERE farmid = ? AND type = ? AND deleted = 0 ORDER BY date DESC, createTime", 2), farmid, type));
  }

  // Each LiveData re-runs its callable whenever FarmExpense changes; the callable owns the
  // statement and releases it when collected.
  @Override
  public LiveData<List<FarmExpense>> getExpensesLiveForFarm(final String farmid) {
    // farmid is bound once here, so watching another farm needs a new LiveData.
    final RoomSQLiteQuery _statement = bindStrings(RoomSQLiteQuery.acquire("SELECT * FROM `FarmExpense` WHERE farmid = ? AND deleted = 0 ORDER BY date DESC, createTime", 1), farmid);
    // false means reruns are not wrapped in a transaction; the table array names what invalidates
    // the LiveData.
    return __db.getInvalidationTracker().createLiveData(new String[]{"FarmExpense"}, false, new FarmExpenseListQuery(this, _statement));
  }

  @Override
  public LiveData<List<FarmExpense>> getExpensesLiveForFarmForType(final String farmid, final String type) {
    // Both farmid and type are fixed once bound; showing another type means asking for a new
    // LiveData.
    final RoomSQLiteQuery _statement = bindStrings(RoomSQLiteQuery.acquire("SELECT * FROM `FarmExpense` WHERE farmid = ? AND type = ? AND deleted = 0 ORDER BY date DESC, createTime", 2), farmid, type);
    return __db.getInvalidationTracker().createLiveData(new String[]{"FarmExpense"}, false, new FarmExpenseListQuery2(this, _statement));
  }

  @Override
  public LiveData<List<FarmExpense>> getExpensesLiveForFarmForDate(final String farmid, final String date) {
    final RoomSQLiteQuery _statement = bindStrings(RoomSQLiteQuery.acquire("SELECT * FROM `FarmExpense` WHERE farmid = ? AND date = ? AND deleted = 0 ORDER BY createTime", 2), farmid, date);
    // Orders by createTime only, since every returned row shares the date.
    return __db.getInvalidationTracker().createLiveData(new String[]{"FarmExpense"}, false, new FarmExpenseListQuery3(this, _statement));
  }

  @Override
  public LiveData<Integer> getEffectiveAmountLiveForFarm(final String farmid) {
    // Sums effectiveAmount of the farm's non-deleted expenses each time FarmExpense changes.
    final RoomSQLiteQuery _statement = bindStrings(RoomSQLiteQuery.acquire("SELECT SUM(effectiveAmount) FROM `FarmExpense` WHERE farmid = ? AND deleted = 0", 1), farmid);
    return __db.getInvalidationTracker().createLiveData(new String[]{"FarmExpense"}, false, new FirstColumnIntegerQuery(this, _statement));
  }

  @Override
  public LiveData<Integer> getEffectiveAmountLiveForFarmForDate(final String farmid, final String date) {
    final RoomSQLiteQuery _statement = bindStrings(RoomSQLiteQuery.acquire("SELECT SUM(effectiveAmount) FROM `FarmExpense` WHERE farmid = ? AND date = ? AND deleted = 0", 2), farmid, date);
    // ExpenseIntQueryCallable reads column 0 of the first row on each rerun.
    return __db.getInvalidationTracker().createLiveData(new String[]{"FarmExpense"}, false, new ExpenseIntQueryCallable(this, _statement));
  }

  @Override
  public void deleteAll() {
    __db.assertNotMainThread();
    // Acquired before the transaction and released after endTransaction, so the compiled DELETE is
    // returned for reuse even if it throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Deletes every row, flagged or not, in one statement.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // Runs even after a throw, rolling back unless success was marked.
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Binds the texts to placeholders 1..n; a null text binds NULL, which matches no row.
  private static RoomSQLiteQuery bindStrings(final RoomSQLiteQuery _statement, final String... args) {
    // Argument i goes to placeholder i + 1, since SQLite placeholders start at 1: for (farmid,
    // type), farmid binds to 1 and type to 2.
    for (int _i = 0; _i < args.length; _i++) {
      if (args[_i] == null) {
        _statement.bindNull(_i + 1);
      } else {
        _statement.bindString(_i + 1, args[_i]);
      }
    }
    // Returns the same query so calls can nest inside queryExpenses or createLiveData arguments.
    return _statement;
  }

  // Runs a SELECT * FROM FarmExpense query once and releases the statement.
  private List<FarmExpense> queryExpenses(final RoomSQLiteQuery _statement) {
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every FarmExpense column is looked up by name, so the SQL must select all of them, as
      // SELECT * does; a missing one throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFarmid = CursorUtil.getColumnIndexOrThrow(_cursor, "farmid");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfEffectiveAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "effectiveAmount");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfEditTime = CursorUtil.getColumnIndexOrThrow(_cursor, "editTime");
      final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "syncTime");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      // Sized to the row count; no matches give an empty list.
      final List<FarmExpense> _result = new ArrayList<FarmExpense>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // A fresh object per row, filled by setters from each named column.
        final FarmExpense _item = new FarmExpense();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setFarmid(_cursor.getString(_cursorIndexOfFarmid));
        _item.setDate(_cursor.getString(_cursorIndexOfDate));
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _item.setAmount(_cursor.getInt(_cursorIndexOfAmount));
        _item.setEffectiveAmount(_cursor.getInt(_cursorIndexOfEffectiveAmount));
        // The three times are read as long, matching bindLong on write.
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setEditTime(_cursor.getLong(_cursorIndexOfEditTime));
        _item.setSyncTime(_cursor.getLong(_cursorIndexOfSyncTime));
        // The deleted flag is copied too, so getAllForSync and getById return flagged rows with
        // their flag set.
        _item.setDeleted(_cursor.getInt(_cursorIndexOfDeleted));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor closes before the query goes back to the pool, even when mapping throws.
      _cursor.close();
      // Because the query is released here, live queries cannot route through this method; their
      // callables keep the query for reruns.
      _statement.release();
    }
  }
}
