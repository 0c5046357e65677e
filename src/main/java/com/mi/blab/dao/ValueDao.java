/*
 * Maps Value key/value settings to the VALUE table, keyed by the text KEY column. bindValues
 * writes the two fields and readEntity reads them back in the same order. Because KEY is the
 * primary key, the insertOrReplace in Value.put overwrites the row of an existing key. Likewise,
 * the load in Value.get finds at most one row per key.
 */
package com.mi.blab.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table VALUE.
*/
public class ValueDao extends AbstractDao<Value, String> {

    public static final String TABLENAME = "VALUE";

    /**
     * Properties of entity Value.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Value = new Property(1, String.class, "value", false, "VALUE");
    };

    private DaoSession daoSession;

    public ValueDao(DaoConfig config) {
        super(config);
    }
    
    public ValueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // KEY TEXT PRIMARY KEY allows one row per key, which is what makes insertOrReplace a
        // replace for a repeated key.
        db.execSQL("CREATE TABLE " + constraint + "'VALUE' (" + //
                "'KEY' TEXT PRIMARY KEY," + // 0: key
                "'VALUE' TEXT);"); // 1: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VALUE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Value entity) {
        // The statement is reused, so clearing first makes a Value with a null value bind NULL
        // rather than the previous entity's text.
        stmt.clearBindings();
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Value readEntity(Cursor cursor, int offset) {
        // Offset 0 holds the key and offset 1 the value, in the order createTable declares them.
        Value entity = new Value( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // value
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Value entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Value entity, long rowId) {
        // rowId is ignored because the key is the entity's own text. For example, inserting a
        // Value with key "auth_token" returns "auth_token".
        return entity.getKey();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Value entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getKey();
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
