package app.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.caltalio.krishidiary.data.entity.FarmExpense;
import com.caltalio.krishidiary.data.entity.FarmExpenseExt;

import java.util.List;

/**
 * Room data access for FarmExpense rows; every read skips rows marked deleted = 1.
 */
@Dao
public interface FarmExpenseDao {

    /**
     * LEFT JOIN keeps expenses whose farm row is missing; the farm columns then come back as NULL.
     */
    @Query("SELECT a.*, b.name, b.crop, b.area, b.areaUnit, b.startDate, b.initialExpense"
            + "  FROM `FarmExpense` a LEFT JOIN `Farm` b ON a.farmid = b.id"
            + " WHERE a.deleted = 0 ORDER BY a.farmid, a.date")
    List<FarmExpenseExt> getAllExpenseExts();

    /**
     * SUM over no rows gives NULL, which the int return turns into 0.
     */
    @Query("SELECT SUM(amount) FROM `FarmExpense` WHERE farmid = :farmid AND type = :type AND deleted = 0")
    int sumAmount(String farmid, String type);

    /**
     * Dates are compared as text, so DESC order is only chronological when the stored format sorts
     * that way.
     */
    @Query("SELECT DISTINCT(date) FROM `FarmExpense` WHERE farmid = :farmid AND deleted = 0 ORDER BY date DESC")
    List<String> getDatesByFarm(String farmid);

    @Query("SELECT DISTINCT(date) FROM `FarmExpense` WHERE farmid = :farmid AND type = :type AND deleted = 0 ORDER BY date DESC")
    List<String> getDatesByFarmAndType(String farmid, String type);

    /**
     * Same NULL-to-0 behaviour as sumAmount when the farm has no live expenses.
     */
    @Query("SELECT SUM(effectiveAmount) FROM `FarmExpense` WHERE farmid = :farmid AND deleted = 0")
    int sumEffectiveAmount(String farmid);

    @Insert(onConflict = OnConflictStrategy.ABORT)
    @Transaction
    void insert(FarmExpense farmExpense);

    @Update(onConflict = OnConflictStrategy.ABORT)
    @Transaction
    void update(FarmExpense farmExpense);
}
