package com.mi.blab.dao;

import com.mi.blab.DAO;

import de.greenrobot.dao.DaoException;

/**
 * Join row linking a group to a user. It has no primary key; the unique (group, user) index
 * makes a save replace the existing link.
 */
public class GroupUser extends BlabDao implements BlabDao.BlabDaoBusInterface {

    private String group_id;
    private String user_id;
    private Integer _status;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GroupUserDao myDao;

    private User user;
    private String user__resolvedKey;

    public GroupUser() {
    }

    public GroupUser(String group_id, String user_id, Integer _status) {
        this.group_id = group_id;
        this.user_id = user_id;
        this._status = _status;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGroupUserDao() : null;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Integer get_status() {
        return _status;
    }

    public void set_status(Integer _status) {
        this._status = _status;
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        String __key = this.user_id;
        if (user__resolvedKey == null || user__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            User userNew = targetDao.load(__key);
            synchronized (this) {
                user = userNew;
                user__resolvedKey = __key;
            }
        }
        return user;
    }

    public void setUser(User user) {
        synchronized (this) {
            this.user = user;
            user_id = user == null ? null : user.getId();
            user__resolvedKey = user_id;
        }
    }

    @Override
    public void save(boolean update) {
        super.save(update, DAO.getInstance().getGroupUserDao(), this, null, true);
    }

    @Override
    public void remove() {
    }
}
