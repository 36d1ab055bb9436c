package app.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.caltalio.krishidiary.data.entity.SessionInfo;

/**
 * Room data access for SessionInfo rows, implemented by SessionInfoDaoImpl.
 */
@Dao
public interface SessionInfoDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(SessionInfo sessionInfo);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void updateSession(SessionInfo sessionInfo);

    /** Id of the session with the latest start time; null while there is none. */
    @Query("SELECT id FROM SessionInfo ORDER BY sessionStartTime DESC LIMIT 1")
    Long findLatestSessionId();

    @Query("DELETE FROM SessionInfo")
    void deleteAll();
}
