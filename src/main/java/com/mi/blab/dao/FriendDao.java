/*
 * Maps Friend entities to the FRIEND table for greenDAO's AbstractDao. createTable and dropTable
 * manage the schema, bindValues writes an entity's eight fields into a prepared statement, and the
 * two readEntity methods turn a cursor row back into a Friend. Column order is shared by the
 * Properties ordinals, the CREATE TABLE list, the 1-based bind indexes and the cursor offsets, so
 * a column must be moved in all four together. The key is the Long id stored in '_id', which
 * SQLite treats as the rowid, and attachEntity hands the DAO's session to each entity the base
 * class attaches.
 */
package com.mi.blab.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table FRIEND.
*/
public class FriendDao extends AbstractDao<Friend, Long> {

    /**
     * The same name is written literally in createTable and dropTable, so renaming the table means
     * changing all three.
     */
    public static final String TABLENAME = "FRIEND";

    /**
     * Properties of entity Friend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal that readEntity adds to the cursor offset. Id
         * is the only property flagged as primary key, and it maps to the column '_id'.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, String.class, "user_id", false, "USER_ID");
        public final static Property Group_client_id = new Property(2, Long.class, "group_client_id", false, "GROUP_CLIENT_ID");
        public final static Property Contact_id = new Property(3, Long.class, "contact_id", false, "CONTACT_ID");
        public final static Property User_name = new Property(4, String.class, "user_name", false, "USER_NAME");
        public final static Property Updated_at = new Property(5, Long.class, "updated_at", false, "UPDATED_AT");
        public final static Property Face_id = new Property(6, Integer.class, "face_id", false, "FACE_ID");
        public final static Property _status = new Property(7, Integer.class, "_status", false, "_STATUS");
    };

    /**
     * Held only so attachEntity can pass it to each entity; it stays null when the one-argument
     * constructor is used.
     */
    private DaoSession daoSession;

    public FriendDao(DaoConfig config) {
        super(config);
    }
    
    public FriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY makes the id an alias of SQLite's rowid, so inserting with a
        // null id lets SQLite pick a new one. With ifNotExists true, the statement begins "CREATE
        // TABLE IF NOT EXISTS 'FRIEND'".
        db.execSQL("CREATE TABLE " + constraint + "'FRIEND' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'USER_ID' TEXT," + // 1: user_id
                "'GROUP_CLIENT_ID' INTEGER," + // 2: group_client_id
                "'CONTACT_ID' INTEGER," + // 3: contact_id
                "'USER_NAME' TEXT," + // 4: user_name
                "'UPDATED_AT' INTEGER," + // 5: updated_at
                "'FACE_ID' INTEGER," + // 6: face_id
                "'_STATUS' INTEGER);"); // 7: _status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FRIEND'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Friend entity) {
        // The statement is reused across entities, and the null checks below skip binding;
        // clearing first makes every skipped field insert as NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the property ordinal: id is ordinal 0 and binds
            // at 1, _status is ordinal 7 and binds at 8.
            stmt.bindLong(1, id);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(2, user_id);
        }
 
        Long group_client_id = entity.getGroup_client_id();
        if (group_client_id != null) {
            stmt.bindLong(3, group_client_id);
        }
 
        Long contact_id = entity.getContact_id();
        if (contact_id != null) {
            stmt.bindLong(4, contact_id);
        }
 
        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(5, user_name);
        }
 
        Long updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindLong(6, updated_at);
        }
 
        Integer face_id = entity.getFace_id();
        if (face_id != null) {
            // The Integer face_id is widened to long for binding into the INTEGER column, and
            // readEntity reads it back with getInt.
            stmt.bindLong(7, face_id);
        }
 
        Integer _status = entity.get_status();
        if (_status != null) {
            stmt.bindLong(8, _status);
        }
    }

    @Override
    protected void attachEntity(Friend entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key is column
        // offset + 0; a NULL there gives a null key rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Friend readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first so that a NULL column becomes null in the entity
        // rather than a number or empty value; with offset 2, user_name is read from column 6.
        Friend entity = new Friend( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // group_client_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // contact_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // user_name
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // updated_at
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // face_id
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // _status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Friend entity, int offset) {
        // Fills an existing Friend in place with the same column mapping as the constructor form,
        // overwriting every field, including with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroup_client_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setContact_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUser_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUpdated_at(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setFace_id(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.set_status(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Friend entity, long rowId) {
        // Because '_id' is the rowid alias, the insert's rowId is the stored id; writing it back
        // lets an entity inserted with a null id learn its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Friend entity) {
        // A null entity yields a null key instead of throwing.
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
