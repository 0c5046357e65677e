/*
 * Maps Media entities to the MEDIA table for greenDAO's AbstractDao, keyed by a String id that is
 * the second column rather than the first. Writes go through bindValues, which puts the eleven
 * fields into a prepared statement at 1-based indexes. Reads go through readKey and the two
 * readEntity methods, which take columns from a cursor offset in the same order. _queryPost_Media
 * lists the media rows of one post with a query built once and then copied per thread, and
 * attachEntity hands the DAO's session to each Media the base class attaches.
 */
package com.mi.blab.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table MEDIA.
*/
public class MediaDao extends AbstractDao<Media, String> {

    /**
     * Also written literally in createTable and dropTable, so the three names must agree.
     */
    public static final String TABLENAME = "MEDIA";

    /**
     * Properties of entity Media.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Post_id comes first with ordinal 0, and Id comes second with ordinal 1 as the only
         * primary key; readKey relies on that position.
         */
        public final static Property Post_id = new Property(0, String.class, "post_id", false, "POST_ID");
        public final static Property Id = new Property(1, String.class, "id", true, "ID");
        public final static Property _type = new Property(2, String.class, "_type", false, "_TYPE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Content_type = new Property(4, String.class, "content_type", false, "CONTENT_TYPE");
        public final static Property Full_url = new Property(5, String.class, "full_url", false, "FULL_URL");
        public final static Property Preview_url = new Property(6, String.class, "preview_url", false, "PREVIEW_URL");
        public final static Property Full_path = new Property(7, String.class, "full_path", false, "FULL_PATH");
        public final static Property Preview_path = new Property(8, String.class, "preview_path", false, "PREVIEW_PATH");
        public final static Property Thumb_url = new Property(9, String.class, "thumb_url", false, "THUMB_URL");
        public final static Property _status = new Property(10, Integer.class, "_status", false, "_STATUS");
    };

    /**
     * Handed to each Media in attachEntity; it is null when the one-argument constructor was used.
     */
    private DaoSession daoSession;

    /**
     * Lazily built query cached for _queryPost_Media; it is assigned only inside that method's
     * synchronized block.
     */
    private Query<Media> post_MediaQuery;

    public MediaDao(DaoConfig config) {
        super(config);
    }
    
    public MediaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is a TEXT PRIMARY KEY, so it is not an alias of SQLite's rowid: inserting two rows
        // with the same non-null id conflicts, and the rowid stays a separate hidden value.
        db.execSQL("CREATE TABLE " + constraint + "'MEDIA' (" + //
                "'POST_ID' TEXT," + // 0: post_id
                "'ID' TEXT PRIMARY KEY," + // 1: id
                "'_TYPE' TEXT," + // 2: _type
                "'NAME' TEXT," + // 3: name
                "'CONTENT_TYPE' TEXT," + // 4: content_type
                "'FULL_URL' TEXT," + // 5: full_url
                "'PREVIEW_URL' TEXT," + // 6: preview_url
                "'FULL_PATH' TEXT," + // 7: full_path
                "'PREVIEW_PATH' TEXT," + // 8: preview_path
                "'THUMB_URL' TEXT," + // 9: thumb_url
                "'_STATUS' INTEGER);"); // 10: _status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEDIA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Media entity) {
        // AbstractDao reuses this statement, so parameters left unbound by the null checks below
        // would otherwise keep the last entity's values; clearing makes them NULL.
        stmt.clearBindings();
 
        String post_id = entity.getPost_id();
        if (post_id != null) {
            stmt.bindString(1, post_id);
        }
 
        String id = entity.getId();
        if (id != null) {
            // The id binds at index 2 because it is the second column; a null id leaves that
            // parameter NULL.
            stmt.bindString(2, id);
        }
 
        String _type = entity.get_type();
        if (_type != null) {
            stmt.bindString(3, _type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String content_type = entity.getContent_type();
        if (content_type != null) {
            stmt.bindString(5, content_type);
        }
 
        String full_url = entity.getFull_url();
        if (full_url != null) {
            stmt.bindString(6, full_url);
        }
 
        String preview_url = entity.getPreview_url();
        if (preview_url != null) {
            stmt.bindString(7, preview_url);
        }
 
        String full_path = entity.getFull_path();
        if (full_path != null) {
            stmt.bindString(8, full_path);
        }
 
        String preview_path = entity.getPreview_path();
        if (preview_path != null) {
            stmt.bindString(9, preview_path);
        }
 
        String thumb_url = entity.getThumb_url();
        if (thumb_url != null) {
            stmt.bindString(10, thumb_url);
        }
 
        Integer _status = entity.get_status();
        if (_status != null) {
            // _status is the only numeric column. The Integer is widened to long for bindLong and
            // read back with getInt.
            stmt.bindLong(11, _status);
        }
    }

    @Override
    protected void attachEntity(Media entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits at offset + 1, not offset + 0: with offset 0 this reads ID from column 1
        // and skips POST_ID in column 0.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public Media readEntity(Cursor cursor, int offset) {
        // Columns are read in table order from offset to offset + 10, and each isNull check keeps
        // a NULL column as null in the entity. With offset 4, thumb_url is read from column 13.
        Media entity = new Media( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // post_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // _type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content_type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // full_url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // preview_url
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // full_path
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // preview_path
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // thumb_url
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // _status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Media entity, int offset) {
        // Overwrites every field of an existing Media from the row, including the id at offset +
        // 1, using the same mapping as the constructor form.
        entity.setPost_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.set_type(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent_type(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFull_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPreview_url(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFull_path(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPreview_path(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setThumb_url(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.set_status(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Media entity, long rowId) {
        // The rowId from the insert is ignored because the key is the text id the entity carried
        // into the insert, so that id is returned unchanged.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Media entity) {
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
    
    /** Internal query to resolve the "media" to-many relationship of Post. */
    public List<Media> _queryPost_Media(String post_id) {
        // Locking the DAO ensures that concurrent first calls build the query only once.
        synchronized (this) {
            if (post_MediaQuery == null) {
                QueryBuilder<Media> queryBuilder = queryBuilder();
                // eq(null) only creates parameter 0, which is filled with the post id on each
                // call.
                queryBuilder.where(Properties.Post_id.eq(null));
                post_MediaQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns this thread's own query instance, so the setParameter below
        // cannot change a list call running on another thread. For post "p7" the result is every
        // MEDIA row whose POST_ID is "p7".
        Query<Media> query = post_MediaQuery.forCurrentThread();
        query.setParameter(0, post_id);
        return query.list();
    }

}
