/*
 * Maps Upload entities to the UPLOAD SQLite table for greenDAO's AbstractDao, keyed by a Long id.
 * createTable and dropTable manage the schema. bindValues writes the nine fields into the base
 * class's prepared statements, and readKey and readEntity turn cursor rows back into entities.
 * Column order ties these together: each Properties ordinal, the CREATE TABLE column position, the
 * bind index minus one and the cursor offset all name the same field. A new column has to go in at
 * the same position in every one of them.
 */
package com.mi.blab.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table UPLOAD.
*/
public class UploadDao extends AbstractDao<Upload, Long> {

    /**
     * Same name as the one quoted in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "UPLOAD";

    /**
     * Properties of entity Upload.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position, used as bind index minus one and as cursor
         * offset. true marks the primary key, which is stored in the column named "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Post_id = new Property(1, String.class, "post_id", false, "POST_ID");
        public final static Property Friend_id = new Property(2, Long.class, "friend_id", false, "FRIEND_ID");
        public final static Property Preview_uri = new Property(3, String.class, "preview_uri", false, "PREVIEW_URI");
        public final static Property Media_uri = new Property(4, String.class, "media_uri", false, "MEDIA_URI");
        public final static Property Updated_ts = new Property(5, Long.class, "updated_ts", false, "UPDATED_TS");
        public final static Property Retry_count = new Property(6, Integer.class, "retry_count", false, "RETRY_COUNT");
        public final static Property _type = new Property(7, String.class, "_type", false, "_TYPE");
        public final static Property _status = new Property(8, Integer.class, "_status", false, "_STATUS");
    };

    /**
     * Set only by the two-argument constructor and handed to each entity in attachEntity. It stays
     * null when the one-argument constructor is used.
     */
    private DaoSession daoSession;

    public UploadDao(DaoConfig config) {
        super(config);
    }
    
    public UploadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'UPLOAD' (...), so
        // running it on an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY makes the id an alias of SQLite's rowid, so a row inserted
        // with a NULL id gets a fresh number from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'UPLOAD' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'POST_ID' TEXT," + // 1: post_id
                "'FRIEND_ID' INTEGER," + // 2: friend_id
                "'PREVIEW_URI' TEXT," + // 3: preview_uri
                "'MEDIA_URI' TEXT," + // 4: media_uri
                "'UPDATED_TS' INTEGER," + // 5: updated_ts
                "'RETRY_COUNT' INTEGER," + // 6: retry_count
                "'_TYPE' TEXT," + // 7: _type
                "'_STATUS' INTEGER);"); // 8: _status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UPLOAD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Upload entity) {
        // The statement is reused for each entity, and a null field is skipped below. Without this
        // reset, that parameter would keep the value bound for the previous entity instead of
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // For a new Upload the id stays unbound, so NULL goes into the rowid column and SQLite
            // picks the key that updateKeyAfterInsert writes back.
            stmt.bindLong(1, id);
        }
 
        String post_id = entity.getPost_id();
        if (post_id != null) {
            stmt.bindString(2, post_id);
        }
 
        Long friend_id = entity.getFriend_id();
        if (friend_id != null) {
            stmt.bindLong(3, friend_id);
        }
 
        String preview_uri = entity.getPreview_uri();
        if (preview_uri != null) {
            stmt.bindString(4, preview_uri);
        }
 
        String media_uri = entity.getMedia_uri();
        if (media_uri != null) {
            stmt.bindString(5, media_uri);
        }
 
        Long updated_ts = entity.getUpdated_ts();
        if (updated_ts != null) {
            stmt.bindLong(6, updated_ts);
        }
 
        Integer retry_count = entity.getRetry_count();
        if (retry_count != null) {
            // The Integer is widened to long for bindLong, and the column stores it as INTEGER.
            stmt.bindLong(7, retry_count);
        }
 
        String _type = entity.get_type();
        if (_type != null) {
            stmt.bindString(8, _type);
        }
 
        Integer _status = entity.get_status();
        if (_status != null) {
            stmt.bindLong(9, _status);
        }
    }

    @Override
    protected void attachEntity(Upload entity) {
        super.attachEntity(entity);
        // Runs after the base registration and gives the entity the session this DAO was built
        // with.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset 0 is the _id column. The isNull check turns a NULL there into a null key instead
        // of reading it as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Upload readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order, so offset + n is field n. offset lets the entity's
        // columns start later in the row, e.g. offset 3 reads the id from cursor column 3.
        Upload entity = new Upload( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // post_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // friend_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // preview_uri
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // media_uri
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // updated_ts
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // retry_count
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // _type
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // _status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Upload entity, int offset) {
        // Fills an existing instance in place, using the same column order. Code that holds a
        // reference to that object then sees the row's current values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPost_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFriend_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPreview_uri(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMedia_uri(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUpdated_ts(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setRetry_count(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.set_type(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.set_status(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Upload entity, long rowId) {
        // rowId is the key SQLite assigned on insert, and storing it on the entity lets later
        // updates and deletes address the same row. For example, an insert that returns 12 leaves
        // getId() at 12.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Upload entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that Upload entities may be updated.
        return true;
    }
    
}
