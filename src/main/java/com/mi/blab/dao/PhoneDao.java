/*
 * Maps Phone entities to the PHONE table for greenDAO's AbstractDao, keyed by a Long id stored in
 * '_id', SQLite's rowid alias. Phone's cursor constructor fills that id from the contacts cursor
 * and stores the entity with insertOrReplace, so a repeated contact row replaces the stored one
 * instead of adding a copy. Column order is shared by the Properties ordinals, the CREATE TABLE
 * list, the 1-based bind indexes and the cursor offsets. _queryContact_Phones lists the phones of
 * one contact, and attachEntity hands the DAO's session to each Phone the base class attaches.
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
 * DAO for table PHONE.
*/
public class PhoneDao extends AbstractDao<Phone, Long> {

    /**
     * Repeated literally in createTable and dropTable, so the three must stay in step.
     */
    public static final String TABLENAME = "PHONE";

    /**
     * Properties of entity Phone.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 4 fix the column order, and Id, the only primary key, maps to '_id'.
         * Contact_id is the column _queryContact_Phones filters on.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Contact_id = new Property(1, Long.class, "contact_id", false, "CONTACT_ID");
        public final static Property Phone_number = new Property(2, String.class, "phone_number", false, "PHONE_NUMBER");
        public final static Property Phone_number_type = new Property(3, String.class, "phone_number_type", false, "PHONE_NUMBER_TYPE");
        public final static Property User_chosen_type = new Property(4, Integer.class, "user_chosen_type", false, "USER_CHOSEN_TYPE");
    };

    /**
     * Given to each Phone by attachEntity; it is null if the one-argument constructor was used.
     */
    private DaoSession daoSession;

    private Query<Phone> contact_PhonesQuery;

    public PhoneDao(DaoConfig config) {
        super(config);
    }
    
    public PhoneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because '_id' is INTEGER PRIMARY KEY, a Phone inserted with a null id gets a new rowid
        // from SQLite. Under insertOrReplace, a Phone that carries an id replaces the row with
        // that id.
        db.execSQL("CREATE TABLE " + constraint + "'PHONE' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'CONTACT_ID' INTEGER," + // 1: contact_id
                "'PHONE_NUMBER' TEXT," + // 2: phone_number
                "'PHONE_NUMBER_TYPE' TEXT," + // 3: phone_number_type
                "'USER_CHOSEN_TYPE' INTEGER);"); // 4: user_chosen_type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PHONE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Phone entity) {
        // The reused statement would otherwise keep values from the previous Phone wherever a null
        // check below skips a bind; clearing makes those columns NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long contact_id = entity.getContact_id();
        if (contact_id != null) {
            stmt.bindLong(2, contact_id);
        }
 
        String phone_number = entity.getPhone_number();
        if (phone_number != null) {
            stmt.bindString(3, phone_number);
        }
 
        String phone_number_type = entity.getPhone_number_type();
        if (phone_number_type != null) {
            stmt.bindString(4, phone_number_type);
        }
 
        Integer user_chosen_type = entity.getUser_chosen_type();
        if (user_chosen_type != null) {
            // user_chosen_type is an Integer widened to long here. The five bind indexes run from
            // 1 to 5, each one above its property's ordinal.
            stmt.bindLong(5, user_chosen_type);
        }
    }

    @Override
    protected void attachEntity(Phone entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at offset + 0, and a NULL there gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Phone readEntity(Cursor cursor, int offset) {
        // Reads the five columns from offset to offset + 4, so with offset 2, phone_number comes
        // from column 4. isNull keeps NULL columns as null in the entity.
        Phone entity = new Phone( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // contact_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phone_number
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // phone_number_type
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // user_chosen_type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Phone entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContact_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPhone_number(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhone_number_type(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUser_chosen_type(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Phone entity, long rowId) {
        // The rowId equals the stored '_id', so writing it back gives an entity inserted without
        // an id its new key. An entity inserted with id 42 keeps 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Phone entity) {
        // A null entity gives a null key.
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
    
    /** Internal query to resolve the "phones" to-many relationship of Contact. */
    public List<Phone> _queryContact_Phones(Long contact_id) {
        // Synchronized so that first callers on different threads build and cache the query only
        // once.
        synchronized (this) {
            if (contact_PhonesQuery == null) {
                QueryBuilder<Phone> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0 for the contact id set on each call.
                queryBuilder.where(Properties.Contact_id.eq(null));
                contact_PhonesQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy of the query, so setting the contact id here cannot
        // disturb another thread's list call.
        Query<Phone> query = contact_PhonesQuery.forCurrentThread();
        query.setParameter(0, contact_id);
        return query.list();
    }

}
