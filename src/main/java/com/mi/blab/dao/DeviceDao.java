/*
 * Maps Device entities to the 17-column DEVICE table for greenDAO's AbstractDao, keyed by the text
 * column ID at position 0. The created, updated and deleted times are kept as TEXT, and BADGE and
 * _STATUS are the only integer columns; every other field is a string. bindValues, both readEntity
 * methods, the Properties ordinals and CREATE TABLE all use one column order, positions 0 through
 * 16, so adding or moving a column means editing each in step.
 */
package com.mi.blab.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table DEVICE.
*/
public class DeviceDao extends AbstractDao<Device, String> {

    public static final String TABLENAME = "DEVICE";

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary key flag true; readKey and updateKeyAfterInsert both depend
         * on this String key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property User_id = new Property(1, String.class, "user_id", false, "USER_ID");
        public final static Property Android_id = new Property(2, String.class, "android_id", false, "ANDROID_ID");
        public final static Property Android_udid = new Property(3, String.class, "android_udid", false, "ANDROID_UDID");
        public final static Property App_identifier = new Property(4, String.class, "app_identifier", false, "APP_IDENTIFIER");
        public final static Property Os_version = new Property(5, String.class, "os_version", false, "OS_VERSION");
        public final static Property Ios_device_token = new Property(6, String.class, "ios_device_token", false, "IOS_DEVICE_TOKEN");
        /**
         * One of two Integer properties; bound with bindLong and read with getInt.
         */
        public final static Property Badge = new Property(7, Integer.class, "badge", false, "BADGE");
        public final static Property Gcm_registration_id = new Property(8, String.class, "gcm_registration_id", false, "GCM_REGISTRATION_ID");
        public final static Property Timezone = new Property(9, String.class, "timezone", false, "TIMEZONE");
        public final static Property Device_type = new Property(10, String.class, "device_type", false, "DEVICE_TYPE");
        public final static Property Device_details = new Property(11, String.class, "device_details", false, "DEVICE_DETAILS");
        public final static Property Device_debug = new Property(12, String.class, "device_debug", false, "DEVICE_DEBUG");
        /**
         * The three _dttm properties are String-typed, so whatever text the caller writes is
         * stored as is and compared as text in queries.
         */
        public final static Property Created_dttm = new Property(13, String.class, "created_dttm", false, "CREATED_DTTM");
        public final static Property Updated_dttm = new Property(14, String.class, "updated_dttm", false, "UPDATED_DTTM");
        public final static Property Deleted_dttm = new Property(15, String.class, "deleted_dttm", false, "DELETED_DTTM");
        /**
         * Last ordinal, 16, so it binds at index 17.
         */
        public final static Property _status = new Property(16, Integer.class, "_status", false, "_STATUS");
    };

    /**
     * Set only by the two-argument constructor; when built from a config alone it stays null, and
     * attachEntity then hands that null to each entity's __setDaoSession.
     */
    private DaoSession daoSession;

    public DeviceDao(DaoConfig config) {
        super(config);
    }
    
    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on a database that already has the
        // table, instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY and not a row id alias, so inserts do not generate it; the entity
        // must carry its own id.
        db.execSQL("CREATE TABLE " + constraint + "'DEVICE' (" + //
                "'ID' TEXT PRIMARY KEY," + // 0: id
                "'USER_ID' TEXT," + // 1: user_id
                "'ANDROID_ID' TEXT," + // 2: android_id
                "'ANDROID_UDID' TEXT," + // 3: android_udid
                "'APP_IDENTIFIER' TEXT," + // 4: app_identifier
                "'OS_VERSION' TEXT," + // 5: os_version
                "'IOS_DEVICE_TOKEN' TEXT," + // 6: ios_device_token
                "'BADGE' INTEGER," + // 7: badge
                "'GCM_REGISTRATION_ID' TEXT," + // 8: gcm_registration_id
                "'TIMEZONE' TEXT," + // 9: timezone
                "'DEVICE_TYPE' TEXT," + // 10: device_type
                "'DEVICE_DETAILS' TEXT," + // 11: device_details
                "'DEVICE_DEBUG' TEXT," + // 12: device_debug
                "'CREATED_DTTM' TEXT," + // 13: created_dttm
                "'UPDATED_DTTM' TEXT," + // 14: updated_dttm
                "'DELETED_DTTM' TEXT," + // 15: deleted_dttm
                "'_STATUS' INTEGER);"); // 16: _status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true avoids an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DEVICE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Device entity) {
        // Clearing first makes every null field below go in as SQL NULL instead of a value left
        // from an earlier binding.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Index 1 for ordinal 0; every following bind index is the ordinal plus one, up to 17
            // for _status.
            stmt.bindString(1, id);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(2, user_id);
        }
 
        String android_id = entity.getAndroid_id();
        if (android_id != null) {
            stmt.bindString(3, android_id);
        }
 
        String android_udid = entity.getAndroid_udid();
        if (android_udid != null) {
            stmt.bindString(4, android_udid);
        }
 
        String app_identifier = entity.getApp_identifier();
        if (app_identifier != null) {
            stmt.bindString(5, app_identifier);
        }
 
        String os_version = entity.getOs_version();
        if (os_version != null) {
            stmt.bindString(6, os_version);
        }
 
        String ios_device_token = entity.getIos_device_token();
        if (ios_device_token != null) {
            stmt.bindString(7, ios_device_token);
        }
 
        Integer badge = entity.getBadge();
        if (badge != null) {
            // badge goes in at index 8 as a long; a device with badge 3 and only id "d1" otherwise
            // set binds "d1" at 1, 3 at 8, and NULL everywhere else.
            stmt.bindLong(8, badge);
        }
 
        String gcm_registration_id = entity.getGcm_registration_id();
        if (gcm_registration_id != null) {
            stmt.bindString(9, gcm_registration_id);
        }
 
        String timezone = entity.getTimezone();
        if (timezone != null) {
            stmt.bindString(10, timezone);
        }
 
        String device_type = entity.getDevice_type();
        if (device_type != null) {
            stmt.bindString(11, device_type);
        }
 
        String device_details = entity.getDevice_details();
        if (device_details != null) {
            stmt.bindString(12, device_details);
        }
 
        String device_debug = entity.getDevice_debug();
        if (device_debug != null) {
            stmt.bindString(13, device_debug);
        }
 
        String created_dttm = entity.getCreated_dttm();
        if (created_dttm != null) {
            stmt.bindString(14, created_dttm);
        }
 
        String updated_dttm = entity.getUpdated_dttm();
        if (updated_dttm != null) {
            stmt.bindString(15, updated_dttm);
        }
 
        String deleted_dttm = entity.getDeleted_dttm();
        if (deleted_dttm != null) {
            // deleted_dttm is left NULL when unset; this DAO does not filter out rows that have it
            // set.
            stmt.bindString(16, deleted_dttm);
        }
 
        Integer _status = entity.get_status();
        if (_status != null) {
            // Index 17 is the last placeholder and matches the 17 columns created above.
            stmt.bindLong(17, _status);
        }
    }

    @Override
    protected void attachEntity(Device entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session once the base class has attached it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0 of this table, so it is read at offset + 0; a NULL key comes back as
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // Positional arguments in column order: a row starting ('d1', 'u1', NULL, ...) yields id
        // "d1", user_id "u1" and a null android_id. Columns 7 and 16 use getInt, all others
        // getString.
        Device entity = new Device( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // android_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // android_udid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // app_identifier
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // os_version
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ios_device_token
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // badge
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // gcm_registration_id
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // timezone
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // device_type
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // device_details
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // device_debug
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // created_dttm
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // updated_dttm
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // deleted_dttm
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16) // _status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Overwrites every field of an existing device, including its id, from the same positions
        // as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAndroid_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAndroid_udid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setApp_identifier(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOs_version(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIos_device_token(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // A NULL badge column stays null, so a missing badge stays distinguishable from 0.
        entity.setBadge(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setGcm_registration_id(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTimezone(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDevice_type(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDevice_details(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDevice_debug(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // Times come back exactly as stored text; no parsing happens here.
        entity.setCreated_dttm(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUpdated_dttm(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDeleted_dttm(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.set_status(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Device entity, long rowId) {
        // The row id SQLite returns is not used; the text id already set on the entity is returned
        // as the key.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Device entity) {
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
