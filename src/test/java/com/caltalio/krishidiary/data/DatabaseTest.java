/*
 * Checks the Room database opened through AppDatabaseInitializer: the fresh schema, an upgrade
 * from a version-2 file built by hand, and the results of the Farm, FarmExpense, FarmWork and
 * SessionInfo DAO queries, including the LiveData ones. Each test starts from a deleted "DiaryDB"
 * file and a cleared static INSTANCE. Without that, the singleton would hand back a database
 * opened by an earlier test. LiveData results are read through await, which idles the main looper
 * until a value passes a predicate. map turns rows into id lists so their order can be compared.
 */
package com.caltalio.krishidiary.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.caltalio.krishidiary.data.entity.Farm;
import com.caltalio.krishidiary.data.entity.FarmExpense;
import com.caltalio.krishidiary.data.entity.FarmExpenseExt;
import com.caltalio.krishidiary.data.entity.FarmWork;
import com.caltalio.krishidiary.data.entity.SessionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import app.data.dao.FarmDao;
import app.data.dao.FarmExpenseDao;
import app.data.dao.FarmWorkDao;
import app.data.dao.SessionInfoDao;
import app.init.AppDatabaseInitializer;

/** The "DiaryDB" Room database (schema 7, migrations 2 to 7, Room's schema check) and every DAO query. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private Application app;

    @Before
    public void freshDatabase() {
        app = RuntimeEnvironment.getApplication();
        // The singleton must be closed before its file is deleted. closeDatabase also nulls
        // INSTANCE, so the next open builds a new database over the deleted file.
        closeDatabase();
        app.deleteDatabase("DiaryDB");
    }

    @After
    public void closeDatabase() {
        // The null check lets this run as @After even when a test never opened the database.
        if (DiaryDatabase.INSTANCE != null) {
            DiaryDatabase.INSTANCE.close();
        }
        DiaryDatabase.INSTANCE = null;
    }

    /** Opens the database the way MyApplication does and returns it. */
    private DiaryDatabase open() {
        // The initializer object is thrown away. open reads DiaryDatabase.INSTANCE, which the
        // initializer is expected to fill.
        new AppDatabaseInitializer(app);
        DiaryDatabase db = DiaryDatabase.INSTANCE;
        // getWritableDatabase forces the real open, and with it creation or migration, before the
        // version is read.
        assertEquals(7, db.getOpenHelper().getWritableDatabase().getVersion());
        return db;
    }

    @Test
    public void freshDatabaseIsSchema7AndPassesRoomsSchemaCheck() {
        DiaryDatabase db = open();
        // A plain SELECT fails if its table is missing, so this shows that all four tables exist.
        for (String table : new String[]{"Farm", "FarmExpense", "FarmWork", "SessionInfo"}) {
            db.query("SELECT * FROM " + table, null).close();
        }
        // Without its identity row Room checks every table against onValidateSchema when it opens.
        db.getOpenHelper().getWritableDatabase().execSQL("DROP TABLE room_master_table");
        // Closing and reopening makes Room open the file again without its identity row. count
        // runs a query, so the open actually happens.
        closeDatabase();
        open().farmDao().count();
    }

    @Test
    public void version2DatabaseMigratesTo7KeepingItsRows() {
        // The version-2 file is built with raw SQLite, outside Room. The DAO reads below can then
        // only succeed after the migrations up to 7 have run.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("DiaryDB"), null);
        old.execSQL("CREATE TABLE `Farm` (`id` TEXT NOT NULL, `name` TEXT, `crop` TEXT, `area` REAL NOT NULL, `startDate` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        old.execSQL("CREATE TABLE `FarmExpense` (`id` TEXT NOT NULL, `farmid` TEXT, `date` TEXT, `type` TEXT, `description` TEXT, `amount` INTEGER NOT NULL, `effectiveAmount` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`farmid`) REFERENCES `Farm`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        old.execSQL("CREATE INDEX `index_FarmExpense_farmid` ON `FarmExpense` (`farmid`)");
        old.execSQL("CREATE INDEX `index_FarmExpense_date` ON `FarmExpense` (`date`)");
        old.execSQL("CREATE TABLE `FarmWork` (`id` TEXT NOT NULL, `farmid` TEXT, `date` TEXT, `type` TEXT, `description` TEXT, `createTime` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`farmid`) REFERENCES `Farm`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        old.execSQL("CREATE INDEX `index_FarmWork_farmid` ON `FarmWork` (`farmid`)");
        old.execSQL("CREATE INDEX `index_FarmWork_date` ON `FarmWork` (`date`)");
        // The Farm values are in column order: id, name, crop, area 2.5, startDate 100, createTime
        // 200.
        old.execSQL("INSERT INTO Farm VALUES ('f1', 'Plot', 'Wheat', 2.5, 100, 200)");
        old.execSQL("INSERT INTO FarmExpense VALUES ('e1', 'f1', '20200101', 'Seeds', 'bag', 500, 500, 300)");
        old.execSQL("INSERT INTO FarmWork VALUES ('w1', 'f1', '20200102', 'Sowing', '', 400)");
        // Setting version 2 makes Room start its migration path from 2.
        old.setVersion(2);
        old.close();

        DiaryDatabase db = open();
        Farm farm = db.farmDao().getById("f1");
        // Columns added after version 2 come back with defaults: areaUnit "Acre", and
        // initialExpense, editTime and syncTime as 0. The old values survive unchanged.
        assertEquals(Arrays.asList("Plot", "Wheat", 2.5f, "Acre", 100L, 0L, 200L, 0L, 0L),
                Arrays.asList(farm.getName(), farm.getCrop(), farm.getArea(), farm.getAreaUnit(), farm.getStartDate(),
                        farm.getInitialExpense(), farm.getCreateTime(), farm.getEditTime(), farm.getSyncTime()));
        FarmExpense expense = db.farmExpenseDao().getById("e1");
        assertEquals(Arrays.asList("f1", "20200101", "Seeds", "bag", 500, 500, 300L, 0L, 0L, 0),
                Arrays.asList(expense.getFarmid(), expense.getDate(), expense.getType(), expense.getDescription(), expense.getAmount(),
                        expense.getEffectiveAmount(), expense.getCreateTime(), expense.getEditTime(), expense.getSyncTime(), expense.getDeleted()));
        assertEquals(Arrays.asList("20200102"), db.farmWorkDao().getDatesByFarm("f1"));
        // SessionInfo had no rows before migrating, so it is empty afterwards.
        assertNull(db.sessionInfoDao().findLatestSessionId());
    }

    @Test
    public void farmQueries() {
        FarmDao dao = open().farmDao();
        // getLatest on an empty table yields null.
        assertNull(dao.getLatest());
        dao.insert(farm("f1", 100));
        dao.insert(farm("f3", 50));
        dao.insert(farm("f2", 300));
        Farm edited = dao.getById("f1");
        edited.setName("Edited");
        edited.setEditTime(400);
        dao.update(edited);

        assertEquals(3, dao.count());
        assertEquals("f3", dao.getLatest().getId());
        // created or edited after the last push
        assertEquals(new HashSet<>(Arrays.asList("f1", "f2")), new HashSet<>(map(dao.getAllForSync(200), Farm::getId)));
        // getLiveById is observed until a non-null row arrives, and that row must carry the
        // updated name.
        assertEquals("Edited", await(dao.getLiveById("f1"), f -> f != null).getName());
        dao.deleteAll();
        assertEquals(0, dao.getAll().size());
    }

    @Test
    public void expenseQueriesLeaveOutSoftDeletedRows() {
        DiaryDatabase db = open();
        db.farmDao().insert(farm("f1", 1));
        db.farmDao().insert(farm("f2", 1));
        FarmExpenseDao dao = db.farmExpenseDao();
        // The expense helper stores amount as the absolute value and effectiveAmount with its
        // sign, so the Sale row e4 has amount 200 and effectiveAmount -200. The last argument 1
        // soft-deletes e3.
        dao.insert(expense("e1", "f1", "20240102", "Seeds", 100, 10, 0));
        dao.insert(expense("e2", "f1", "20240101", "Labour", 50, 20, 0));
        dao.insert(expense("e3", "f1", "20240103", "Seeds", 70, 30, 1));
        dao.insert(expense("e4", "f1", "20240102", "Sale", -200, 40, 0));
        dao.insert(expense("e5", "f2", "20240105", "Seeds", 999, 50, 0));
        // e1 is raised from 100 to 120 with editTime 60. That edit time is what lets e1 pass the
        // sync cutoff of 25 below.
        FarmExpense e1 = dao.getById("e1");
        e1.setAmount(120);
        e1.setEffectiveAmount(120);
        e1.setEditTime(60);
        dao.update(e1);

        // The Seeds sum for f1 counts only e1 (120), because e3 is deleted and e5 belongs to f2.
        assertEquals(120, dao.sumAmount("f1", "Seeds"));
        // The effective sum for f1 is 120 + 50 - 200 = -30. e3's 70 is left out.
        assertEquals(-30, dao.sumEffectiveAmount("f1"));
        // No matching rows give 0 rather than null, both for an unknown type and for an unknown
        // farm.
        assertEquals(0, dao.sumAmount("f1", "Rent"));
        assertEquals(0, dao.sumEffectiveAmount("none"));
        // The dates come back distinct and newest first. 20240103 belongs only to the deleted e3,
        // so it is absent.
        assertEquals(Arrays.asList("20240102", "20240101"), dao.getDatesByFarm("f1"));
        assertEquals(Arrays.asList("20240102"), dao.getDatesByFarmAndType("f1", "Seeds"));
        assertEquals(Arrays.asList("e1", "e4", "e2"), map(dao.getExpensesForFarm("f1"), FarmExpense::getId));
        assertEquals(Arrays.asList("e1"), map(dao.getExpensesForFarmForType("f1", "Seeds"), FarmExpense::getId));
        // The deleted e3 is absent. The first joined row is e2, f1's earliest date, and it carries
        // its farm's name and area unit from the join.
        List<FarmExpenseExt> exts = dao.getAllExpenseExts();
        assertEquals(Arrays.asList("f1", "f1", "f1", "f2"), map(exts, FarmExpense::getFarmid));
        assertEquals(Arrays.asList("e2", "Farm f1", "Acre"), Arrays.asList(exts.get(0).getId(), exts.get(0).getName(), exts.get(0).getAreaUnit()));
        // a deleted row is still found by id and still pushed
        assertEquals(1, dao.getById("e3").getDeleted());
        // With 25 as the cutoff, e1 passes through its editTime 60 although it was created at 10.
        // e3, e4 and e5 pass by createTime 30, 40 and 50. e2 (created at 20, never edited) is left
        // out.
        assertEquals(new HashSet<>(Arrays.asList("e1", "e3", "e4", "e5")), new HashSet<>(map(dao.getAllForSync(25), FarmExpense::getId)));

        assertEquals(Arrays.asList("e1"), map(await(dao.getExpensesLiveForFarmForType("f1", "Seeds"), l -> l != null), FarmExpense::getId));
        assertEquals(Arrays.asList("e1", "e4"), map(await(dao.getExpensesLiveForFarmForDate("f1", "20240102"), l -> l != null), FarmExpense::getId));
        // Only the deleted e3 falls on 20240103, so the live sum delivers SQL SUM's null over no
        // rows, not 0. The predicate accepts the first value.
        assertNull(await(dao.getEffectiveAmountLiveForFarmForDate("f1", "20240103"), v -> true));
        // live and total are kept and awaited again after the update, so the second awaits see
        // Room emit again once FarmExpense changes.
        LiveData<List<FarmExpense>> live = dao.getExpensesLiveForFarm("f1");
        LiveData<Integer> total = dao.getEffectiveAmountLiveForFarm("f1");
        assertEquals(3, await(live, l -> l != null).size());
        assertEquals(-30, (int) await(total, v -> v != null));
        FarmExpense e4 = dao.getById("e4");
        e4.setDeleted(1);
        dao.update(e4);
        // Soft-deleting e4 drops it from the list and lifts the total from -30 to -30 + 200 = 170.
        assertEquals(Arrays.asList("e1", "e2"), map(await(live, l -> l.size() == 2), FarmExpense::getId));
        assertEquals(170, (int) await(total, v -> v == 170));
        // deleteAll removes rows outright, unlike the soft delete, so getById then returns null.
        dao.deleteAll();
        assertNull(dao.getById("e1"));
    }

    @Test
    public void workAndSessionQueries() {
        DiaryDatabase db = open();
        db.farmDao().insert(farm("f1", 1));
        FarmWorkDao works = db.farmWorkDao();
        works.insert(work("w1", "20240102", 2));
        works.insert(work("w2", "20240102", 1));
        works.insert(work("w3", "20240101", 3));
        assertEquals(Arrays.asList("20240102", "20240101"), works.getDatesByFarm("f1"));
        // w2 comes before w1 although w1 was inserted first, matching their createTimes of 1 and
        // 2.
        assertEquals(Arrays.asList("w2", "w1"), map(await(works.getWorksLiveForFarmForDate("f1", "20240102"), l -> l != null), FarmWork::getId));
        works.deleteAll();
        assertEquals(0, works.getDatesByFarm("f1").size());

        SessionInfoDao sessions = db.sessionInfoDao();
        assertNull(sessions.findLatestSessionId());
        // Session 5 starts at 100 and session 3 at 200. The latest id is 3 despite the smaller id,
        // so latest follows the start time.
        sessions.insert(session(5, 100));
        SessionInfo later = session(3, 200);
        sessions.insert(later);
        assertEquals(3L, (long) sessions.findLatestSessionId());
        later.setSessionDuration(42);
        sessions.updateSession(later);
        // Raw SQL reads back the column that updateSession wrote. The cursor is closed by
        // try-with-resources.
        try (Cursor c = db.query("SELECT sessionDuration FROM SessionInfo WHERE id = 3", null)) {
            c.moveToFirst();
            assertEquals(42, c.getInt(0));
        }
        sessions.deleteAll();
        assertNull(sessions.findLatestSessionId());
    }

    /** Observes until the value passes {@code ok}, idling the main looper in a bounded wait. */
    private static <T> T await(LiveData<T> live, Predicate<T> ok) {
        // seen collects every emission, but only the newest one is tested against ok.
        List<T> seen = new ArrayList<>();
        Observer<T> observer = seen::add;
        live.observeForever(observer);
        try {
            // Up to 300 rounds of idling plus a 10 ms sleep, about 3 seconds in all. Room computes
            // LiveData off the main thread and delivers it through the main looper, so a value can
            // arrive between rounds.
            for (int i = 0; i < 300; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!seen.isEmpty() && ok.test(seen.get(seen.size() - 1))) {
                    return seen.get(seen.size() - 1);
                }
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            // The observer is removed on every path, so a LiveData awaited again later starts with
            // only the new observer.
            live.removeObserver(observer);
        }
        // This is reached only on timeout, and the message lists every value seen. fail throws, so
        // the return exists only to satisfy the compiler.
        fail("LiveData delivered " + seen);
        return null;
    }

    private static <T, R> List<R> map(List<T> items, Function<? super T, R> f) {
        List<R> out = new ArrayList<>();
        for (T item : items) {
            out.add(f.apply(item));
        }
        return out;
    }

    /**
     * Only id, the name "Farm " + id and createTime are set. The other fields keep the entity's
     * defaults.
     */
    private static Farm farm(String id, long createTime) {
        Farm farm = new Farm();
        farm.setId(id);
        farm.setName("Farm " + id);
        farm.setCreateTime(createTime);
        return farm;
    }

    private static FarmExpense expense(String id, String farmid, String date, String type, int amount, long createTime, int deleted) {
        FarmExpense expense = new FarmExpense();
        expense.setId(id);
        expense.setFarmid(farmid);
        expense.setDate(date);
        expense.setType(type);
        // amount is always stored non-negative while effectiveAmount keeps the sign, so a negative
        // argument models a sale.
        expense.setAmount(Math.abs(amount));
        expense.setEffectiveAmount(amount);
        expense.setCreateTime(createTime);
        expense.setDeleted(deleted);
        return expense;
    }

    private static FarmWork work(String id, String date, long createTime) {
        FarmWork work = new FarmWork();
        work.setId(id);
        // Every work row belongs to f1, so a caller inserts farm f1 first.
        work.setFarmid("f1");
        work.setDate(date);
        work.setCreateTime(createTime);
        return work;
    }

    private static SessionInfo session(long id, long start) {
        SessionInfo session = new SessionInfo();
        session.setId(id);
        session.setSessionStartTime(start);
        return session;
    }
}
