/*
 * Maps a friend row that links to a User through user_id, to a Contact through contact_id (the
 * contact's lookup id), or to a group through group_client_id. It carries a display name and an
 * updated_at time. The static getFriendFrom* methods find an existing friend by user, contact or
 * group, create one when none matches, move updated_at only forward, and always save with the
 * update flag. save fills a missing name from the linked contact or user before handing off to the
 * BlabDao base class. delete reports the removal through the base event hook. getFriendImage reads
 * photos only from the image cache.
 */
package com.mi.blab.dao;

import android.graphics.Bitmap;

import com.mi.blab.AppConsts;
import com.mi.blab.BlabUtil;
import com.mi.blab.DAO;
import com.mi.blab.Interfaces.BlabInterface;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.Query;

/**
 * Friend entity.
 */
public class Friend extends BlabDao implements BlabDao.BlabDaoBusInterface {

    /**
     * Long primary key; equals and hashCode depend only on it.
     */
    private Long id;
    private String user_id;
    private Long group_client_id;
    private Long contact_id;
    private String user_name;
    /**
     * When set through touch(), holds epoch milliseconds; the getFriendFrom* methods compare it to
     * decide whether to advance it.
     */
    private Long updated_at;
    private Integer face_id;
    private Integer _status;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FriendDao myDao;

    /**
     * Lazy caches for the two to-one relations, each paired with the key value it was loaded for.
     */
    private User user;
    private String user__resolvedKey;

    private Contact contact;
    private Long contact__resolvedKey;

    public Friend() {
    }

    public Friend(Long id) {
        this.id = id;
    }

    public Friend(Long id, String user_id, Long group_client_id, Long contact_id, String user_name, Long updated_at, Integer face_id, Integer _status) {
        this.id = id;
        this.user_id = user_id;
        this.group_client_id = group_client_id;
        this.contact_id = contact_id;
        this.user_name = user_name;
        this.updated_at = updated_at;
        this.face_id = face_id;
        this._status = _status;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getFriendDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Long getGroup_client_id() {
        return group_client_id;
    }

    public void setGroup_client_id(Long group_client_id) {
        this.group_client_id = group_client_id;
    }

    public Long getContact_id() {
        return contact_id;
    }

    public void setContact_id(Long contact_id) {
        this.contact_id = contact_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public Long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Long updated_at) {
        this.updated_at = updated_at;
    }

    public Integer getFace_id() {
        return face_id;
    }

    public void setFace_id(Integer face_id) {
        this.face_id = face_id;
    }

    public Integer get_status() {
        return _status;
    }

    public void set_status(Integer _status) {
        this._status = _status;
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        // Same lazy-load scheme as Device.getUser: it reloads when the stored key is not the same
        // String object as user_id.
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

    /** To-one relationship, resolved on first access. */
    public Contact getContact() {
        Long __key = this.contact_id;
        // Compares with equals, so setting contact_id to another Long holding the same value does
        // not reload. For example, after resolving 5, setContact_id(5L) keeps the cache and
        // setContact_id(6L) loads again. When contact_id is null, the resolved key is stored as
        // null, so every call reloads.
        if (contact__resolvedKey == null || !contact__resolvedKey.equals(__key)) {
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
            // The foreign key is taken from the contact's lookup id, so contact_id always holds
            // Contact lookup ids.
            contact_id = contact == null ? null : contact.getLookup_id();
            contact__resolvedKey = contact_id;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
        // Runs after the row is removed and reports the deletion with the table name and this id;
        // update and refresh send no event.
        event(myDao.getTablename(), OPERATION_DELETE, getId());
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
    @Override
    public boolean equals(Object obj) {
        // Two friends are equal when their ids are equal; an unsaved friend (no id) equals only
        // itself.
        if (obj != null && obj == this) {
            return true;
        } else if (obj instanceof Friend) {
            Friend that = (Friend) obj;
            // An unsaved friend makes this return false, even against another unsaved Friend.
            return this.getId() != null && this.getId().equals(that.getId());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: every friend without an id hashes to 0.
        return getId() == null ? 0 : getId().hashCode();
    }

    public void save() {
        save(false);
    }

    /**
     * Changes updated_at only in memory; nothing is written until save.
     */
    public void touch() {
        touch(System.currentTimeMillis());
    }

    public void touch(Long updated_at) {
        this.setUpdated_at(updated_at);
    }

    @Override
    public void save(boolean update) {

        BlabInterface blab = new BlabInterface();
        blab.getMemberMeId();

        // Fills the name only when it is missing. The contact's full name takes precedence over
        // the user's name, and nothing is filled when both ids are null.
        if (getUser_name() == null) {
            if (getContact_id() != null) {
                Contact contact = DAO.getInstance().getContactDao().load(getContact_id());
                setUser_name(contact.getFull_name());
            } else if (getUser_id() != null) {
                User user = DAO.getInstance().getUserDao().load(getUser_id());
                setUser_name(user.getUser_name());
            }
        }

        // Passes user_id, not id, as the key. For friends linked only to a contact or a group,
        // that key is null.
        super.save(update, DAO.getInstance().getFriendDao(), this, getUser_id());

    }

    @Override
    public void remove() {
        // status 2 marks the entity as deleted
        set_status(STATUS_DELETED);
        // Soft delete through save with the update flag; the row stays.
        save(true);
    }

    /**
     * When touch is true the friend is stamped with the current time; when false, null is passed
     * and updated_at is not advanced.
     */
    public static Friend getFriendFromUser(User user, boolean touch) {
        Long time = null;
        if (touch)
            time = System.currentTimeMillis();
        return getFriendFromUser(user, time);
    }

    public static Friend getFriendFromUser(User user, Long update_time) {
        if (user == null)
            return null;

        Friend friend = null;
        FriendDao fDao = DAO.getInstance().getFriendDao();
        // unique() throws DaoException if more than one row matches, so at most one friend may
        // exist per user_id.
        Query<Friend> q = fDao.queryBuilder().where(FriendDao.Properties.User_id.eq(user.getId())).build();
        friend = q.unique();
        // When no friend matches the user id, the user's lookup id is tried against contact_id
        // before a new friend is created.
        if (friend == null) {
            Long lookup_id = user.getLookup_id();
            if (lookup_id != null) {
                Query<Friend> query = fDao.queryBuilder().where(FriendDao.Properties.Contact_id.eq(lookup_id)).build();
                friend = query.unique();
            }

            if (friend == null) {
                friend = new Friend();
                // Only a brand-new friend is stamped here, and update_time may be null.
                friend.touch(update_time);
            }

            String name = user.getUser_name();

            // A non-empty contact name replaces the user's name. For example, user name "bob" and
            // contact "Robert" give "Robert"; an empty contact name keeps "bob".
            if (lookup_id != null) {
                friend.setContact_id(lookup_id);
                Contact contact = DAO.getInstance().getContactDao().load(lookup_id);
                if (contact != null && contact.getFull_name() != null && contact.getFull_name().length() > 0) {
                    name = contact.getFull_name();
                }
            }

            // Linking and renaming happen only when no friend matched the user id directly; a
            // friend found by user_id keeps its stored name.
            friend.setUser_id(user.getId());
            friend.setUser_name(name);
        }

        // updated_at only moves forward. For example, with a stored value of 1000, an update_time
        // of 900 leaves it unchanged and 1200 sets it to 1200; a null stored value is always
        // replaced.
        if (update_time != null && (friend.getUpdated_at() == null || update_time > friend.getUpdated_at())) {
            friend.touch(update_time);
        }

        // Saves every time, even when nothing changed.
        friend.save(true);

        return friend;
    }


    public static Friend getFriendFromContact(Contact contact, boolean touch) {
        Long time = null;
        if (touch)
            time = System.currentTimeMillis();
        return getFriendFromContact(contact, time);
    }

    public static Friend getFriendFromContact(Contact contact, Long update_time) {
        if (contact == null)
            return null;

        Friend friend = null;
        // A contact without a lookup id is never matched, so each call creates a new friend whose
        // contact_id is null.
        if (contact.getLookup_id() != null) {
            FriendDao fDao = DAO.getInstance().getFriendDao();
            Query<Friend> q = fDao.queryBuilder().where(FriendDao.Properties.Contact_id.eq(contact.getLookup_id())).build();
            friend = q.unique();
        }
        if (friend == null) {
            friend = new Friend();
            friend.setContact_id(contact.getLookup_id());
            friend.setUser_name(contact.getFull_name());
            friend.touch(update_time);
        }

        if (update_time != null && (friend.getUpdated_at() == null || update_time > friend.getUpdated_at())) {
            friend.touch(update_time);
        }

        friend.save(true);

        return friend;
    }

    /**
     * If no group has this id, load returns null, and getFriendFromGroup then returns null without
     * saving.
     */
    public static Friend getFriendFromGroupId(String group_id, boolean touch) {

        BlabGroupDao bgDao = DAO.getInstance().getBlabGroupDao();
        BlabGroup bGroup = bgDao.load(group_id);

        return getFriendFromGroup(bGroup, touch);
    }

    public static Friend getFriendFromGroup(BlabGroup bGroup, boolean touch) {
        Long time = null;
        if (touch)
            time = System.currentTimeMillis();
        return getFriendFromGroup(bGroup, time);
    }

    /**
     * Returns null for a null group; otherwise it finds or creates the friend by the group's
     * client id and saves it.
     */
    public static Friend getFriendFromGroup(BlabGroup bGroup, Long update_time) {
        Friend friend = null;
        if (bGroup != null) {
            FriendDao fDao = DAO.getInstance().getFriendDao();
            // unique() throws if two friends share this group client id.
            Query<Friend> q = fDao.queryBuilder().where(FriendDao.Properties.Group_client_id.eq(bGroup.getClient_id())).build();
            friend = q.unique();
            if (friend == null) {
                friend = new Friend();
                friend.setGroup_client_id(bGroup.getClient_id());
                // The group title becomes the display name only when the friend is first created
                // here.
                friend.setUser_name(bGroup.getTitle());
                friend.touch(update_time);
            }

            if (update_time != null && (friend.getUpdated_at() == null || update_time > friend.getUpdated_at())) {
                friend.touch(update_time);
            }

            friend.save(true);

        }
        return friend;
    }

    /**
     * Checks the user-photo cache entry for user_id first and, only on a miss, the contact-photo
     * entry for contact_id. It never loads from storage, so it returns null when neither entry is
     * cached. A null user_id still builds a key, ending in the text "null".
     */
    public Bitmap getFriendImage() {
        Bitmap bitmap = null;
        Long contact_id = getContact_id();
        Bitmap val = BlabUtil.getFromImageCache(AppConsts.KEY_USER_PHOTO + getUser_id());
        if (val != null) {
            bitmap = val;
        } else {
            if (contact_id != null) {
                val = BlabUtil.getFromImageCache("contact_photo_uri_" + contact_id);
                if (val != null) {
                    return val;
                }
            }
        }
        return bitmap;
    }
    // END OF METHODS

}
