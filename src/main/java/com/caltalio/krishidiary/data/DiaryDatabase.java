package com.caltalio.krishidiary.data;

import android.content.Context;

import app.data.dao.FarmDao;
import app.data.dao.FarmExpenseDao;
import app.data.dao.FarmWorkDao;
import app.data.dao.SessionInfoDao;

import d.i.b.e_2;
import d.u.h_2;

/**
 * Room database stored in the file "DiaryDB" holding farms, their expenses and work entries, and
 * session records.
 */
public abstract class DiaryDatabase extends h_2 {

    public abstract FarmDao farmDao();
    public abstract FarmExpenseDao farmExpenseDao();
    public abstract FarmWorkDao farmWorkDao();
    public abstract SessionInfoDao sessionInfoDao();

    /**
     * Added initialExpense to Farm
     */
    public static final d.u.o.a MIGRATION_2_3 = new d.u.o.a(2, 3) {
        @Override
        public void a(d.w.a.b_2 database) {
            // The log tag and message show which upgrade step ran.
            m.a.a.b("MIGRATION: %s", "[ROOM] Migration: 2 -> 3");

            ((d.w.a.f.a) database).f.execSQL("ALTER TABLE 'Farm' ADD COLUMN 'initialExpense' INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Added table SessionInfo
     */
    public static final d.u.o.a MIGRATION_3_4 = new d.u.o.a(3, 4) {
        @Override
        public void a(d.w.a.b_2 database) {
            m.a.a.b("MIGRATION: %s", "[ROOM] Migration: 3 -> 4");

            ((d.w.a.f.a) database).f.execSQL(
                    "CREATE TABLE SessionInfo (" +
                            "id INTEGER PRIMARY KEY NOT NULL, " +
                            "sessionStartTime INTEGER NOT NULL, " +
                            "sessionEndTime INTEGER NOT NULL, " +
                            "sessionDuration INTEGER NOT NULL, " +
                            "farmCount INTEGER NOT NULL, " +
                            "entryCount INTEGER NOT NULL);"
            );
        }
    };

    /**
     * Added areaUnit to Farm
     */
    public static final d.u.o.a MIGRATION_4_5 = new d.u.o.a(4, 5) {
        @Override
        public void a(d.w.a.b_2 database) {
            m.a.a.b("MIGRATION: %s", "[ROOM] Migration: 4 -> 5");

            ((d.w.a.f.a) database).f.execSQL("ALTER TABLE 'Farm' ADD COLUMN 'areaUnit' TEXT NOT NULL DEFAULT 'Acre'");
        }
    };

    /**
     * Added editTime and syncTime to Farm and FarmExpense
     */
    public static final d.u.o.a MIGRATION_5_6 = new d.u.o.a(5, 6) {
        @Override
        public void a(d.w.a.b_2 database) {
            m.a.a.b("MIGRATION: %s", "[ROOM] Migration: 5 -> 6");

            ((d.w.a.f.a) database).f.execSQL("ALTER TABLE 'Farm' ADD COLUMN 'editTime' INTEGER NOT NULL DEFAULT 0");
            ((d.w.a.f.a) database).f.execSQL("ALTER TABLE 'Farm' ADD COLUMN 'syncTime' INTEGER NOT NULL DEFAULT 0");
            ((d.w.a.f.a) database).f.execSQL("ALTER TABLE 'FarmExpense' ADD COLUMN 'editTime' INTEGER NOT NULL DEFAULT 0");
            ((d.w.a.f.a) database).f.execSQL("ALTER TABLE 'FarmExpense' ADD COLUMN 'syncTime' INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Added deleted flag to FarmExpense
     */
    public static final d.u.o.a MIGRATION_6_7 = new d.u.o.a(6, 7) {
        @Override
        public void a(d.w.a.b_2 database) {
            m.a.a.b("MIGRATION: %s", "[ROOM] Migration: 6 -> 7");

            ((d.w.a.f.a) database).f.execSQL("ALTER TABLE 'FarmExpense' ADD COLUMN 'deleted' INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Volatile so a thread reading INSTANCE sees the built database once it has been assigned.
     */
    public static volatile DiaryDatabase INSTANCE;

    public static DiaryDatabase getInstance(final Context context) {
        // The check is not synchronized, so two threads calling this together may each build a
        // database, and the last one assigned wins.
        if (INSTANCE == null) {
            h_2.a builder = e_2.r(
                    context,
                    DiaryDatabase.class,
                    "DiaryDB"
            );

            // Set on the builder before build(); the field's meaning comes from the builder class.
            builder.h = true;

            // Only upgrades from version 2 onward are registered, one step per version up to 7,
            // and each step is added once.
            builder.a(MIGRATION_2_3);
            builder.a(MIGRATION_3_4);
            builder.a(MIGRATION_4_5);
            builder.a(MIGRATION_5_6);
            builder.a(MIGRATION_6_7);

            INSTANCE = (DiaryDatabase)builder.b();
        }

        return INSTANCE;
    }

}
