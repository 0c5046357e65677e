/*
 * Maps Contact objects to rows of the CONTACT table and back, as a greenDAO data access object.
 * Each Properties entry's ordinal fixes a column's position: bindValues writes parameters at
 * ordinal + 1, and both readEntity methods and readKey read at offset + ordinal. The primary key
 * is lookup_id, which is copied back onto the entity after an insert. attachEntity hands the DAO's
 * session to each Contact it manages, so that the Contact can later load its phones and groups.
 */
package com.mi.blab.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table CONTACT.
*/
public class ContactDao extends AbstractDao<Contact, Long> {

   /**
    * Must match the table name written into the CREATE and DROP statements below.
    */
   public static final String TABLENAME = "CONTACT";

    /**
     * Properties of entity Contact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position. Reordering these entries without changing
         * bindValues, readEntity and createTable in step would read and write the wrong columns.
         */
        public final static Property Full_name = new Property(0, String.class, "full_name", false, "FULL_NAME");
        public final static Property _type = new Property(1, String.class, "_type", false, "_TYPE");
        /**
         * The only property flagged as primary key (fourth argument true), which matches LOOKUP_ID
         * being declared INTEGER PRIMARY KEY in createTable.
         */
        public final static Property Lookup_id = new Property(2, Long.class, "lookup_id", true, "LOOKUP_ID");
        public final static Property Last_time_contacted = new Property(3, Long.class, "last_time_contacted", false, "LAST_TIME_CONTACTED");
        public final static Property Times_contacted = new Property(4, Integer.class, "times_contacted", false, "TIMES_CONTACTED");
        public final static Property Sms_count = new Property(5, Integer.class, "sms_count", false, "SMS_COUNT");
        public final static Property Photo_uri = new Property(6, String.class, "photo_uri", false, "PHOTO_URI");
        public final static Property In_top = new Property(7, Boolean.class, "in_top", false, "IN_TOP");
        public final static Property _status = new Property(8, Integer.class, "_status", false, "_STATUS");
    };

    /**
     * Stays null when the single-argument constructor is used, so attachEntity then gives every
     * entity a null session and their getPhones or getGroups calls throw DaoException.
     */
    private DaoSession daoSession;


    public ContactDao(DaoConfig config) {
        super(config);
    }
    
    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals. Declaring LOOKUP_ID as INTEGER
        // PRIMARY KEY makes it SQLite's rowid alias, which updateKeyAfterInsert depends on.
        db.execSQL("CREATE TABLE " + constraint + "'CONTACT' (" + //
                "'FULL_NAME' TEXT," + // 0: full_name
                "'_TYPE' TEXT," + // 1: _type
                "'LOOKUP_ID' INTEGER PRIMARY KEY ," + // 2: lookup_id
                "'LAST_TIME_CONTACTED' INTEGER," + // 3: last_time_contacted
                "'TIMES_CONTACTED' INTEGER," + // 4: times_contacted
                "'SMS_COUNT' INTEGER," + // 5: sms_count
                "'PHOTO_URI' TEXT," + // 6: photo_uri
                "'IN_TOP' INTEGER," + // 7: in_top
                "'_STATUS' INTEGER);"); // 8: _status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTACT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Contact entity) {
        // The statement is reused across entities, so old values are cleared first; any field
        // skipped below because it is null is then bound as NULL rather than as the previous
        // entity's value.
        stmt.clearBindings();
 
        String full_name = entity.getFull_name();
        if (full_name != null) {
            stmt.bindString(1, full_name);
        }
 
        String _type = entity.get_type();
        if (_type != null) {
            stmt.bindString(2, _type);
        }
 
        Long lookup_id = entity.getLookup_id();
        // A null lookup_id leaves parameter 3 NULL, so on insert SQLite picks a new rowid for the
        // key.
        if (lookup_id != null) {
            stmt.bindLong(3, lookup_id);
        }
 
        Long last_time_contacted = entity.getLast_time_contacted();
        if (last_time_contacted != null) {
            stmt.bindLong(4, last_time_contacted);
        }
 
        Integer times_contacted = entity.getTimes_contacted();
        if (times_contacted != null) {
            stmt.bindLong(5, times_contacted);
        }
 
        Integer sms_count = entity.getSms_count();
        if (sms_count != null) {
            stmt.bindLong(6, sms_count);
        }
 
        String photo_uri = entity.getPhoto_uri();
        if (photo_uri != null) {
            stmt.bindString(7, photo_uri);
        }
 
        Boolean in_top = entity.getIn_top();
        if (in_top != null) {
            // Booleans are stored as 1 for true and 0 for false.
            stmt.bindLong(8, in_top ? 1l: 0l);
        }
 
        Integer _status = entity.get_status();
        if (_status != null) {
            stmt.bindLong(9, _status);
        }
    }

    @Override
    protected void attachEntity(Contact entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the third column, so it sits two places past the offset.
        return cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
    }    

    /** @inheritdoc */
    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        // Builds the entity through the nine-field constructor, so fields that are not columns
        // (sms, photo_id, phones, groups) keep their defaults.
        Contact entity = new Contact( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // full_name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // _type
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // lookup_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // last_time_contacted
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // times_contacted
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sms_count
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // photo_uri
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // in_top
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // _status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        entity.setFull_name(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.set_type(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLookup_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLast_time_contacted(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setTimes_contacted(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSms_count(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setPhoto_uri(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Any nonzero value reads as true. For example, 1 becomes true and 0 becomes false,
        // matching bindValues.
        entity.setIn_top(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.set_status(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Contact entity, long rowId) {
        // Because LOOKUP_ID aliases the rowid, the new rowid is the key. For example, inserting a
        // contact with a null lookup_id that lands in row 42 sets its lookup_id to 42.
        entity.setLookup_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Contact entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getLookup_id();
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
