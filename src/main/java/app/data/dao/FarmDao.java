/*
 * Declares the Farm table's reads, writes and a LiveData lookup for Room to implement. Insert and
 * update run in a transaction with ABORT on conflict, so a constraint violation throws and the
 * table is left as it was.
 */
package app.data.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.caltalio.krishidiary.data.entity.Farm;

import java.util.List;

@Dao
public interface FarmDao {

    @Query("SELECT * FROM `Farm`")
    List<Farm> getAll();

    @Query("SELECT * FROM Farm WHERE id = :id")
    Farm getById(String id);

    @Query("SELECT COUNT(*) FROM Farm")
    int count();

    @Insert(onConflict = OnConflictStrategy.ABORT)
    @Transaction
    void insert(Farm farm);

    @Update(onConflict = OnConflictStrategy.ABORT)
    @Transaction
    void update(Farm farm);

    /**
     * Sorts by id, not by createTime, so the row returned is the one with the greatest id in the
     * column's sort order.
     */
    @Query("SELECT * FROM Farm ORDER BY id DESC LIMIT 1")
    Farm getLatest();

    /** Farms created or edited after the given time (millis), i.e. not yet pushed. */
    @Query("SELECT * FROM Farm WHERE createTime > :syncTime OR editTime > :syncTime")
    List<Farm> getAllForSync(long syncTime);

    @Query("SELECT * FROM Farm WHERE id = :id")
    LiveData<Farm> getLiveById(String id);

    @Query("DELETE FROM Farm")
    void deleteAll();

}
