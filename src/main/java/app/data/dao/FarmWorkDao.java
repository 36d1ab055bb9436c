/*
 * Declares the FarmWork operations that Room generates code for: a transactional insert that
 * aborts on conflict, a live list for one farm and date ordered by creation time, the distinct
 * dates for a farm, and a table wipe.
 */
package app.data.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.caltalio.krishidiary.data.entity.FarmWork;

import java.util.List;

/**
 * Room data access for FarmWork rows, implemented by FarmWorkDaoImpl.
 */
@Dao
public interface FarmWorkDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    @Transaction
    void insert(FarmWork farmWork);

    @Query("SELECT * FROM `FarmWork` WHERE farmid = :farmid AND date = :date ORDER BY createTime")
    LiveData<List<FarmWork>> getWorksLiveForFarmForDate(String farmid, String date);

    /**
     * Dates are text, so DESC sorts them as strings.
     */
    @Query("SELECT DISTINCT(date) FROM `FarmWork` WHERE farmid = :farmid ORDER BY date DESC")
    List<String> getDatesByFarm(String farmid);

    @Query("DELETE FROM `FarmWork`")
    void deleteAll();
}
