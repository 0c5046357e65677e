/*
 * Holds one GROUP_SERVER_CONTACT row, which links a group id, a contact lookup id and a server
 * contact id, with a status. Each of the three to-one getters loads its target lazily through the
 * DaoSession injected by __setDaoSession and caches it along with the key it was loaded for. Each
 * setter writes both the object and the key, so the cache and the foreign key stay in step.
 * delete, update and refresh need that injected DAO, but save goes through the BlabDao base with
 * the GroupServerContactDao taken from the DAO singleton.
 */
package com.mi.blab.dao;

import com.mi.blab.DAO;

import de.greenrobot.dao.DaoException;

public class GroupServerContact extends BlabDao implements BlabDao.BlabDaoBusInterface {

    private String group_id;
    private Long lookup_id;
    private String server_contact_id;
    private Integer _status;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Cached target of getServerContact; it is only valid for the key held in
     * serverContact__resolvedKey.
     */
    private ServerContact serverContact;
    /** Used for active entity operations. */
    private transient GroupServerContactDao myDao;

    /**
     * Key that serverContact was loaded for; while it is null, the next getServerContact call
     * performs a load.
     */
    private String serverContact__resolvedKey;

    private Contact contact;
    /**
     * Lookup id that contact was loaded for; getContact compares it with equals, unlike the two
     * String keys.
     */
    private Long contact__resolvedKey;


    private BlabGroup blabGroup;
    private String blabGroup__resolvedKey;

    public GroupServerContact() {
    }


    public GroupServerContact(String group_id, Long lookup_id,
                              String server_contact_id, Integer _status) {
        this.group_id = group_id;
        this.lookup_id = lookup_id;
        this.server_contact_id = server_contact_id;
        this._status = _status;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session detaches the entity: myDao becomes null, so the getters, delete, update
        // and refresh then throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGroupServerContactDao() : null;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public Long getLookup_id() {
        return lookup_id;
    }

    public void setLookup_id(Long lookup_id) {
        this.lookup_id = lookup_id;
    }

    public String getServer_contact_id() {
        return server_contact_id;
    }

    public void setServer_contact_id(String server_contact_id) {
        this.server_contact_id = server_contact_id;
    }

    public Integer get_status() {
        return _status;
    }

    public void set_status(Integer _status) {
        this._status = _status;
    }

    /** To-one relationship, resolved on first access. */
    public BlabGroup getBlabGroup() {
        String __key = this.group_id;
        // A load happens when nothing is cached yet or the cached key no longer matches group_id;
        // a null group_id is loaded again on every call, because the stored key stays null.
        if (blabGroup__resolvedKey == null
                || blabGroup__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BlabGroupDao targetDao = daoSession.getBlabGroupDao();
            BlabGroup blabGroupNew = targetDao.load(__key);
            // Only the assignment is locked, so the object and its key are published together; the
            // load itself runs outside the lock.
            synchronized (this) {
                blabGroup = blabGroupNew;
                blabGroup__resolvedKey = __key;
            }
        }
        return blabGroup;
    }

    public void setBlabGroup(BlabGroup blabGroup) {
        synchronized (this) {
            this.blabGroup = blabGroup;
            // The key is taken from the group, so a following getBlabGroup returns this object
            // without a database load; passing null clears group_id.
            group_id = blabGroup == null ? null : blabGroup.getId();
            blabGroup__resolvedKey = group_id;
        }
    }
    public Contact getContact() {
        Long __key = this.lookup_id;
        // Example: if lookup_id changes from 7 to 9, the equals check fails and Contact 9 is
        // loaded; a new Long 7 that equals the cached key reuses the cached contact.
        if (contact__resolvedKey == null
                || !contact__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContactDao targetDao = daoSession.getContactDao();
            Contact contactNew = targetDao.load(__key);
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
            // The foreign key is the contact's lookup_id, not its row id, which matches the
            // CONTACT join on LOOKUP_ID.
            lookup_id = contact == null ? null : contact.getLookup_id();
            contact__resolvedKey = lookup_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public ServerContact getServerContact() {
        String __key = this.server_contact_id;
        if (serverContact__resolvedKey == null
                || serverContact__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ServerContactDao targetDao = daoSession.getServerContactDao();
            ServerContact serverContactNew = targetDao.load(__key);
            synchronized (this) {
                serverContact = serverContactNew;
                serverContact__resolvedKey = __key;
            }
        }
        return serverContact;
    }

    public void setServerContact(ServerContact serverContact) {
        synchronized (this) {
            this.serverContact = serverContact;
            server_contact_id = serverContact == null ? null : serverContact.getId();
            serverContact__resolvedKey = server_contact_id;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, which GroupServerContactDao.attachEntity calls for
        // entities that pass through the session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }

        myDao.refresh(this);
    }

    @Override
    public void save(boolean update) {
        // Uses the DAO singleton's GroupServerContactDao rather than myDao, so this path does not
        // check whether the entity is attached.
        super.save(update, DAO.getInstance().getGroupServerContactDao(), this, null, true);
    }

    @Override
    public void remove() {
    }
}
