package app.data.dao;

import com.caltalio.krishidiary.data.entity.FarmWork;

import d.u.c_2;
import d.u.h_2;
import d.u.m_2;
import d.w.a.f.f_2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the prepared insert and delete-all statements for the FarmWork table, all bound to one
 * database.
 */
public final class FarmWorkDaoImpl implements FarmWorkDao {
    public final h_2 database;
    public final c_2<FarmWork> insertionAdapter;
    public final m_2 deleteAllStatement;

    public FarmWorkDaoImpl(h_2 roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new c_2(roomDatabase) {
            @Override
            public void d(f_2 statement, Object entity) {
                FarmWork farmWork = (FarmWork) entity;
                // Each nullable text field is bound as SQL NULL when absent. Binding a null string
                // directly would throw.
                if (farmWork.getId() == null) {
                    statement.e.bindNull(1);
                } else {
                    statement.e.bindString(1, farmWork.getId());
                }
                if (farmWork.getFarmid() == null) {
                    statement.e.bindNull(2);
                } else {
                    statement.e.bindString(2, farmWork.getFarmid());
                }
                if (farmWork.getDate() == null) {
                    statement.e.bindNull(3);
                } else {
                    statement.e.bindString(3, farmWork.getDate());
                }
                if (farmWork.getType() == null) {
                    statement.e.bindNull(4);
                } else {
                    statement.e.bindString(4, farmWork.getType());
                }
                if (farmWork.getDescription() == null) {
                    statement.e.bindNull(5);
                } else {
                    statement.e.bindString(5, farmWork.getDescription());
                }
                // The bind positions 1 to 6 must match the column order in the insert text below.
                statement.e.bindLong(6, farmWork.getCreateTime());
            }

            @Override
            public String b() {
                // With OR ABORT, inserting an existing id fails the statement instead of replacing
                // the row.
                return "INSERT OR ABORT INTO `FarmWork` (`id`,`farmid`,`date`,`type`,`description`,`createTime`) VALUES (?,?,?,?,?,?)";
            }
        };
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        this.deleteAllStatement = new m_2(roomDatabase) {
            @Override
            public String b() {
                // Removes every FarmWork row, with no filter.
                return "DELETE FROM `FarmWork`";
            }
        };
    }
}
