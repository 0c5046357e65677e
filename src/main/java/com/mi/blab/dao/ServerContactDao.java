/*
 * Maps ServerContact objects to and from the five-column SQLite table SERVER_CONTACT under the
 * greenDAO base class. Each column's position, Property ordinal and cursor offset agree, and its
 * bind index is one higher, so createTable, bindValues and both readEntity methods must change
 * together. The text ID is the key, so the SQLite row id is ignored after insert. attachEntity
 * passes the session that ServerContact.getContact uses to load its Contact.
 */
package com.mi.blab.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table SERVER_CONTACT.
*/
public class ServerContactDao extends AbstractDao<ServerContact, String> {

    public static final String TABLENAME = "SERVER_CONTACT";

    /**
     * Properties of entity ServerContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Full_name = new Property(1, String.class, "full_name", false, "FULL_NAME");
        /**
         * Holds the value that ServerContact.getContact uses as the Contact key; it is bound at
         * index 3 and read at offset + 2.
         */
        public final static Property Lookup_id = new Property(2, Long.class, "lookup_id", false, "LOOKUP_ID");
        public final static Property _type = new Property(3, String.class, "_type", false, "_TYPE");
        public final static Property _status = new Property(4, Integer.class, "_status", false, "_STATUS");
    };

    /**
     * Null when the one-argument constructor is used; attached entities then get a null session,
     * and getContact throws unless setContact has stored a non-null contact.
     */
    private DaoSession daoSession;

    public ServerContactDao(DaoConfig config) {
        super(config);
    }
    
    public ServerContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order sets ordinals 0 to 4; any new column goes at the end, with matching
        // Property, bindValues and readEntity entries.
        db.execSQL("CREATE TABLE " + constraint + "'SERVER_CONTACT' (" + //
                "'ID' TEXT PRIMARY KEY," + // 0: id
                "'FULL_NAME' TEXT," + // 1: full_name
                "'LOOKUP_ID' INTEGER," + // 2: lookup_id
                "'_TYPE' TEXT," + // 3: _type
                "'_STATUS' INTEGER);"); // 4: _status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SERVER_CONTACT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ServerContact entity) {
        // Null fields below are skipped instead of bound, so bindings left from an earlier use of
        // the statement must be cleared; an unbound slot is written as NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String full_name = entity.getFull_name();
        if (full_name != null) {
            stmt.bindString(2, full_name);
        }
 
        Long lookup_id = entity.getLookup_id();
        if (lookup_id != null) {
            stmt.bindLong(3, lookup_id);
        }
 
        String _type = entity.get_type();
        if (_type != null) {
            stmt.bindString(4, _type);
        }
 
        Integer _status = entity.get_status();
        if (_status != null) {
            // The Integer status is widened to long for bindLong and read back with getInt.
            stmt.bindLong(5, _status);
        }
    }

    @Override
    protected void attachEntity(ServerContact entity) {
        super.attachEntity(entity);
        // Gives each ServerContact the session that its getContact needs for loading.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ServerContact readEntity(Cursor cursor, int offset) {
        // Builds a new object from five columns starting at offset, e.g. offset 3 reads columns 3
        // to 7; SQL NULL becomes null.
        ServerContact entity = new ServerContact( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // full_name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // lookup_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // _type
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // _status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ServerContact entity, int offset) {
        // Overwrites all five fields but not the cached contact; getContact compares its cached
        // key with lookup_id, so a changed lookup_id causes a new load on the next call.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFull_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLookup_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.set_type(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.set_status(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ServerContact entity, long rowId) {
        // The rowId is ignored because the text ID set before insert is the key.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ServerContact entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets the base class change the object in place after insert, the step that calls
        // updateKeyAfterInsert.
        return true;
    }
    
}
