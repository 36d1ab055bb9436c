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

import d.u.g_2;
import d.u.i_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Room-generated implementation of DiaryDatabase for schema version 7; its table definitions have
 * to stay in line with the migrations in DiaryDatabase.
 */
public final class DiaryDatabase_Impl extends DiaryDatabase {

    public volatile FarmDao farmDao;

    public volatile FarmExpenseDao farmExpenseDao;

    public volatile FarmWorkDao farmWorkDao;

    public volatile SessionInfoDao sessionInfoDao;

    @Override
    public d.w.a.c_2 f(d.u.a configuration) {
        // 7 is the schema version, and it must match the last migration target in DiaryDatabase.
        final i_2 _openCallback = new i_2(configuration, new i_2.a(7) {
            @Override
            public void a(d.w.a.b_2 _db) {
                ((d.w.a.f.a) _db).f.execSQL("CREATE TABLE IF NOT EXISTS `Farm` (`id` TEXT NOT NULL, `name` TEXT, `crop` TEXT, `area` REAL NOT NULL, `areaUnit` TEXT NOT NULL DEFAULT 'Acre', `startDate` INTEGER NOT NULL, `initialExpense` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `editTime` INTEGER NOT NULL, `syncTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                ((d.w.a.f.a) _db).f.execSQL("CREATE TABLE IF NOT EXISTS `FarmExpense` (`id` TEXT NOT NULL, `farmid` TEXT, `date` TEXT, `type` TEXT, `description` TEXT, `amount` INTEGER NOT NULL, `effectiveAmount` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `editTime` INTEGER NOT NULL, `syncTime` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`farmid`) REFERENCES `Farm`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                ((d.w.a.f.a) _db).f.execSQL("CREATE INDEX IF NOT EXISTS `index_FarmExpense_farmid` ON `FarmExpense` (`farmid`)");
                ((d.w.a.f.a) _db).f.execSQL("CREATE INDEX IF NOT EXISTS `index_FarmExpense_date` ON `FarmExpense` (`date`)");
                ((d.w.a.f.a) _db).f.execSQL("CREATE TABLE IF NOT EXISTS `FarmWork` (`id` TEXT NOT NULL, `farmid` TEXT, `date` TEXT, `type` TEXT, `description` TEXT, `createTime` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`farmid`) REFERENCES `Farm`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                ((d.w.a.f.a) _db).f.execSQL("CREATE INDEX IF NOT EXISTS `index_FarmWork_farmid` ON `FarmWork` (`farmid`)");
                ((d.w.a.f.a) _db).f.execSQL("CREATE INDEX IF NOT EXISTS `index_FarmWork_date` ON `FarmWork` (`date`)");
                ((d.w.a.f.a) _db).f.execSQL("CREATE TABLE IF NOT EXISTS `SessionInfo` (`id` INTEGER NOT NULL, `sessionStartTime` INTEGER NOT NULL, `sessionEndTime` INTEGER NOT NULL, `sessionDuration` INTEGER NOT NULL, `farmCount` INTEGER NOT NULL, `entryCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                ((d.w.a.f.a) _db).f.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                ((d.w.a.f.a) _db).f.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '49d81ba4965b4b63bff9f4c907753771')");
            }

            // Drops every table, so all stored data is lost.
            @Override
            public void b(d.w.a.b_2 _db) {
                ((d.w.a.f.a) _db).f.execSQL("DROP TABLE IF EXISTS `Farm`");
                ((d.w.a.f.a) _db).f.execSQL("DROP TABLE IF EXISTS `FarmExpense`");
                ((d.w.a.f.a) _db).f.execSQL("DROP TABLE IF EXISTS `FarmWork`");
                ((d.w.a.f.a) _db).f.execSQL("DROP TABLE IF EXISTS `SessionInfo`");
                if (DiaryDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = DiaryDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        // Only checks that each registered callback is non-null; no callback
                        // method is called here.
                        Objects.requireNonNull(DiaryDatabase_Impl.this.h.get(_i));
                    }
                }
            }

            @Override
            public void c(d.w.a.b_2 _db) {
                if (DiaryDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = DiaryDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        Objects.requireNonNull(DiaryDatabase_Impl.this.h.get(_i));
                    }
                }
            }

            @Override
            public void d(d.w.a.b_2 _db) {
                // The database reference is kept before the callbacks below use it.
                DiaryDatabase_Impl.this.a_4 = _db;
                ((d.w.a.f.a) _db).f.execSQL("PRAGMA foreign_keys = ON");
                DiaryDatabase_Impl.this.i(_db);
                if (DiaryDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = DiaryDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        DiaryDatabase_Impl.this.h.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void e(d.w.a.b_2 _db) {
            }

            @Override
            public void f(d.w.a.b_2 _db) {
                // Runs before the schema check in g.
                d.u.p.b_2.a(_db);
            }

            // Compares each table's columns, foreign keys and indices with what is on disk and
            // returns false with an Expected/Found message at the first table that differs. A
            // migrated database must end up with the same columns, so a migration that adds a
            // column differently from the CREATE statement above fails here.
            @Override
            public i_2.b_2 g(d.w.a.b_2 _db) {
                final HashMap<String, d.u.p.c_2.a> _columnsFarm = new HashMap<String, d.u.p.c_2.a>(10);
                _columnsFarm.put("id", new d.u.p.c_2.a("id", "TEXT", true, 1, null, 1));
                _columnsFarm.put("name", new d.u.p.c_2.a("name", "TEXT", false, 0, null, 1));
                _columnsFarm.put("crop", new d.u.p.c_2.a("crop", "TEXT", false, 0, null, 1));
                _columnsFarm.put("area", new d.u.p.c_2.a("area", "REAL", true, 0, null, 1));
                // The 'Acre' default is part of the expected schema; MIGRATION_4_5 adds this
                // column with the same default, so the check passes after an upgrade.
                _columnsFarm.put("areaUnit", new d.u.p.c_2.a("areaUnit", "TEXT", true, 0, "'Acre'", 1));
                _columnsFarm.put("startDate", new d.u.p.c_2.a("startDate", "INTEGER", true, 0, null, 1));
                _columnsFarm.put("initialExpense", new d.u.p.c_2.a("initialExpense", "INTEGER", true, 0, null, 1));
                _columnsFarm.put("createTime", new d.u.p.c_2.a("createTime", "INTEGER", true, 0, null, 1));
                _columnsFarm.put("editTime", new d.u.p.c_2.a("editTime", "INTEGER", true, 0, null, 1));
                _columnsFarm.put("syncTime", new d.u.p.c_2.a("syncTime", "INTEGER", true, 0, null, 1));
                final HashSet<d.u.p.c_2.b_2> _foreignKeysFarm = new HashSet<d.u.p.c_2.b_2>(0);
                final HashSet<d.u.p.c_2.d_2> _indicesFarm = new HashSet<d.u.p.c_2.d_2>(0);
                final d.u.p.c_2 _infoFarm = new d.u.p.c_2("Farm", _columnsFarm, _foreignKeysFarm, _indicesFarm);
                final d.u.p.c_2 _existingFarm = d.u.p.c_2.a(_db, "Farm");
                if (!_infoFarm.equals(_existingFarm)) {
                    return new i_2.b_2(false, "Farm(com.caltalio.krishidiary.data.entity.Farm).\n"
                            + " Expected:\n" + _infoFarm + "\n"
                            + " Found:\n" + _existingFarm);
                }
                final HashMap<String, d.u.p.c_2.a> _columnsFarmExpense = new HashMap<String, d.u.p.c_2.a>(11);
                _columnsFarmExpense.put("id", new d.u.p.c_2.a("id", "TEXT", true, 1, null, 1));
                _columnsFarmExpense.put("farmid", new d.u.p.c_2.a("farmid", "TEXT", false, 0, null, 1));
                _columnsFarmExpense.put("date", new d.u.p.c_2.a("date", "TEXT", false, 0, null, 1));
                _columnsFarmExpense.put("type", new d.u.p.c_2.a("type", "TEXT", false, 0, null, 1));
                _columnsFarmExpense.put("description", new d.u.p.c_2.a("description", "TEXT", false, 0, null, 1));
                _columnsFarmExpense.put("amount", new d.u.p.c_2.a("amount", "INTEGER", true, 0, null, 1));
                _columnsFarmExpense.put("effectiveAmount", new d.u.p.c_2.a("effectiveAmount", "INTEGER", true, 0, null, 1));
                _columnsFarmExpense.put("createTime", new d.u.p.c_2.a("createTime", "INTEGER", true, 0, null, 1));
                _columnsFarmExpense.put("editTime", new d.u.p.c_2.a("editTime", "INTEGER", true, 0, null, 1));
                _columnsFarmExpense.put("syncTime", new d.u.p.c_2.a("syncTime", "INTEGER", true, 0, null, 1));
                _columnsFarmExpense.put("deleted", new d.u.p.c_2.a("deleted", "INTEGER", true, 0, null, 1));
                final HashSet<d.u.p.c_2.b_2> _foreignKeysFarmExpense = new HashSet<d.u.p.c_2.b_2>(1);
                // Expenses cascade on delete of their Farm row and take no action on update, the
                // same as the CREATE statement.
                _foreignKeysFarmExpense.add(new d.u.p.c_2.b_2("Farm", "CASCADE", "NO ACTION",Arrays.asList("farmid"), Arrays.asList("id")));
                final HashSet<d.u.p.c_2.d_2> _indicesFarmExpense = new HashSet<d.u.p.c_2.d_2>(2);
                _indicesFarmExpense.add(new d.u.p.c_2.d_2("index_FarmExpense_farmid", false, Arrays.asList("farmid")));
                _indicesFarmExpense.add(new d.u.p.c_2.d_2("index_FarmExpense_date", false, Arrays.asList("date")));
                final d.u.p.c_2 _infoFarmExpense = new d.u.p.c_2("FarmExpense", _columnsFarmExpense, _foreignKeysFarmExpense, _indicesFarmExpense);
                final d.u.p.c_2 _existingFarmExpense = d.u.p.c_2.a(_db, "FarmExpense");
                if (!_infoFarmExpense.equals(_existingFarmExpense)) {
                    return new i_2.b_2(false, "FarmExpense(com.caltalio.krishidiary.data.entity.FarmExpense).\n"
                            + " Expected:\n" + _infoFarmExpense + "\n"
                            + " Found:\n" + _existingFarmExpense);
                }
                final HashMap<String, d.u.p.c_2.a> _columnsFarmWork = new HashMap<String, d.u.p.c_2.a>(6);
                _columnsFarmWork.put("id", new d.u.p.c_2.a("id", "TEXT", true, 1, null, 1));
                _columnsFarmWork.put("farmid", new d.u.p.c_2.a("farmid", "TEXT", false, 0, null, 1));
                _columnsFarmWork.put("date", new d.u.p.c_2.a("date", "TEXT", false, 0, null, 1));
                _columnsFarmWork.put("type", new d.u.p.c_2.a("type", "TEXT", false, 0, null, 1));
                _columnsFarmWork.put("description", new d.u.p.c_2.a("description", "TEXT", false, 0, null, 1));
                _columnsFarmWork.put("createTime", new d.u.p.c_2.a("createTime", "INTEGER", true, 0, null, 1));
                final HashSet<d.u.p.c_2.b_2> _foreignKeysFarmWork = new HashSet<d.u.p.c_2.b_2>(1);
                _foreignKeysFarmWork.add(new d.u.p.c_2.b_2("Farm", "CASCADE", "NO ACTION", Arrays.asList("farmid"), Arrays.asList("id")));
                final HashSet<d.u.p.c_2.d_2> _indicesFarmWork = new HashSet<d.u.p.c_2.d_2>(2);
                _indicesFarmWork.add(new d.u.p.c_2.d_2("index_FarmWork_farmid", false, Arrays.asList("farmid")));
                _indicesFarmWork.add(new d.u.p.c_2.d_2("index_FarmWork_date", false, Arrays.asList("date")));
                final d.u.p.c_2 _infoFarmWork = new d.u.p.c_2("FarmWork", _columnsFarmWork, _foreignKeysFarmWork, _indicesFarmWork);
                final d.u.p.c_2 _existingFarmWork = d.u.p.c_2.a(_db, "FarmWork");
                if (!_infoFarmWork.equals(_existingFarmWork)) {
                    return new i_2.b_2(false, "FarmWork(com.caltalio.krishidiary.data.entity.FarmWork).\n"
                            + " Expected:\n" + _infoFarmWork + "\n"
                            + " Found:\n" + _existingFarmWork);
                }
                final HashMap<String, d.u.p.c_2.a> _columnsSessionInfo = new HashMap<String, d.u.p.c_2.a>(6);
                _columnsSessionInfo.put("id", new d.u.p.c_2.a("id", "INTEGER", true, 1, null, 1));
                _columnsSessionInfo.put("sessionStartTime", new d.u.p.c_2.a("sessionStartTime", "INTEGER", true, 0, null, 1));
                _columnsSessionInfo.put("sessionEndTime", new d.u.p.c_2.a("sessionEndTime", "INTEGER", true, 0, null, 1));
                _columnsSessionInfo.put("sessionDuration", new d.u.p.c_2.a("sessionDuration", "INTEGER", true, 0, null, 1));
                _columnsSessionInfo.put("farmCount", new d.u.p.c_2.a("farmCount", "INTEGER", true, 0, null, 1));
                _columnsSessionInfo.put("entryCount", new d.u.p.c_2.a("entryCount", "INTEGER", true, 0, null, 1));
                final HashSet<d.u.p.c_2.b_2> _foreignKeysSessionInfo = new HashSet<d.u.p.c_2.b_2>(0);
                final HashSet<d.u.p.c_2.d_2> _indicesSessionInfo = new HashSet<d.u.p.c_2.d_2>(0);
                final d.u.p.c_2 _infoSessionInfo = new d.u.p.c_2("SessionInfo", _columnsSessionInfo, _foreignKeysSessionInfo, _indicesSessionInfo);
                final d.u.p.c_2 _existingSessionInfo = d.u.p.c_2.a(_db, "SessionInfo");
                if (!_infoSessionInfo.equals(_existingSessionInfo)) {
                    return new i_2.b_2(false, "SessionInfo(com.caltalio.krishidiary.data.entity.SessionInfo).\n"
                            + " Expected:\n" + _infoSessionInfo + "\n"
                            + " Found:\n" + _existingSessionInfo);
                }
                // Every table matched, so the database can be opened.
                return new i_2.b_2(true, null);
            }
        }, "49d81ba4965b4b63bff9f4c907753771", "76718220dfdd3212332597e29bece95b");
        final Context _context = configuration.b;
        final String _name = configuration.c;
        // A null context is rejected here with an IllegalArgumentException, before the helper is
        // built.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final d.w.a.c_2.b_2 _sqliteConfig = new d.w.a.c_2.b_2(_context, _name, _openCallback, false);
        final d.w.a.c_2 _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    public g_2 e() {
        // There are no shadow tables or views, so both maps stay empty and only the four tables
        // are tracked.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new g_2(this, _shadowTablesMap, _viewTables, "Farm","FarmExpense","FarmWork","SessionInfo");
    }

    @Override
    public FarmDao farmDao() {
        // Double-checked lazy creation: the volatile field is read once without locking, then
        // checked again while holding the lock, so only one FarmDaoImpl is ever published. The
        // other DAO getters follow the same pattern.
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
                    sessionInfoDao = new SessionInfoDaoImpl(this);
                }
                return sessionInfoDao;
            }
        }
    }
}
