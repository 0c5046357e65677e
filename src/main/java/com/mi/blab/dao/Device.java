/*
 * Maps one device row, identified by a String id and linked to a user through user_id, plus two
 * public operator fields that the full constructor does not set. When a DaoSession is attached,
 * getUser lazily loads and caches the linked User, and delete, update and refresh go through the
 * attached DeviceDao. save and remove bypass the attached DAO and pass the DeviceDao from the DAO
 * singleton to the BlabDao base class. remove is a soft delete: it only changes the status and
 * saves again.
 */
package com.mi.blab.dao;

import com.mi.blab.DAO;

import de.greenrobot.dao.DaoException;

/**
 * Device entity.
 */
public class Device extends BlabDao implements BlabDao.BlabDaoBusInterface {

    /**
     * String primary key, also the key handed to the base save.
     */
    private String id;
    private String user_id;
    private String android_id;
    private String android_udid;
    private String app_identifier;
    private String os_version;
    private String ios_device_token;
    private Integer badge;
    private String gcm_registration_id;
    private String timezone;
    private String device_type;
    private String device_details;
    private String device_debug;
    private String created_dttm;
    private String updated_dttm;
    private String deleted_dttm;
    private Integer _status;
    /**
     * Public with no accessors; callers read and write these directly.
     */
    public String operator;
    public String operator_name;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DeviceDao myDao;

    /**
     * Cached User and the user_id value it was loaded for. getUser compares the two to decide
     * whether the cache is stale.
     */
    private User user;
    private String user__resolvedKey;

    public Device() {
    }

    /**
     * Creates an entity with only its key set; every other field stays null.
     */
    public Device(String id) {
        this.id = id;
    }

    /**
     * Sets every column field at once and leaves operator and operator_name null.
     */
    public Device(String id, String user_id, String android_id, String android_udid, String app_identifier, String os_version, String ios_device_token, Integer badge, String gcm_registration_id, String timezone, String device_type, String device_details, String device_debug, String created_dttm, String updated_dttm, String deleted_dttm, Integer _status) {
        this.id = id;
        this.user_id = user_id;
        this.android_id = android_id;
        this.android_udid = android_udid;
        this.app_identifier = app_identifier;
        this.os_version = os_version;
        this.ios_device_token = ios_device_token;
        this.badge = badge;
        this.gcm_registration_id = gcm_registration_id;
        this.timezone = timezone;
        this.device_type = device_type;
        this.device_details = device_details;
        this.device_debug = device_debug;
        this.created_dttm = created_dttm;
        this.updated_dttm = updated_dttm;
        this.deleted_dttm = deleted_dttm;
        this._status = _status;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao also becomes null, and delete, update, refresh
        // and getUser then throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDeviceDao() : null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAndroid_id() {
        return android_id;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public String getAndroid_udid() {
        return android_udid;
    }

    public void setAndroid_udid(String android_udid) {
        this.android_udid = android_udid;
    }

    public String getApp_identifier() {
        return app_identifier;
    }

    public void setApp_identifier(String app_identifier) {
        this.app_identifier = app_identifier;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getIos_device_token() {
        return ios_device_token;
    }

    public void setIos_device_token(String ios_device_token) {
        this.ios_device_token = ios_device_token;
    }

    public Integer getBadge() {
        return badge;
    }

    public void setBadge(Integer badge) {
        this.badge = badge;
    }

    public String getGcm_registration_id() {
        return gcm_registration_id;
    }

    public void setGcm_registration_id(String gcm_registration_id) {
        this.gcm_registration_id = gcm_registration_id;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getDevice_details() {
        return device_details;
    }

    public void setDevice_details(String device_details) {
        this.device_details = device_details;
    }

    public String getDevice_debug() {
        return device_debug;
    }

    public void setDevice_debug(String device_debug) {
        this.device_debug = device_debug;
    }

    public String getCreated_dttm() {
        return created_dttm;
    }

    public void setCreated_dttm(String created_dttm) {
        this.created_dttm = created_dttm;
    }

    public String getUpdated_dttm() {
        return updated_dttm;
    }

    public void setUpdated_dttm(String updated_dttm) {
        this.updated_dttm = updated_dttm;
    }

    public String getDeleted_dttm() {
        return deleted_dttm;
    }

    public void setDeleted_dttm(String deleted_dttm) {
        this.deleted_dttm = deleted_dttm;
    }

    public Integer get_status() {
        return _status;
    }

    public void set_status(Integer _status) {
        this._status = _status;
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        // Reads user_id once, so the key used for the load matches the key stored as resolved.
        String __key = this.user_id;
        // Reloads when nothing has been resolved yet, or when the stored key is not the same
        // String object as user_id. For example, after setUser_id with a freshly built String, the
        // next call loads again.
        if (user__resolvedKey == null || user__resolvedKey != __key) {
            // The detached check is reached only when a load is needed; a cached user is still
            // returned from a detached entity.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            User userNew = targetDao.load(__key);
            // The load runs outside the lock. Only the user/key pair is written together, so a
            // thread that locks this object never sees one updated without the other.
            synchronized (this) {
                user = userNew;
            	user__resolvedKey = __key;
            }
        }
        return user;
    }

    /**
     * Sets the foreign key from the given user and marks it resolved, so the next getUser returns
     * this object without a query. Passing null clears both user_id and the cache.
     */
    public void setUser(User user) {
        synchronized (this) {
            this.user = user;
            user_id = user == null ? null : user.getId();
            user__resolvedKey = user_id;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Requires an attached session; this removes the row through the DAO, unlike remove(),
        // which only changes status.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here

    public void save() {
        // New-entity path: the update flag is false.
        save(false);
    }

    @Override
    public void save(boolean update) {

        // Uses the DeviceDao from the DAO singleton instead of myDao, so this works without an
        // attached session. The entity's own id is passed as the key.
        super.save(update, DAO.getInstance().getDeviceDao(), this, getId());

    }

    @Override
    public void remove() {
        // status 2 marks the entity as deleted
        set_status(STATUS_DELETED);
        // Persists the status change with the update flag set. No row is deleted here.
        save(true);
    }

    // END OF METHODS

}
