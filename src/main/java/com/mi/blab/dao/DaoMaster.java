/*
 * Declares the database schema at version 76 and knows every DAO class in it. It can create or
 * drop all fifteen tables in one call, and it registers the same fifteen DAO classes so that each
 * new DaoSession gets their configurations. OpenHelper creates the tables when a database is first
 * opened. DevOpenHelper handles a version change by deleting all data and rebuilding the schema.
 */
package com.mi.blab.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 76): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file and calls
     * onUpgrade when the stored one is lower. Raising it is what triggers that migration.
     */
    public static final int SCHEMA_VERSION = 76;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // A DAO must appear here, in dropAllTables and in the constructor's registrations. If it
        // is left out here, a new install gets no table for it.
        UserDao.createTable(db, ifNotExists);
        DeviceDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        PhoneDao.createTable(db, ifNotExists);
        FriendDao.createTable(db, ifNotExists);
        PostDao.createTable(db, ifNotExists);
        MediaDao.createTable(db, ifNotExists);
        UploadDao.createTable(db, ifNotExists);
        ActivationDao.createTable(db, ifNotExists);
        ValueDao.createTable(db, ifNotExists);
        SmsDao.createTable(db, ifNotExists);
        BlabGroupDao.createTable(db, ifNotExists);
        GroupUserDao.createTable(db, ifNotExists);
        GroupServerContactDao.createTable(db, ifNotExists);
        ServerContactDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Called with ifExists true from onUpgrade, so a table that was never created does not
        // make the drop fail.
        UserDao.dropTable(db, ifExists);
        DeviceDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
        PhoneDao.dropTable(db, ifExists);
        FriendDao.dropTable(db, ifExists);
        PostDao.dropTable(db, ifExists);
        MediaDao.dropTable(db, ifExists);
        UploadDao.dropTable(db, ifExists);
        ActivationDao.dropTable(db, ifExists);
        ValueDao.dropTable(db, ifExists);
        SmsDao.dropTable(db, ifExists);
        BlabGroupDao.dropTable(db, ifExists);
        GroupUserDao.dropTable(db, ifExists);
        GroupServerContactDao.dropTable(db, ifExists);
        ServerContactDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because it does not define onUpgrade, which SQLiteOpenHelper requires.
     * Subclasses decide how a version change is handled.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only for a new, empty database.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every stored row, contacts included, is lost before the tables are rebuilt at the
            // new version.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each registration adds a configuration for that DAO to daoConfigMap. DaoSession receives
     * that map, so a DAO that is not registered here has no configuration in any session.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserDao.class);
        registerDaoClass(DeviceDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(PhoneDao.class);
        registerDaoClass(FriendDao.class);
        registerDaoClass(PostDao.class);
        registerDaoClass(MediaDao.class);
        registerDaoClass(UploadDao.class);
        registerDaoClass(ActivationDao.class);
        registerDaoClass(ValueDao.class);
        registerDaoClass(SmsDao.class);
        registerDaoClass(BlabGroupDao.class);
        registerDaoClass(GroupUserDao.class);
        registerDaoClass(GroupServerContactDao.class);
        registerDaoClass(ServerContactDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The Session identity scope caches entities by key, so loading the same key twice in one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
