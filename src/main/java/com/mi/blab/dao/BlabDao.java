/*
 * Base class for entities that write themselves through a greenDAO AbstractDao and announce each
 * write on the BlabBus as a BlabDaoEvent. That event carries the table name, an operation code and
 * an id. save chooses between insertOrReplace and a plain insert, and the silent flag suppresses
 * the event. Constraint failures on delete and insert are caught rather than thrown.
 */
package com.mi.blab.dao;

import android.database.sqlite.SQLiteConstraintException;

import com.mi.blab.BlabBus;
import com.mi.blab.Events.BlabDaoEvent;
import com.solnelix.bonfire.BonfireLogger;

import de.greenrobot.dao.AbstractDao;

public class BlabDao {
    /**
     * Row status codes stored in entities' _status fields; getStatusString turns each into a text
     * label.
     */
    public static final int STATUS_ACTIVE = 0;
    public static final int STATUS_PROCESSING = 1;
    public static final int STATUS_DELETED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_PENDING = 4;
    public static final int STATUS_PENDING_DELETE = 5;
    public static final int STATUS_WAITING = 6;

    /**
     * Operation codes carried by BlabDaoEvent; save posts only INSERT and UPDATE.
     */
    public static final int OPERATION_INSERT = 1;
    public static final int OPERATION_UPDATE = 2;
    public static final int OPERATION_READ = 3;
    public static final int OPERATION_DELETE = 4;

    public static String getStatusString(int status){
        switch (status) {
            case STATUS_ACTIVE: return "active";
            case STATUS_PROCESSING: return "processing";
            case STATUS_DELETED: return "deleted";
            case STATUS_FAILED: return "failed";
            case STATUS_PENDING: return "pending";
            case STATUS_PENDING_DELETE: return "pending delete";
            case STATUS_WAITING: return "waiting";
            // An unknown code gives an empty string rather than an exception.
            default: return "";
        }
    }

    public interface BlabDaoBusInterface {
        void save(boolean update);
        void remove();
    }

    /**
     * Deletes by primary key. A constraint violation is logged instead of thrown, and no event is
     * posted either way.
     */
    public void remove(AbstractDao dao, Object id){
        try{
            dao.deleteByKey(id);
        }
        catch (SQLiteConstraintException ex){
            BonfireLogger.Log(ex);
        }
    }
    public void save(boolean update, AbstractDao dao, Object object, Object id) {
        save(update, dao, object, id, false);
    }

    public void save(boolean update, AbstractDao dao, Object object, Object id, boolean silent) {
        String table_name = dao.getTablename();
        // The update path overwrites any row with the same key, or adds one if none exists; the
        // event carries the caller's id as given.
        if (update){
            dao.insertOrReplace(object);
            if (!silent){
                event(table_name, OPERATION_UPDATE, id);
            }
        }
        else{
            // A constraint violation such as a duplicate key is swallowed: no row is written and
            // no event is posted.
            try{
                Long newid = dao.insert(object);
                BonfireLogger.Log("ID: "+newid);
                if (!silent){
                    // With a null id the event carries the row id from insert; for example, if
                    // insert returns 7, this posts INSERT for id 7.
                    event(table_name, OPERATION_INSERT, (id == null) ? newid: id);
                }
            }
            catch (SQLiteConstraintException ex){
            }
        }
    }

    public void event(String table_name, int operation, Object id){
        BlabBus.getInstance().post(new BlabDaoEvent(table_name, operation, id));
    }
}
