/*
 * Entity for one SERVER_CONTACT row: five persisted fields plus a Contact that is loaded lazily,
 * using lookup_id as its key. ServerContactDao reads and binds the fields and, on attach, hands
 * over the DaoSession that getContact needs to load the Contact. setContact keeps lookup_id and
 * the cached Contact in step. save passes the work to the BlabDao superclass, together with the
 * application-wide ServerContactDao and this entity's id.
 */
package com.mi.blab.dao;

import com.mi.blab.DAO;

import de.greenrobot.dao.DaoException;

/**
 * A server-side contact (a group participant without an account), tied to a local contact by
 * lookup id.
 */
public class ServerContact extends BlabDao implements BlabDao.BlabDaoBusInterface {

    private String id;
    private String full_name;
    private Long lookup_id;
    private String _type;
    private Integer _status;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ServerContactDao myDao;

    private Contact contact;
    /**
     * The lookup_id that the cached contact was loaded for; getContact loads again whenever it
     * differs from the current lookup_id.
     */
    private Long contact__resolvedKey;

    public ServerContact() {
    }

    public ServerContact(String id) {
        this.id = id;
    }

    public ServerContact(String id, String full_name, Long lookup_id, String _type, Integer _status) {
        this.id = id;
        this.full_name = full_name;
        this.lookup_id = lookup_id;
        this._type = _type;
        this._status = _status;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // With a null session myDao is null too, and getContact then throws whenever it has to
        // load.
        myDao = daoSession != null ? daoSession.getServerContactDao() : null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public Long getLookup_id() {
        return lookup_id;
    }

    public void setLookup_id(Long lookup_id) {
        this.lookup_id = lookup_id;
    }

    public String get_type() {
        return _type;
    }

    public void set_type(String _type) {
        this._type = _type;
    }

    public Integer get_status() {
        return _status;
    }

    public void set_status(Integer _status) {
        this._status = _status;
    }

    /** To-one relationship, resolved on first access. */
    public Contact getContact() {
        Long __key = this.lookup_id;
        // Example: after a load with lookup_id 7 the cached key is 7, and setting lookup_id to 9
        // makes the keys differ, so the next call loads again. A null lookup_id leaves the cached
        // key null, so every call takes the load path.
        if (contact__resolvedKey == null || !contact__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContactDao targetDao = daoSession.getContactDao();
            Contact contactNew = targetDao.load(__key);
            // The load runs outside the lock; only the contact and its key are written together
            // under it.
            synchronized (this) {
                contact = contactNew;
                contact__resolvedKey = __key;
            }
        }
        return contact;
    }

    public void setContact(Contact contact) {
        synchronized (this) {
            this.contact = contact;
            // Setting a contact rewrites lookup_id from it, or to null for a null contact, and
            // marks that key as resolved, so getContact returns this object without a query.
            lookup_id = contact == null ? null : contact.getLookup_id();
            contact__resolvedKey = lookup_id;
        }
    }

    @Override
    public void save(boolean update) {
        // Uses the DAO from the application-wide DAO instance rather than myDao, so this call does
        // not depend on the entity having been attached to a session.
        super.save(update, DAO.getInstance().getServerContactDao(), this, getId());
    }

    @Override
    public void remove() {
    }
}
