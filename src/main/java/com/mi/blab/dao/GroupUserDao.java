/*
 * Maps GroupUser join rows to the GROUP_USER table, which has no primary key. The key type is
 * Void, and readKey, getKey and updateKeyAfterInsert all return null, so rows cannot be loaded by
 * key and are found through the two relationship queries instead. createTable adds a unique index
 * on (GROUP_ID, USER_ID) alongside the table. Column order is shared by the Properties ordinals,
 * the CREATE TABLE list, the 1-based bind indexes and the cursor offsets.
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
 * DAO for table GROUP_USER.
*/
public class GroupUserDao extends AbstractDao<GroupUser, Void> {

    public static final String TABLENAME = "GROUP_USER";

    /**
     * Properties of entity GroupUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 match the column order in createTable and the offsets read in
         * readEntity; none of them is flagged as primary key.
         */
        public final static Property Group_id = new Property(0, String.class, "group_id", false, "GROUP_ID");
        public final static Property User_id = new Property(1, String.class, "user_id", false, "USER_ID");
        public final static Property _status = new Property(2, Integer.class, "_status", false, "_STATUS");
    };

    /**
     * Passed by attachEntity to each GroupUser. GroupUser.getUser throws a DaoException when it
     * has no session, so entities from a DAO built with the one-argument constructor cannot
     * resolve their user.
     */
    private DaoSession daoSession;

    /**
     * Both queries are built lazily on first use and then reused; the guarded block in each _query
     * method is the only place they are assigned.
     */
    private Query<GroupUser> blabGroup_UsersQuery;
    private Query<GroupUser> user_GroupsQuery;

    public GroupUserDao(DaoConfig config) {
        super(config);
    }
    
    public GroupUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true, the same IF NOT EXISTS prefix goes on both the table and the
        // index, so rerunning on an existing schema fails on neither. In SQLite a unique index
        // treats NULLs as distinct, so rows with a null group or user id never collide.
        db.execSQL("CREATE TABLE " + constraint + "'GROUP_USER' (" + //
                "'GROUP_ID' TEXT," + // 0: group_id
                "'USER_ID' TEXT," + // 1: user_id
                "'_STATUS' INTEGER);"); // 2: _status
        // insertOrReplace overwrites an existing group/user link through this index.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_GROUP_USER_GROUP_ID_USER_ID " +
                "ON GROUP_USER" +
                " (GROUP_ID,USER_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUP_USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupUser entity) {
        // Clearing matters because the null checks below leave parameters unbound; without it a
        // skipped group_id or user_id would reuse the previous row's value and could hit the
        // unique index.
        stmt.clearBindings();
 
        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(1, group_id);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(2, user_id);
        }
 
        Integer _status = entity.get_status();
        if (_status != null) {
            stmt.bindLong(3, _status);
        }
    }

    @Override
    protected void attachEntity(GroupUser entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column, every row reads as a null key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public GroupUser readEntity(Cursor cursor, int offset) {
        // Offsets 0 to 2 follow the column order, and isNull keeps a NULL _status as null in the
        // entity rather than a number.
        GroupUser entity = new GroupUser( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // group_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // _status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupUser entity, int offset) {
        entity.setGroup_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.set_status(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(GroupUser entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(GroupUser entity) {
        // There is no key column, so the base class gets no key to track a GroupUser by.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "users" to-many relationship of BlabGroup. */
    public List<GroupUser> _queryBlabGroup_Users(String group_id) {
        // Synchronizing on the DAO means two threads racing on first use build the query only
        // once.
        synchronized (this) {
            if (blabGroup_UsersQuery == null) {
                QueryBuilder<GroupUser> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real group id is set on each call below.
                queryBuilder.where(Properties.Group_id.eq(null));
                blabGroup_UsersQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setting parameter 0
        // here does not change the value another thread is using.
        Query<GroupUser> query = blabGroup_UsersQuery.forCurrentThread();
        query.setParameter(0, group_id);
        return query.list();
    }

    /** Internal query to resolve the "groups" to-many relationship of User. */
    public List<GroupUser> _queryUser_Groups(String user_id) {
        synchronized (this) {
            if (user_GroupsQuery == null) {
                QueryBuilder<GroupUser> queryBuilder = queryBuilder();
                // Same pattern as the group query, filtering on USER_ID: for user id "u1" the
                // query lists every GROUP_USER row whose USER_ID equals "u1".
                queryBuilder.where(Properties.User_id.eq(null));
                user_GroupsQuery = queryBuilder.build();
            }
        }
        Query<GroupUser> query = user_GroupsQuery.forCurrentThread();
        query.setParameter(0, user_id);
        return query.list();
    }

}
