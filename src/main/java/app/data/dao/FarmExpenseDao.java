/*
 * Declares the FarmExpense reads, sums, writes and LiveData queries for Room to implement. Almost
 * every read filters on deleted = 0, so flagged rows drop out of lists, date lists and sums; only
 * getAllForSync, getById and deleteAll reach them.
 */
package app.data.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.caltalio.krishidiary.data.entity.FarmExpense;
import com.caltalio.krishidiary.data.entity.FarmExpenseExt;

import java.util.List;

@Dao
public interface FarmExpenseDao {

    /**
     * The LEFT JOIN keeps an expense even when no farm has its farmid, leaving the farm columns
     * NULL. Rows come grouped by farmid, then ordered by date.
     */
    @Query("SELECT a.*, b.name, b.crop, b.area, b.areaUnit, b.startDate, b.initialExpense"
            + "  FROM `FarmExpense` a LEFT JOIN `Farm` b ON a.farmid = b.id"
            + " WHERE a.deleted = 0 ORDER BY a.farmid, a.date")
    List<FarmExpenseExt> getAllExpenseExts();

    /**
     * Only non-deleted rows of one farm and one type are summed; with none, SQL yields a NULL sum
     * rather than 0.
     */
    @Query("SELECT SUM(amount) FROM `FarmExpense` WHERE farmid = :farmid AND type = :type AND deleted = 0")
    int sumAmount(String farmid, String type);

    /**
     * DISTINCT collapses a day with several expenses into one entry, sorted descending by the
     * stored date text.
     */
    @Query("SELECT DISTINCT(date) FROM `FarmExpense` WHERE farmid = :farmid AND deleted = 0 ORDER BY date DESC")
    List<String> getDatesByFarm(String farmid);

    @Query("SELECT DISTINCT(date) FROM `FarmExpense` WHERE farmid = :farmid AND type = :type AND deleted = 0 ORDER BY date DESC")
    List<String> getDatesByFarmAndType(String farmid, String type);

    /**
     * Adds effectiveAmount, not amount, across every type of the farm's non-deleted expenses.
     */
    @Query("SELECT SUM(effectiveAmount) FROM `FarmExpense` WHERE farmid = :farmid AND deleted = 0")
    int sumEffectiveAmount(String farmid);

    /**
     * ABORT means a conflicting insert throws instead of replacing the row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    @Transaction
    void insert(FarmExpense farmExpense);

    @Update(onConflict = OnConflictStrategy.ABORT)
    @Transaction
    void update(FarmExpense farmExpense);

    /** Expenses created or edited after the given time (millis), deleted ones included. */
    @Query("SELECT * FROM `FarmExpense` WHERE createTime > :syncTime OR editTime > :syncTime")
    List<FarmExpense> getAllForSync(long syncTime);

    /** Finds the row whatever its deleted flag, so a pulled expense never collides with it. */
    @Query("SELECT * FROM `FarmExpense` WHERE id = :id")
    FarmExpense getById(String id);

    /**
     * Newest date first; expenses on the same date come in createTime order, oldest first.
     */
    @Query("SELECT * FROM `FarmExpense` WHERE farmid = :farmid AND deleted = 0 ORDER BY date DESC, createTime")
    List<FarmExpense> getExpensesForFarm(String farmid);

    @Query("SELECT * FROM `FarmExpense` WHERE farmid = :farmid AND type = :type AND deleted = 0 ORDER BY date DESC, createTime")
    List<FarmExpense> getExpensesForFarmForType(String farmid, String type);

    @Query("SELECT * FROM `FarmExpense` WHERE farmid = :farmid AND deleted = 0 ORDER BY date DESC, createTime")
    LiveData<List<FarmExpense>> getExpensesLiveForFarm(String farmid);

    @Query("SELECT * FROM `FarmExpense` WHERE farmid = :farmid AND type = :type AND deleted = 0 ORDER BY date DESC, createTime")
    LiveData<List<FarmExpense>> getExpensesLiveForFarmForType(String farmid, String type);

    /**
     * With the date fixed, the list is in creation order only.
     */
    @Query("SELECT * FROM `FarmExpense` WHERE farmid = :farmid AND date = :date AND deleted = 0 ORDER BY createTime")
    LiveData<List<FarmExpense>> getExpensesLiveForFarmForDate(String farmid, String date);

    /** Null (not 0) while the farm has no live expenses. */
    @Query("SELECT SUM(effectiveAmount) FROM `FarmExpense` WHERE farmid = :farmid AND deleted = 0")
    LiveData<Integer> getEffectiveAmountLiveForFarm(String farmid);

    /** Null (not 0) while the farm has no live expenses on that date. */
    @Query("SELECT SUM(effectiveAmount) FROM `FarmExpense` WHERE farmid = :farmid AND date = :date AND deleted = 0")
    LiveData<Integer> getEffectiveAmountLiveForFarmForDate(String farmid, String date);

    /**
     * Removes every expense, whether or not its deleted flag is set.
     */
    @Query("DELETE FROM `FarmExpense`")
    void deleteAll();
}
