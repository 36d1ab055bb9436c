package app.data.dao;

/**
 * Marker type for the FarmWork data access object, implemented by FarmWorkDaoImpl.
 */
public interface FarmWorkDao {

}
