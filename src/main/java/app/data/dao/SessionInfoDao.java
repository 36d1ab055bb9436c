package app.data.dao;

/**
 * Marker type for the SessionInfo data access object, implemented by SessionInfoDaoImpl.
 */
public interface SessionInfoDao {

}
