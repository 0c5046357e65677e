/*
 * Maps Post objects to and from the SQLite table POST for the greenDAO base class, which runs
 * inserts, updates and loads through the hooks overridden here. Each of the 24 columns has one
 * Property. Its ordinal is the column's position in the CREATE TABLE text and its cursor offset in
 * readEntity, and ordinal plus one is its bind index in bindValues, so those places must change
 * together. Rows are keyed by the text ID column, which the entity already holds before insert, so
 * the SQLite row id plays no part in identity. Entities passing through attachEntity receive this
 * DAO's session.
 */
package com.mi.blab.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table POST.
*/
public class PostDao extends AbstractDao<Post, String> {

    /**
     * Same name that createTable and dropTable spell out literally in their SQL; renaming the
     * table means changing all three.
     */
    public static final String TABLENAME = "POST";

    /**
     * Properties of entity Post.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, entity field name, primary-key flag and
         * column name; Id is the only property flagged as key, and its ordinal 0 is why readKey
         * reads offset + 0.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        /**
         * Non-key properties such as this one are plain nullable columns; createTable gives them
         * no NOT NULL, default or index.
         */
        public final static Property _type = new Property(1, String.class, "_type", false, "_TYPE");
        public final static Property Recipient_group_id = new Property(2, String.class, "recipient_group_id", false, "RECIPIENT_GROUP_ID");
        public final static Property Recipient_user_id = new Property(3, String.class, "recipient_user_id", false, "RECIPIENT_USER_ID");
        public final static Property Recipient_server_contact_id = new Property(4, String.class, "recipient_server_contact_id", false, "RECIPIENT_SERVER_CONTACT_ID");
        /**
         * Long properties map to INTEGER columns, bound with bindLong and read with getLong; a
         * null Long leaves the column NULL rather than 0, and reads back as null.
         */
        public final static Property Recipient_lookup_id = new Property(5, Long.class, "recipient_lookup_id", false, "RECIPIENT_LOOKUP_ID");
        public final static Property Recipient_friend_id = new Property(6, Long.class, "recipient_friend_id", false, "RECIPIENT_FRIEND_ID");
        public final static Property Friend_id = new Property(7, Long.class, "friend_id", false, "FRIEND_ID");
        public final static Property Contact_id = new Property(8, Long.class, "contact_id", false, "CONTACT_ID");
        public final static Property Lookup_id = new Property(9, Long.class, "lookup_id", false, "LOOKUP_ID");
        public final static Property User_id = new Property(10, String.class, "user_id", false, "USER_ID");
        public final static Property Target = new Property(11, String.class, "target", false, "TARGET");
        public final static Property Preview_target = new Property(12, String.class, "preview_target", false, "PREVIEW_TARGET");
        public final static Property Liked_by_me_dttm = new Property(13, String.class, "liked_by_me_dttm", false, "LIKED_BY_ME_DTTM");
        /**
         * Integer property in an INTEGER column: bindValues widens it to long for bindLong(15,
         * ...), and readEntity reads it back with getInt at offset + 14.
         */
        public final static Property Like_cnt = new Property(14, Integer.class, "like_cnt", false, "LIKE_CNT");
        public final static Property Share_token = new Property(15, String.class, "share_token", false, "SHARE_TOKEN");
        /**
         * Created_ts and Updated_ts are Long INTEGER columns, while Created_dttm and the other
         * _dttm properties are TEXT; the DAO stores whatever the entity holds, without converting
         * or checking any format.
         */
        public final static Property Created_ts = new Property(16, Long.class, "created_ts", false, "CREATED_TS");
        public final static Property Updated_ts = new Property(17, Long.class, "updated_ts", false, "UPDATED_TS");
        public final static Property Created_dttm = new Property(18, String.class, "created_dttm", false, "CREATED_DTTM");
        public final static Property Viewed_by_me_dttm = new Property(19, String.class, "viewed_by_me_dttm", false, "VIEWED_BY_ME_DTTM");
        public final static Property Viewed_by_other_dttm = new Property(20, String.class, "viewed_by_other_dttm", false, "VIEWED_BY_OTHER_DTTM");
        public final static Property Upload_id = new Property(21, Long.class, "upload_id", false, "UPLOAD_ID");
        public final static Property _indicator_status = new Property(22, Integer.class, "_indicator_status", false, "_INDICATOR_STATUS");
        /**
         * Last ordinal, 23, so a Post row spans columns offset through offset + 23, and bindValues
         * uses indexes 1 through 24.
         */
        public final static Property _status = new Property(23, Integer.class, "_status", false, "_STATUS");
    };

    /**
     * Held only to pass to entities in attachEntity; it stays null when the one-argument
     * constructor is used, so entities attached then get a null session.
     */
    private DaoSession daoSession;

    /**
     * Leaves daoSession null; see attachEntity for what that means for entities.
     */
    public PostDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Used when a DaoSession builds the DAO; the session goes both to the base class and to the
     * field read by attachEntity.
     */
    public PostDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing POST table is left as it is instead of the statement
        // failing, so the call can be repeated; it does not alter the columns of a table that
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here sets every ordinal used below: inserting a column in the middle
        // shifts each later bind index and cursor offset, so a new column goes at the end with
        // matching Property, bindValues and readEntity entries.
        db.execSQL("CREATE TABLE " + constraint + "'POST' (" + //
                "'ID' TEXT PRIMARY KEY," + // 0: id
                "'_TYPE' TEXT," + // 1: _type
                "'RECIPIENT_GROUP_ID' TEXT," + // 2: recipient_group_id
                "'RECIPIENT_USER_ID' TEXT," + // 3: recipient_user_id
                "'RECIPIENT_SERVER_CONTACT_ID' TEXT," + // 4: recipient_server_contact_id
                "'RECIPIENT_LOOKUP_ID' INTEGER," + // 5: recipient_lookup_id
                "'RECIPIENT_FRIEND_ID' INTEGER," + // 6: recipient_friend_id
                "'FRIEND_ID' INTEGER," + // 7: friend_id
                "'CONTACT_ID' INTEGER," + // 8: contact_id
                "'LOOKUP_ID' INTEGER," + // 9: lookup_id
                "'USER_ID' TEXT," + // 10: user_id
                "'TARGET' TEXT," + // 11: target
                "'PREVIEW_TARGET' TEXT," + // 12: preview_target
                "'LIKED_BY_ME_DTTM' TEXT," + // 13: liked_by_me_dttm
                "'LIKE_CNT' INTEGER," + // 14: like_cnt
                "'SHARE_TOKEN' TEXT," + // 15: share_token
                "'CREATED_TS' INTEGER," + // 16: created_ts
                "'UPDATED_TS' INTEGER," + // 17: updated_ts
                "'CREATED_DTTM' TEXT," + // 18: created_dttm
                "'VIEWED_BY_ME_DTTM' TEXT," + // 19: viewed_by_me_dttm
                "'VIEWED_BY_OTHER_DTTM' TEXT," + // 20: viewed_by_other_dttm
                "'UPLOAD_ID' INTEGER," + // 21: upload_id
                "'_INDICATOR_STATUS' INTEGER," + // 22: _indicator_status
                "'_STATUS' INTEGER);"); // 23: _status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, a missing table is a no-op instead of an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'POST'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Post entity) {
        // The base class can reuse one compiled statement for many entities, and null fields below
        // are skipped rather than bound. Without clearing, a value left from the previous entity
        // would be written into that slot. After clearing, an unbound slot is written as NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based while Property ordinals are 0-based, so each column binds
            // at ordinal + 1.
            stmt.bindString(1, id);
        }
 
        String _type = entity.get_type();
        if (_type != null) {
            stmt.bindString(2, _type);
        }
 
        String recipient_group_id = entity.getRecipient_group_id();
        if (recipient_group_id != null) {
            stmt.bindString(3, recipient_group_id);
        }
 
        String recipient_user_id = entity.getRecipient_user_id();
        if (recipient_user_id != null) {
            stmt.bindString(4, recipient_user_id);
        }
 
        String recipient_server_contact_id = entity.getRecipient_server_contact_id();
        if (recipient_server_contact_id != null) {
            stmt.bindString(5, recipient_server_contact_id);
        }
 
        Long recipient_lookup_id = entity.getRecipient_lookup_id();
        if (recipient_lookup_id != null) {
            // The null check comes before unboxing the Long into the long that bindLong takes;
            // without it, a missing value would throw NullPointerException instead of being stored
            // as NULL.
            stmt.bindLong(6, recipient_lookup_id);
        }
 
        Long recipient_friend_id = entity.getRecipient_friend_id();
        if (recipient_friend_id != null) {
            stmt.bindLong(7, recipient_friend_id);
        }
 
        Long friend_id = entity.getFriend_id();
        if (friend_id != null) {
            stmt.bindLong(8, friend_id);
        }
 
        Long contact_id = entity.getContact_id();
        if (contact_id != null) {
            stmt.bindLong(9, contact_id);
        }
 
        Long lookup_id = entity.getLookup_id();
        if (lookup_id != null) {
            stmt.bindLong(10, lookup_id);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(11, user_id);
        }
 
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(12, target);
        }
 
        String preview_target = entity.getPreview_target();
        if (preview_target != null) {
            stmt.bindString(13, preview_target);
        }
 
        String liked_by_me_dttm = entity.getLiked_by_me_dttm();
        if (liked_by_me_dttm != null) {
            stmt.bindString(14, liked_by_me_dttm);
        }
 
        Integer like_cnt = entity.getLike_cnt();
        if (like_cnt != null) {
            // The Integer is widened to long for bindLong; readEntity reads the same column back
            // with getInt.
            stmt.bindLong(15, like_cnt);
        }
 
        String share_token = entity.getShare_token();
        if (share_token != null) {
            stmt.bindString(16, share_token);
        }
 
        Long created_ts = entity.getCreated_ts();
        if (created_ts != null) {
            stmt.bindLong(17, created_ts);
        }
 
        Long updated_ts = entity.getUpdated_ts();
        if (updated_ts != null) {
            stmt.bindLong(18, updated_ts);
        }
 
        String created_dttm = entity.getCreated_dttm();
        if (created_dttm != null) {
            stmt.bindString(19, created_dttm);
        }
 
        String viewed_by_me_dttm = entity.getViewed_by_me_dttm();
        if (viewed_by_me_dttm != null) {
            stmt.bindString(20, viewed_by_me_dttm);
        }
 
        String viewed_by_other_dttm = entity.getViewed_by_other_dttm();
        if (viewed_by_other_dttm != null) {
            stmt.bindString(21, viewed_by_other_dttm);
        }
 
        Long upload_id = entity.getUpload_id();
        if (upload_id != null) {
            stmt.bindLong(22, upload_id);
        }
 
        Integer _indicator_status = entity.get_indicator_status();
        if (_indicator_status != null) {
            stmt.bindLong(23, _indicator_status);
        }
 
        Integer _status = entity.get_status();
        if (_status != null) {
            // Index 24 is the last placeholder, one for each column of the 24-column table.
            stmt.bindLong(24, _status);
        }
    }

    @Override
    protected void attachEntity(Post entity) {
        // The base hook runs first, then the entity receives this DAO's session, which is null if
        // the one-argument constructor built the DAO.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of the row at offset, turning SQL NULL into a null
        // String, so the base class can match the row to an already loaded entity before building
        // a new one.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Post readEntity(Cursor cursor, int offset) {
        // Builds a new Post from 24 consecutive columns starting at offset: with offset 0 it reads
        // id from column 0 and _status from 23, while offset 5 reads them from 5 and 28. Each SQL
        // NULL becomes a Java null rather than 0 or an empty string, and the argument order must
        // match the Post constructor.
        Post entity = new Post( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // _type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // recipient_group_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // recipient_user_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // recipient_server_contact_id
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // recipient_lookup_id
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // recipient_friend_id
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // friend_id
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // contact_id
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // lookup_id
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // user_id
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // target
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // preview_target
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // liked_by_me_dttm
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // like_cnt
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // share_token
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // created_ts
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // updated_ts
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // created_dttm
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // viewed_by_me_dttm
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // viewed_by_other_dttm
            cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21), // upload_id
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // _indicator_status
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23) // _status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Post entity, int offset) {
        // Refreshes an existing Post in place and writes all 24 fields, nulls included, so none of
        // the object's previous values for these fields survive.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.set_type(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRecipient_group_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRecipient_user_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRecipient_server_contact_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRecipient_lookup_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setRecipient_friend_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setFriend_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setContact_id(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setLookup_id(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setUser_id(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTarget(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPreview_target(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLiked_by_me_dttm(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLike_cnt(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setShare_token(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCreated_ts(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setUpdated_ts(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setCreated_dttm(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setViewed_by_me_dttm(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setViewed_by_other_dttm(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setUpload_id(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
        entity.set_indicator_status(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.set_status(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Post entity, long rowId) {
        // The SQLite rowId is ignored because the key is the text ID the entity already holds;
        // returning it leaves the entity's key unchanged after insert.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Post entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells the base class that Post objects can be changed in place, which it checks before
        // applying updateKeyAfterInsert and attaching the entity after an insert.
        return true;
    }
    
}
