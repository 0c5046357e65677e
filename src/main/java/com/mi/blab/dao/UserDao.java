/*
 * Maps User entities to the USER table, keyed by a String id that the entity carries rather than
 * one SQLite generates. createTable and dropTable manage the schema, bindValues writes the eleven
 * fields into AbstractDao's prepared statements, and readEntity rebuilds them from a cursor. Each
 * Properties ordinal, column position, bind index minus one and cursor offset name the same field.
 * Nine columns are TEXT and only LOOKUP_ID and _STATUS are INTEGER, which is why exactly those two
 * use bindLong, getLong and getInt. attachEntity passes the session from the two-argument
 * constructor on to each entity.
 */
package com.mi.blab.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table USER.
*/
public class UserDao extends AbstractDao<User, String> {

    /**
     * Same name as the one quoted in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key property is a String stored in column "ID", not "_id", so it is not tied to
         * SQLite's rowid.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property _type = new Property(1, String.class, "_type", false, "_TYPE");
        public final static Property Full_name = new Property(2, String.class, "full_name", false, "FULL_NAME");
        public final static Property User_name = new Property(3, String.class, "user_name", false, "USER_NAME");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        /**
         * Kept as plain text; this DAO does no date conversion on it.
         */
        public final static Property Created_dttm = new Property(5, String.class, "created_dttm", false, "CREATED_DTTM");
        public final static Property Auth_token = new Property(6, String.class, "auth_token", false, "AUTH_TOKEN");
        public final static Property Phone = new Property(7, String.class, "phone", false, "PHONE");
        public final static Property Phone_verification_token = new Property(8, String.class, "phone_verification_token", false, "PHONE_VERIFICATION_TOKEN");
        public final static Property Lookup_id = new Property(9, Long.class, "lookup_id", false, "LOOKUP_ID");
        public final static Property _status = new Property(10, Integer.class, "_status", false, "_STATUS");
    };

    /**
     * Set only by the two-argument constructor and handed to entities in attachEntity. It stays
     * null when the one-argument constructor is used.
     */
    private DaoSession daoSession;

    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'USER' (...), so
        // it does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // 'ID' TEXT PRIMARY KEY is not a rowid alias: SQLite keeps its own rowid beside it, and
        // the key is whatever id the User holds when inserted.
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'ID' TEXT PRIMARY KEY," + // 0: id
                "'_TYPE' TEXT," + // 1: _type
                "'FULL_NAME' TEXT," + // 2: full_name
                "'USER_NAME' TEXT," + // 3: user_name
                "'EMAIL' TEXT," + // 4: email
                "'CREATED_DTTM' TEXT," + // 5: created_dttm
                "'AUTH_TOKEN' TEXT," + // 6: auth_token
                "'PHONE' TEXT," + // 7: phone
                "'PHONE_VERIFICATION_TOKEN' TEXT," + // 8: phone_verification_token
                "'LOOKUP_ID' INTEGER," + // 9: lookup_id
                "'_STATUS' INTEGER);"); // 10: _status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The statement is reused, and null fields are skipped below. Clearing first makes a
        // skipped parameter NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Index 1 is the key column, bound as text.
            stmt.bindString(1, id);
        }
 
        String _type = entity.get_type();
        if (_type != null) {
            stmt.bindString(2, _type);
        }
 
        String full_name = entity.getFull_name();
        if (full_name != null) {
            stmt.bindString(3, full_name);
        }
 
        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(4, user_name);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
 
        String created_dttm = entity.getCreated_dttm();
        if (created_dttm != null) {
            stmt.bindString(6, created_dttm);
        }
 
        String auth_token = entity.getAuth_token();
        if (auth_token != null) {
            stmt.bindString(7, auth_token);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(8, phone);
        }
 
        String phone_verification_token = entity.getPhone_verification_token();
        if (phone_verification_token != null) {
            stmt.bindString(9, phone_verification_token);
        }
 
        Long lookup_id = entity.getLookup_id();
        if (lookup_id != null) {
            // The Long goes to column 10 via bindLong, matching the INTEGER column LOOKUP_ID.
            stmt.bindLong(10, lookup_id);
        }
 
        Integer _status = entity.get_status();
        if (_status != null) {
            // The Integer is widened to long for bindLong, and column 11 stores it as INTEGER.
            stmt.bindLong(11, _status);
        }
    }

    @Override
    protected void attachEntity(User entity) {
        super.attachEntity(entity);
        // Runs after the base registration and gives the entity the session this DAO was built
        // with.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read as a String from offset 0, and a NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order, so offset + n is field n. offset lets the
        // entity's columns start later in the row, e.g. offset 2 reads the id from cursor column
        // 2.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // _type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // full_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // user_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // email
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // created_dttm
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // auth_token
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // phone
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // phone_verification_token
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // lookup_id
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // _status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Overwrites an existing instance field by field in the same column order instead of
        // creating a new object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.set_type(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFull_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUser_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreated_dttm(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAuth_token(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPhone(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhone_verification_token(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLookup_id(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.set_status(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(User entity, long rowId) {
        // rowId is ignored because the key is the entity's own id. For example, inserting a User
        // with id "u1" returns "u1" whatever rowid SQLite chose.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(User entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that User entities may be updated.
        return true;
    }
    
}
