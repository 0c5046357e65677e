/*
 * Maps Activation entities to the ACTIVATION SQLite table for greenDAO's AbstractDao. The
 * Properties ordinals, the CREATE TABLE column order, the 1-based bind indices in bindValues and
 * the cursor offsets in readEntity all follow one column order, with the key in column 0. The base
 * class calls bindValues to write a row, readEntity to build or refill an entity from a query row,
 * and updateKeyAfterInsert to copy the new row id back. Changing a column means changing all four
 * places together.
 */
package com.mi.blab.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table ACTIVATION.
*/
public class ActivationDao extends AbstractDao<Activation, Long> {

    public static final String TABLENAME = "ACTIVATION";

    /**
     * Properties of entity Activation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary key flag true; the column is named _id, unlike the upper-case
         * names of the rest.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Category = new Property(1, String.class, "category", false, "CATEGORY");
        public final static Property Action = new Property(2, String.class, "action", false, "ACTION");
        public final static Property Label = new Property(3, String.class, "label", false, "LABEL");
        public final static Property Value = new Property(4, Long.class, "value", false, "VALUE");
        public final static Property Uid = new Property(5, String.class, "uid", false, "UID");
        public final static Property Epoch = new Property(6, Long.class, "epoch", false, "EPOCH");
        public final static Property _status = new Property(7, Integer.class, "_status", false, "_STATUS");
    };

    private DaoSession daoSession;

    public ActivationDao(DaoConfig config) {
        super(config);
    }
    
    public ActivationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on a database that already has the
        // table, instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite makes it an alias of the row id and assigns a new
        // one when NULL is inserted.
        db.execSQL("CREATE TABLE " + constraint + "'ACTIVATION' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'CATEGORY' TEXT," + // 1: category
                "'ACTION' TEXT," + // 2: action
                "'LABEL' TEXT," + // 3: label
                "'VALUE' INTEGER," + // 4: value
                "'UID' TEXT," + // 5: uid
                "'EPOCH' INTEGER," + // 6: epoch
                "'_STATUS' INTEGER);"); // 7: _status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACTIVATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Activation entity) {
        // Clearing first makes every null field below go in as SQL NULL; otherwise a value bound
        // earlier at that index would remain.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind index is the property ordinal plus one: ordinal 0 binds at 1, ordinal 7
            // (_status) at 8. A null id is left unbound, so SQLite picks the key.
            stmt.bindLong(1, id);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(2, category);
        }
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(3, action);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(4, label);
        }
 
        Long value = entity.getValue();
        if (value != null) {
            stmt.bindLong(5, value);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(6, uid);
        }
 
        Long epoch = entity.getEpoch();
        if (epoch != null) {
            stmt.bindLong(7, epoch);
        }
 
        Integer _status = entity.get_status();
        if (_status != null) {
            // The Integer widens to the long that bindLong takes.
            stmt.bindLong(8, _status);
        }
    }

    @Override
    protected void attachEntity(Activation entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session so it can reach its own DAO.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 of this table, read relative to offset, which is where this table's
        // columns start in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Activation readEntity(Cursor cursor, int offset) {
        // Each isNull check turns SQL NULL back into a Java null instead of a numeric default; for
        // example a row (5, 'ui', NULL, ...) yields id 5, category "ui" and a null action.
        Activation entity = new Activation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // category
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // action
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // label
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // value
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // uid
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // epoch
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // _status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Activation entity, int offset) {
        // Refills an existing entity, id included, in the same column order as the constructor
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategory(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAction(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLabel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setValue(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEpoch(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.set_status(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Activation entity, long rowId) {
        // Because _id aliases the row id, the rowId SQLite returned is the key: inserting with a
        // null id that gets row id 12 leaves the entity with id 12.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Activation entity) {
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
