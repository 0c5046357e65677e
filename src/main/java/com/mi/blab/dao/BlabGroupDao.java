/*
 * Maps BlabGroup entities to the BLAB_GROUP table for greenDAO's AbstractDao. The key is the text
 * column ID at position 1, after a separate CLIENT_ID integer at position 0, so readKey and the
 * Properties primary key flag both point at position 1. bindValues writes each field at its
 * position plus one, readEntity reads it back at offset plus position, and after an insert the key
 * stays the entity's own id.
 */
package com.mi.blab.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table BLAB_GROUP.
*/
public class BlabGroupDao extends AbstractDao<BlabGroup, String> {

    public static final String TABLENAME = "BLAB_GROUP";

    /**
     * Properties of entity BlabGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Column 0 is client_id, an ordinary nullable integer; it is not the key even though it
         * comes first.
         */
        public final static Property Client_id = new Property(0, Long.class, "client_id", false, "CLIENT_ID");
        /**
         * Primary key flag true at ordinal 1, typed String.
         */
        public final static Property Id = new Property(1, String.class, "id", true, "ID");
        public final static Property User_id = new Property(2, String.class, "user_id", false, "USER_ID");
        public final static Property _type = new Property(3, String.class, "_type", false, "_TYPE");
        public final static Property Private_ind = new Property(4, Integer.class, "private_ind", false, "PRIVATE_IND");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property Created_ts = new Property(6, Long.class, "created_ts", false, "CREATED_TS");
        public final static Property Updated_ts = new Property(7, Long.class, "updated_ts", false, "UPDATED_TS");
        public final static Property _status = new Property(8, Integer.class, "_status", false, "_STATUS");
    };

    private DaoSession daoSession;

    public BlabGroupDao(DaoConfig config) {
        super(config);
    }
    
    public BlabGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY, which SQLite does not make an alias of the row id, so the caller
        // supplies the key value.
        db.execSQL("CREATE TABLE " + constraint + "'BLAB_GROUP' (" + //
                "'CLIENT_ID' INTEGER," + // 0: client_id
                "'ID' TEXT PRIMARY KEY," + // 1: id
                "'USER_ID' TEXT," + // 2: user_id
                "'_TYPE' TEXT," + // 3: _type
                "'PRIVATE_IND' INTEGER," + // 4: private_ind
                "'TITLE' TEXT," + // 5: title
                "'CREATED_TS' INTEGER," + // 6: created_ts
                "'UPDATED_TS' INTEGER," + // 7: updated_ts
                "'_STATUS' INTEGER);"); // 8: _status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true avoids an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BLAB_GROUP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BlabGroup entity) {
        // Clearing first makes every null field below go in as SQL NULL instead of a value left
        // from an earlier binding.
        stmt.clearBindings();
 
        Long client_id = entity.getClient_id();
        if (client_id != null) {
            // client_id binds at index 1 and id at index 2, each being the Properties ordinal plus
            // one; a group with client_id 7 and id "g1" binds 7 at 1 and "g1" at 2.
            stmt.bindLong(1, client_id);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(3, user_id);
        }
 
        String _type = entity.get_type();
        if (_type != null) {
            stmt.bindString(4, _type);
        }
 
        Integer private_ind = entity.getPrivate_ind();
        if (private_ind != null) {
            // private_ind is an Integer bound as a long; a null leaves the column NULL rather than
            // 0.
            stmt.bindLong(5, private_ind);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        Long created_ts = entity.getCreated_ts();
        if (created_ts != null) {
            stmt.bindLong(7, created_ts);
        }
 
        Long updated_ts = entity.getUpdated_ts();
        if (updated_ts != null) {
            stmt.bindLong(8, updated_ts);
        }
 
        Integer _status = entity.get_status();
        if (_status != null) {
            stmt.bindLong(9, _status);
        }
    }

    @Override
    protected void attachEntity(BlabGroup entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session once the base class has attached it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads offset + 1, not offset + 0, because the key is the second column; column 0 would
        // return client_id instead.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public BlabGroup readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order, so the constructor gets client_id first and id
        // second; each isNull maps SQL NULL to a Java null.
        BlabGroup entity = new BlabGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // client_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // _type
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // private_ind
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // created_ts
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // updated_ts
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // _status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BlabGroup entity, int offset) {
        // Refills an existing group with the same position-to-field mapping as the constructor
        // call above.
        entity.setClient_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUser_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.set_type(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPrivate_ind(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreated_ts(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setUpdated_ts(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.set_status(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(BlabGroup entity, long rowId) {
        // The rowId from SQLite is ignored: the text ID is the key, so the entity's own id is
        // returned unchanged.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(BlabGroup entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
