/*
 * Maps GroupServerContact entities to the GROUP_SERVER_CONTACT table, which has no primary key.
 * The table has only four nullable columns and a unique index on the group and server contact
 * pair. Property ordinals, createTable column order, statement bind indexes and cursor offsets all
 * use the same order: group, lookup, server contact, status. Three cached parameterised queries
 * list the link rows for a given group, contact or server contact. The deep-load methods build one
 * SELECT that LEFT JOINs the group, contact and server contact tables, then split each joined row
 * by column offsets into the entity and its resolved relations.
 */
package com.mi.blab.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "GROUP_SERVER_CONTACT".
*/
public class GroupServerContactDao extends AbstractDao<GroupServerContact, Void> {

    public static final String TABLENAME = "GROUP_SERVER_CONTACT";

    /**
     * Properties of entity GroupServerContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is bound at statement index n+1 and read at cursor offset+n; changing the
         * order here requires the same change in bindValues and both readEntity methods.
         */
        public final static Property Group_id = new Property(0, String.class, "group_id", false, "GROUP_ID");
        public final static Property Lookup_id = new Property(1, Long.class, "lookup_id", false, "LOOKUP_ID");
        public final static Property Server_contact_id = new Property(2, String.class, "server_contact_id", false, "SERVER_CONTACT_ID");
        public final static Property _status = new Property(3, Integer.class, "_status", false, "_STATUS");
    }

    /**
     * Only the two-argument constructor sets this field; getSelectDeep, loadCurrentDeep and
     * attachEntity all use it.
     */
    private DaoSession daoSession;

    /**
     * Lazily built relation queries, one per foreign key; each is created once under the DAO lock
     * and then reused.
     */
    private Query<GroupServerContact> blabGroup_ContactsQuery;
    private Query<GroupServerContact> contact_GroupsQuery;
    private Query<GroupServerContact> serverContact_GroupsQuery;

    public GroupServerContactDao(DaoConfig config) {
        super(config);
    }
    
    public GroupServerContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix applies to the index, so both statements are skipped when the objects
        // already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'GROUP_SERVER_CONTACT' (" + //
                "'GROUP_ID' TEXT," + // 0: group_id
                "'LOOKUP_ID' INTEGER," + // 1: lookup_id
                "'SERVER_CONTACT_ID' TEXT," + // 2: server_contact_id
                "'_STATUS' INTEGER);"); // 3: _status
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_GROUP_SERVER_CONTACT_GROUP_ID_SERVER_CONTACT_ID " +
                "ON GROUP_SERVER_CONTACT" +
                " (GROUP_ID,SERVER_CONTACT_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUP_SERVER_CONTACT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupServerContact entity) {
        // The compiled statement is reused across entities, and null fields are left unbound;
        // clearing first makes them bind as SQL NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(1, group_id);
        }
 
        Long lookup_id = entity.getLookup_id();
        if (lookup_id != null) {
            stmt.bindLong(2, lookup_id);
        }
 
        String server_contact_id = entity.getServer_contact_id();
        if (server_contact_id != null) {
            stmt.bindString(3, server_contact_id);
        }
 
        Integer _status = entity.get_status();
        if (_status != null) {
            stmt.bindLong(4, _status);
        }
    }

    @Override
    protected void attachEntity(GroupServerContact entity) {
        super.attachEntity(entity);
        // Passes the session to the entity so its lazy getters and delete/update/refresh work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no primary key column, so the key type is Void and readKey, getKey and
        // updateKeyAfterInsert all yield null.
        return null;    
    }

    /** @inheritdoc */
    @Override
    public GroupServerContact readEntity(Cursor cursor, int offset) {
        // offset lets this read the entity's four columns out of a wider joined cursor; the isNull
        // checks keep SQL NULL as Java null rather than 0 or an empty value.
        GroupServerContact entity = new GroupServerContact( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // group_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // lookup_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // server_contact_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // _status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupServerContact entity, int offset) {
        // Overwrites an existing instance in place, which refresh relies on.
        entity.setGroup_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLookup_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setServer_contact_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.set_status(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(GroupServerContact entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(GroupServerContact entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "contacts" to-many relationship of BlabGroup. */
    public List<GroupServerContact> _queryBlabGroup_Contacts(String group_id) {
        synchronized (this) {
            // Built once with a null placeholder; each call replaces parameter 0 with the real
            // group id.
            if (blabGroup_ContactsQuery == null) {
                QueryBuilder<GroupServerContact> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Group_id.eq(null));
                blabGroup_ContactsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a per-thread instance, so setParameter on one thread cannot
        // change another thread's running query.
        Query<GroupServerContact> query = blabGroup_ContactsQuery.forCurrentThread();
        query.setParameter(0, group_id);
        return query.list();
    }

    /** Internal query to resolve the "groups" to-many relationship of Contact. */
    public List<GroupServerContact> _queryContact_Groups(Long lookup_id) {
        synchronized (this) {
            if (contact_GroupsQuery == null) {
                QueryBuilder<GroupServerContact> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Lookup_id.eq(null));
                contact_GroupsQuery = queryBuilder.build();
            }
        }
        Query<GroupServerContact> query = contact_GroupsQuery.forCurrentThread();
        query.setParameter(0, lookup_id);
        return query.list();
    }

    /** Internal query to resolve the "groups" to-many relationship of ServerContact. */
    public List<GroupServerContact> _queryServerContact_Groups(String server_contact_id) {
        synchronized (this) {
            if (serverContact_GroupsQuery == null) {
                QueryBuilder<GroupServerContact> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Server_contact_id.eq(null));
                serverContact_GroupsQuery = queryBuilder.build();
            }
        }
        Query<GroupServerContact> query = serverContact_GroupsQuery.forCurrentThread();
        query.setParameter(0, server_contact_id);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        // Built once and cached; the joined DAOs' column lists are assumed not to change for the
        // life of this DAO.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // The column blocks must stay in the order T, T0, T1, T2, because loadCurrentDeep
            // advances its offset in exactly this order.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getBlabGroupDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getContactDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getServerContactDao().getAllColumns());
            builder.append(" FROM GROUP_SERVER_CONTACT T");
            // LEFT JOIN keeps link rows whose group, contact or server contact is missing; the
            // joined columns are then NULL.
            builder.append(" LEFT JOIN BLAB_GROUP T0 ON T.'GROUP_ID'=T0.'ID'");
            builder.append(" LEFT JOIN CONTACT T1 ON T.'LOOKUP_ID'=T1.'LOOKUP_ID'");
            builder.append(" LEFT JOIN SERVER_CONTACT T2 ON T.'SERVER_CONTACT_ID'=T2.'ID'");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected GroupServerContact loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads columns 0–3. offset then starts at 4, the first BlabGroup column; for example, if
        // BLAB_GROUP had 5 columns, the contact block would start at 9.
        GroupServerContact entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        // loadCurrentOther yields null when the joined row is absent, so the entity keeps its own
        // key.
        BlabGroup blabGroup = loadCurrentOther(daoSession.getBlabGroupDao(), cursor, offset);

        // setBlabGroup also rewrites group_id from the joined group, and the other two setters do
        // the same for their keys; a row the LEFT JOIN found missing keeps its key.
        if (blabGroup != null) {
            entity.setBlabGroup(blabGroup);
        }
        // Advances past the whole group block whether or not a group matched, because the columns
        // are present in every row.
        offset += daoSession.getBlabGroupDao().getAllColumns().length;


        Contact contact = loadCurrentOther(daoSession.getContactDao(), cursor, offset);

        if (contact != null) {
            entity.setContact(contact);
        }
        offset += daoSession.getContactDao().getAllColumns().length;


        ServerContact serverContact = loadCurrentOther(daoSession.getServerContactDao(), cursor, offset);

        if (serverContact != null) {
            entity.setServerContact(serverContact);
        }


        return entity;    
    }

    public GroupServerContact loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        // The WHERE clause is built from the primary key columns, and the key is bound as its
        // string form.
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // An empty result returns null; more than one matching row throws instead of choosing
            // one.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock=true because a single load takes the identity-scope lock itself.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new GroupServerContact objects. */
    public List<GroupServerContact> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // Pre-sized to the cursor's row count, which is 0 for an empty cursor; in that case
        // nothing is locked and an empty list is returned.
        List<GroupServerContact> list = new ArrayList<GroupServerContact>(count);
        
        if (cursor.moveToFirst()) {
            // One lock for the whole batch, released in the finally block even if a row fails to
            // load.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // lock=false because the scope is already locked above.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<GroupServerContact> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // The cursor is closed whether loading succeeds or throws.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<GroupServerContact> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the joins, so it must start with its own keyword (for
        // example "WHERE T.GROUP_ID=?") and refer to the T, T0, T1 and T2 aliases.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
