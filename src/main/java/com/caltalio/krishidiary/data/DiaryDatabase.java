/*
 * Declares the Room database holding farms, their expenses and work entries, and session records,
 * and hands out one shared instance of it. On its first call, getInstance builds the database file
 * named "DiaryDB" and registers migrations that carry an existing file from schema version 2 up to
 * 7 one step at a time. Each migration only adds defaulted columns or a new table, so rows already
 * stored are kept. Callers reach the data through the four abstract DAO getters, which the
 * concrete subclass implements.
 */
package com.caltalio.krishidiary.data;

import android.content.Context;

import app.data.dao.FarmDao;
import app.data.dao.FarmExpenseDao;
import app.data.dao.FarmWorkDao;
import app.data.dao.SessionInfoDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import timber.log.Timber;

public abstract class DiaryDatabase extends RoomDatabase {

    public abstract FarmDao farmDao();
    public abstract FarmExpenseDao farmExpenseDao();
    public abstract FarmWorkDao farmWorkDao();
    public abstract SessionInfoDao sessionInfoDao();

    /**
     * Added initialExpense to Farm
     */
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Timber.d("MIGRATION: %s", "[ROOM] Migration: 2 -> 3");

            // NOT NULL needs a default when a column is added to a table that may already hold
            // rows, so existing farms get 0 here.
            database.execSQL("ALTER TABLE 'Farm' ADD COLUMN 'initialExpense' INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Added table SessionInfo
     */
    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Timber.d("MIGRATION: %s", "[ROOM] Migration: 3 -> 4");

            // The column names, types and NOT NULL flags here must match what the schema check
            // expects for SessionInfo, or opening the upgraded file fails validation.
            database.execSQL(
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
    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Timber.d("MIGRATION: %s", "[ROOM] Migration: 4 -> 5");

            database.execSQL("ALTER TABLE 'Farm' ADD COLUMN 'areaUnit' TEXT NOT NULL DEFAULT 'Acre'");
        }
    };

    /**
     * Added editTime and syncTime to Farm and FarmExpense
     */
    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Timber.d("MIGRATION: %s", "[ROOM] Migration: 5 -> 6");

            // SQLite's ALTER TABLE adds one column per statement, so four statements are needed,
            // and every existing row gets 0 in each new column.
            database.execSQL("ALTER TABLE 'Farm' ADD COLUMN 'editTime' INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE 'Farm' ADD COLUMN 'syncTime' INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE 'FarmExpense' ADD COLUMN 'editTime' INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE 'FarmExpense' ADD COLUMN 'syncTime' INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Added deleted flag to FarmExpense
     */
    public static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Timber.d("MIGRATION: %s", "[ROOM] Migration: 6 -> 7");

            database.execSQL("ALTER TABLE 'FarmExpense' ADD COLUMN 'deleted' INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Volatile, so a thread that reads this field sees the fully built database once another
     * thread has stored it.
     */
    public static volatile DiaryDatabase INSTANCE;

    public static synchronized DiaryDatabase getInstance(final Context context) {
        // Synchronized, so two threads calling this together share one database.
        if (INSTANCE == null) {
            RoomDatabase.Builder<DiaryDatabase> builder = Room.databaseBuilder(
                    context,
                    DiaryDatabase.class,
                    "DiaryDB"
            );

            // Lets queries run on the main thread.
            builder.allowMainThreadQueries();

            // Room chains these by their start and end versions, so a file at version 4 runs 4→5,
            // then 5→6, then 6→7.
            builder.addMigrations(MIGRATION_2_3);
            builder.addMigrations(MIGRATION_3_4);
            builder.addMigrations(MIGRATION_4_5);
            builder.addMigrations(MIGRATION_5_6);
            builder.addMigrations(MIGRATION_6_7);

            INSTANCE = builder.build();
        }

        return INSTANCE;
    }

}
