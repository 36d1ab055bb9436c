/*
 * Concrete Room database behind DiaryDatabase: it creates, opens, checks and clears the four
 * tables, and lazily builds one DAO object of each kind. createOpenHelper wraps a RoomOpenHelper
 * delegate for schema version 7 in the SQLite open helper made by the configuration's factory.
 * That delegate creates every table on a fresh file and turns on foreign keys at each open. It
 * also compares each live table with the expected layout when the file is created or migrated.
 * createInvalidationTracker names the same four tables, so observers hear when they change, and
 * each DAO receives this database in its constructor.
 */
package com.caltalio.krishidiary.data;

import android.content.Context;

import app.data.dao.FarmDao;
import app.data.dao.FarmDaoImpl;
import app.data.dao.FarmExpenseDao;
import app.data.dao.FarmExpenseDaoImpl;
import app.data.dao.FarmWorkDao;
import app.data.dao.FarmWorkDaoImpl;
import app.data.dao.SessionInfoDao;
import app.data.dao.SessionInfoDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class DiaryDatabase_Impl extends DiaryDatabase {

    /**
     * Each DAO field starts null and is set once by its getter; volatile lets the getter's
     * unlocked first read see an object that another thread stored under the lock.
     */
    public volatile FarmDao farmDao;

    public volatile FarmExpenseDao farmExpenseDao;

    public volatile FarmWorkDao farmWorkDao;

    public volatile SessionInfoDao sessionInfoDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 7 must equal the version the migrations in DiaryDatabase end at; an older file
        // is upgraded through them before its schema is checked.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // A new install gets the newest layout directly and never runs the migrations, so
                // any column change here must also be made in a new migration and in
                // onValidateSchema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Farm` (`id` TEXT NOT NULL, `name` TEXT, `crop` TEXT, `area` REAL NOT NULL, `areaUnit` TEXT NOT NULL DEFAULT 'Acre', `startDate` INTEGER NOT NULL, `initialExpense` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `editTime` INTEGER NOT NULL, `syncTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Each expense row points at a farm through farmid, and deleting a farm removes
                // its expenses through ON DELETE CASCADE, which acts only while foreign keys are
                // on (see onOpen).
                _db.execSQL("CREATE TABLE IF NOT EXISTS `FarmExpense` (`id` TEXT NOT NULL, `farmid` TEXT, `date` TEXT, `type` TEXT, `description` TEXT, `amount` INTEGER NOT NULL, `effectiveAmount` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `editTime` INTEGER NOT NULL, `syncTime` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`farmid`) REFERENCES `Farm`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // The indexes on farmid and date also appear in the expected index set for this
                // table, so they are part of the schema check.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_FarmExpense_farmid` ON `FarmExpense` (`farmid`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_FarmExpense_date` ON `FarmExpense` (`date`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `FarmWork` (`id` TEXT NOT NULL, `farmid` TEXT, `date` TEXT, `type` TEXT, `description` TEXT, `createTime` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`farmid`) REFERENCES `Farm`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_FarmWork_farmid` ON `FarmWork` (`farmid`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_FarmWork_date` ON `FarmWork` (`date`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `SessionInfo` (`id` INTEGER NOT NULL, `sessionStartTime` INTEGER NOT NULL, `sessionEndTime` INTEGER NOT NULL, `sessionDuration` INTEGER NOT NULL, `farmCount` INTEGER NOT NULL, `entryCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // room_master_table keeps a single row with id 42 that stores the identity hash;
                // RoomOpenHelper reads it back on later opens and compares it with the first hash
                // passed to it below.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '49d81ba4965b4b63bff9f4c907753771')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Removes all four tables, so that createAllTables can rebuild them from nothing.
                _db.execSQL("DROP TABLE IF EXISTS `Farm`");
                _db.execSQL("DROP TABLE IF EXISTS `FarmExpense`");
                _db.execSQL("DROP TABLE IF EXISTS `FarmWork`");
                _db.execSQL("DROP TABLE IF EXISTS `SessionInfo`");
                // This loop only checks that each registered callback is present; it calls no
                // method on any of them.
                if (DiaryDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = DiaryDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        Objects.requireNonNull(DiaryDatabase_Impl.this.mCallbacks.get(_i));
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (DiaryDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = DiaryDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        Objects.requireNonNull(DiaryDatabase_Impl.this.mCallbacks.get(_i));
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open handle is stored on the database object first, so the invalidation
                // tracker and the callbacks below work against this connection.
                DiaryDatabase_Impl.this.mDatabase = _db;
                // SQLite leaves foreign keys off on every new connection, so they are switched on
                // at each open; without this, deleting a farm would not cascade to FarmExpense and
                // FarmWork.
                _db.execSQL("PRAGMA foreign_keys = ON");
                // Sets up change tracking on this connection for the tables named in
                // createInvalidationTracker.
                DiaryDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (DiaryDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = DiaryDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        DiaryDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Runs before the schema check in onValidateSchema.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // For each table in turn, the expected layout is built column by column and then
                // compared with the live layout from TableInfo.read. A mismatch returns a failed
                // result that carries both layouts, and success is returned only after all four
                // tables match.
                final HashMap<String, TableInfo.Column> _columnsFarm = new HashMap<String, TableInfo.Column>(10);
                // The Column arguments are the name, SQL type, NOT NULL, position in the primary
                // key (0 when the column is not part of it), default value as SQL text, and the
                // source of the column.
                _columnsFarm.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnsFarm.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsFarm.put("crop", new TableInfo.Column("crop", "TEXT", false, 0, null, 1));
                _columnsFarm.put("area", new TableInfo.Column("area", "REAL", true, 0, null, 1));
                // areaUnit is the only column given a default, which matches DEFAULT 'Acre' in
                // both createAllTables and the 4→5 migration.
                _columnsFarm.put("areaUnit", new TableInfo.Column("areaUnit", "TEXT", true, 0, "'Acre'", 1));
                _columnsFarm.put("startDate", new TableInfo.Column("startDate", "INTEGER", true, 0, null, 1));
                _columnsFarm.put("initialExpense", new TableInfo.Column("initialExpense", "INTEGER", true, 0, null, 1));
                _columnsFarm.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                _columnsFarm.put("editTime", new TableInfo.Column("editTime", "INTEGER", true, 0, null, 1));
                _columnsFarm.put("syncTime", new TableInfo.Column("syncTime", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFarm = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFarm = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFarm = new TableInfo("Farm", _columnsFarm, _foreignKeysFarm, _indicesFarm);
                final TableInfo _existingFarm = TableInfo.read(_db, "Farm");
                // Checking stops at the first table that differs, so the failure message names
                // only that table.
                if (!_infoFarm.equals(_existingFarm)) {
                    return new RoomOpenHelper.ValidationResult(false, "Farm(com.caltalio.krishidiary.data.entity.Farm).\n"
                            + " Expected:\n" + _infoFarm + "\n"
                            + " Found:\n" + _existingFarm);
                }
                final HashMap<String, TableInfo.Column> _columnsFarmExpense = new HashMap<String, TableInfo.Column>(11);
                _columnsFarmExpense.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnsFarmExpense.put("farmid", new TableInfo.Column("farmid", "TEXT", false, 0, null, 1));
                _columnsFarmExpense.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, 1));
                _columnsFarmExpense.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
                _columnsFarmExpense.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                _columnsFarmExpense.put("amount", new TableInfo.Column("amount", "INTEGER", true, 0, null, 1));
                _columnsFarmExpense.put("effectiveAmount", new TableInfo.Column("effectiveAmount", "INTEGER", true, 0, null, 1));
                _columnsFarmExpense.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                _columnsFarmExpense.put("editTime", new TableInfo.Column("editTime", "INTEGER", true, 0, null, 1));
                _columnsFarmExpense.put("syncTime", new TableInfo.Column("syncTime", "INTEGER", true, 0, null, 1));
                _columnsFarmExpense.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFarmExpense = new HashSet<TableInfo.ForeignKey>(1);
                // The arguments are the parent table, the on-delete action, the on-update action,
                // the child columns and the parent columns; they must match the FOREIGN KEY clause
                // in createAllTables.
                _foreignKeysFarmExpense.add(new TableInfo.ForeignKey("Farm", "CASCADE", "NO ACTION",Arrays.asList("farmid"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesFarmExpense = new HashSet<TableInfo.Index>(2);
                _indicesFarmExpense.add(new TableInfo.Index("index_FarmExpense_farmid", false, Arrays.asList("farmid")));
                _indicesFarmExpense.add(new TableInfo.Index("index_FarmExpense_date", false, Arrays.asList("date")));
                final TableInfo _infoFarmExpense = new TableInfo("FarmExpense", _columnsFarmExpense, _foreignKeysFarmExpense, _indicesFarmExpense);
                final TableInfo _existingFarmExpense = TableInfo.read(_db, "FarmExpense");
                if (!_infoFarmExpense.equals(_existingFarmExpense)) {
                    return new RoomOpenHelper.ValidationResult(false, "FarmExpense(com.caltalio.krishidiary.data.entity.FarmExpense).\n"
                            + " Expected:\n" + _infoFarmExpense + "\n"
                            + " Found:\n" + _existingFarmExpense);
                }
                final HashMap<String, TableInfo.Column> _columnsFarmWork = new HashMap<String, TableInfo.Column>(6);
                _columnsFarmWork.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnsFarmWork.put("farmid", new TableInfo.Column("farmid", "TEXT", false, 0, null, 1));
                _columnsFarmWork.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, 1));
                _columnsFarmWork.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
                _columnsFarmWork.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                _columnsFarmWork.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFarmWork = new HashSet<TableInfo.ForeignKey>(1);
                _foreignKeysFarmWork.add(new TableInfo.ForeignKey("Farm", "CASCADE", "NO ACTION", Arrays.asList("farmid"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesFarmWork = new HashSet<TableInfo.Index>(2);
                _indicesFarmWork.add(new TableInfo.Index("index_FarmWork_farmid", false, Arrays.asList("farmid")));
                _indicesFarmWork.add(new TableInfo.Index("index_FarmWork_date", false, Arrays.asList("date")));
                final TableInfo _infoFarmWork = new TableInfo("FarmWork", _columnsFarmWork, _foreignKeysFarmWork, _indicesFarmWork);
                final TableInfo _existingFarmWork = TableInfo.read(_db, "FarmWork");
                if (!_infoFarmWork.equals(_existingFarmWork)) {
                    return new RoomOpenHelper.ValidationResult(false, "FarmWork(com.caltalio.krishidiary.data.entity.FarmWork).\n"
                            + " Expected:\n" + _infoFarmWork + "\n"
                            + " Found:\n" + _existingFarmWork);
                }
                final HashMap<String, TableInfo.Column> _columnsSessionInfo = new HashMap<String, TableInfo.Column>(6);
                // SessionInfo's key is an INTEGER id, unlike the TEXT ids of the other three
                // tables.
                _columnsSessionInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsSessionInfo.put("sessionStartTime", new TableInfo.Column("sessionStartTime", "INTEGER", true, 0, null, 1));
                _columnsSessionInfo.put("sessionEndTime", new TableInfo.Column("sessionEndTime", "INTEGER", true, 0, null, 1));
                _columnsSessionInfo.put("sessionDuration", new TableInfo.Column("sessionDuration", "INTEGER", true, 0, null, 1));
                _columnsSessionInfo.put("farmCount", new TableInfo.Column("farmCount", "INTEGER", true, 0, null, 1));
                _columnsSessionInfo.put("entryCount", new TableInfo.Column("entryCount", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSessionInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSessionInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSessionInfo = new TableInfo("SessionInfo", _columnsSessionInfo, _foreignKeysSessionInfo, _indicesSessionInfo);
                final TableInfo _existingSessionInfo = TableInfo.read(_db, "SessionInfo");
                if (!_infoSessionInfo.equals(_existingSessionInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "SessionInfo(com.caltalio.krishidiary.data.entity.SessionInfo).\n"
                            + " Expected:\n" + _infoSessionInfo + "\n"
                            + " Found:\n" + _existingSessionInfo);
                }
                // Reached only after all four tables have matched.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "49d81ba4965b4b63bff9f4c907753771", "76718220dfdd3212332597e29bece95b");
        // Building the SQLite configuration needs a context; without one, opening fails here with
        // IllegalArgumentException.
        final Context _context = configuration.context;
        final String _name = configuration.name;
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
        // The configuration's factory decides which SQLite open helper is used, and the callback
        // built above is attached to it, so the delegate's methods run when the file is opened.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps are empty and only the four
        // real tables are tracked.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Farm","FarmExpense","FarmWork","SessionInfo");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All four deletes run in one transaction, so either every table is emptied or none
            // is.
            super.beginTransaction();
            // Foreign keys are checked at commit, so the order of the deletes does not matter.
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            _db.execSQL("DELETE FROM `Farm`");
            _db.execSQL("DELETE FROM `FarmExpense`");
            _db.execSQL("DELETE FROM `FarmWork`");
            _db.execSQL("DELETE FROM `SessionInfo`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs in finally, after the transaction has ended whether it committed or not. A
            // full WAL checkpoint writes pending pages back to the main file. VACUUM then compacts
            // the file, but only when no outer transaction is still open, since SQLite does not
            // allow VACUUM inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public FarmDao farmDao() {
        // Double-checked creation: the unlocked read returns an existing DAO quickly, and the
        // second check under the lock stops two threads that both saw null from creating two
        // objects.
        if (farmDao != null) {
            return farmDao;
        } else {
            synchronized(this) {
                if(farmDao == null) {
                    farmDao = new FarmDaoImpl(this);
                }
                return farmDao;
            }
        }
    }

    @Override
    public FarmExpenseDao farmExpenseDao() {
        // Same double-checked creation as farmDao, so at most one FarmExpenseDaoImpl exists per
        // database object.
        if (farmExpenseDao != null) {
            return farmExpenseDao;
        } else {
            synchronized(this) {
                if(farmExpenseDao == null) {
                    farmExpenseDao = new FarmExpenseDaoImpl(this);
                }
                return farmExpenseDao;
            }
        }
    }

    @Override
    public FarmWorkDao farmWorkDao() {
        if (farmWorkDao != null) {
            return farmWorkDao;
        } else {
            synchronized(this) {
                if(farmWorkDao == null) {
                    farmWorkDao = new FarmWorkDaoImpl(this);
                }
                return farmWorkDao;
            }
        }
    }

    @Override
    public SessionInfoDao sessionInfoDao() {
        if (sessionInfoDao != null) {
            return sessionInfoDao;
        } else {
            synchronized(this) {
                if(sessionInfoDao == null) {
                    // Built the same way as the other DAOs, with this database passed to the
                    // constructor.
                    sessionInfoDao = new SessionInfoDaoImpl(this);
                }
                return sessionInfoDao;
            }
        }
    }
}
