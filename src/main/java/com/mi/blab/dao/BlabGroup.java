package com.mi.blab.dao;

import com.mi.blab.DAO;
import com.mi.blab.Interfaces.BlabInterface;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Group entity. The participant_* lists are not columns; they hold the selection that save writes
 * out as link rows.
 */
public class BlabGroup extends BlabDao implements BlabDao.BlabDaoBusInterface {

    private Long client_id;
    private String id;
    private String user_id;
    private String _type;
    private Integer private_ind;
    private String title;
    private Long created_ts;
    private Long updated_ts;
    private Integer _status;
    private transient DaoSession daoSession;
    private transient BlabGroupDao myDao;
    private ArrayList<User> participant_users;
    private List<Contact> participant_contacts;
    private ArrayList<String> participant_user_ids;
    private List<String> participant_contact_ids;
    private List<GroupUser> users;
    private List<GroupServerContact> contacts;

    public BlabGroup() {
    }

    public BlabGroup(String id) {
        this.id = id;
    }

    public BlabGroup(Long client_id, String id, String user_id, String _type, Integer private_ind, String title, Long created_ts, Long updated_ts, Integer _status) {
        this.client_id = client_id;
        this.id = id;
        this.user_id = user_id;
        this._type = _type;
        this.private_ind = private_ind;
        this.title = title;
        this.created_ts = created_ts;
        this.updated_ts = updated_ts;
        this._status = _status;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // With no session myDao is null, so delete, update and refresh throw DaoException.
        myDao = daoSession != null ? daoSession.getBlabGroupDao() : null;
    }

    public Long getClient_id() {
        return client_id;
    }

    public void setClient_id(Long client_id) {
        this.client_id = client_id;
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

    public String get_type() {
        return _type;
    }

    public void set_type(String _type) {
        this._type = _type;
    }

    public Integer getPrivate_ind() {
        return private_ind;
    }

    public void setPrivate_ind(Integer private_ind) {
        this.private_ind = private_ind;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getCreated_ts() {
        return created_ts;
    }

    public void setCreated_ts(Long created_ts) {
        this.created_ts = created_ts;
    }

    public Long getUpdated_ts() {
        return updated_ts;
    }

    public void setUpdated_ts(Long updated_ts) {
        this.updated_ts = updated_ts;
    }

    public Integer get_status() {
        return _status;
    }

    public void set_status(Integer _status) {
        this._status = _status;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GroupUser> getUsers() {
        if (users == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GroupUserDao targetDao = daoSession.getGroupUserDao();
            // The query runs outside the lock, so two threads may both query. The recheck keeps
            // only the first result, and it stays cached until resetUsers.
            List<GroupUser> usersNew = targetDao._queryBlabGroup_Users(id);
            synchronized (this) {
                if(users == null) {
                    users = usersNew;
                }
            }
        }
        return users;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetUsers() {
        users = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GroupServerContact> getContacts() {
        if (contacts == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GroupServerContactDao targetDao = daoSession.getGroupServerContactDao();
            // Same double-checked caching as getUsers; cleared by resetContacts.
            List<GroupServerContact> contactsNew = targetDao._queryBlabGroup_Contacts(id);
            synchronized (this) {
                if(contacts == null) {
                    contacts = contactsNew;
                }
            }
        }
        return contacts;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetContacts() {
        contacts = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}.
     Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}.
     Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}.
     Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void save(){
        save(false);
    }

    @Override
    public void save(boolean update){
        save(update, false);
    }

    @Override
    public void remove() {

    }

    /**
     * Soft delete: every GroupUser of this group is set to STATUS_DELETED and written back in one
     * transaction. No rows are removed.
     */
    public void deleteAllUsers() {
        BlabInterface blab = new BlabInterface();
        List<GroupUser> dbusers = blab.getGroupUsers(this.getId());
        GroupUserDao guDao = DAO.getInstance().getGroupUserDao();
        for (GroupUser user : dbusers) {
            user.set_status(STATUS_DELETED);
        }
        if (dbusers != null && dbusers.size() > 0) {
            guDao.insertOrReplaceInTx(dbusers);
        }
    }

    /**
     * Same soft delete for GroupServerContact links.
     */
    public void deleteAllServerContacts() {
        BlabInterface blab = new BlabInterface();
        List<GroupServerContact> dbcontacts = blab.getGroupServerContacts(this.getId());
        GroupServerContactDao gscDao = DAO.getInstance().getGroupServerContactDao();
        for (GroupServerContact contact : dbcontacts) {
            contact.set_status(STATUS_DELETED);
        }
        if (dbcontacts != null && dbcontacts.size() > 0) {
            gscDao.insertOrReplaceInTx(dbcontacts);
        }
    }

    /**
     * Order matters: all existing links are marked deleted first. Then one link per participant id
     * is saved with status 0 (active), so links whose id is no longer listed stay STATUS_DELETED.
     */
    public void save(boolean update, boolean silent){
        deleteAllUsers();
        deleteAllServerContacts();

        // With a null id list, the group ends up with no active user links.
        if (participant_user_ids != null) {
            for (String id : participant_user_ids) {
                GroupUser groupuser = new GroupUser();
                groupuser.setGroup_id(this.getId());
                groupuser.setUser_id(id);
                groupuser.set_status(STATUS_ACTIVE);
                groupuser.save(true);
            }
        }
        if (participant_contact_ids != null) {
            for (String id : participant_contact_ids) {
                GroupServerContact groupsc = new GroupServerContact();
                groupsc.setGroup_id(this.getId());
                ServerContactDao scDao = DAO.getInstance().getServerContactDao();
                // When no ServerContact has this id, the link is saved without a lookup_id.
                ServerContact dbContact = scDao.load(id);
                if (dbContact != null) {
                    groupsc.setLookup_id(dbContact.getLookup_id());
                }
                groupsc.setServer_contact_id(id);
                groupsc.set_status(STATUS_ACTIVE);
                groupsc.save(true);
            }
        }

        // A missing client_id is filled with the current time in milliseconds before the row is
        // written. removeAsFriend looks up the Friend by this value.
        if (getClient_id() == null) {
            this.setClient_id(System.currentTimeMillis());
        }
        // update true uses insertOrReplace; false uses a plain insert, which is silently skipped
        // if the row already exists.
        super.save(update, DAO.getInstance().getBlabGroupDao(), this, this.getId(), silent);
    }

    /**
     * Starts the id lists that save writes out as links, when none came from the server, from the
     * group's active links, so a selection adds to its members.
     */
    private void startIds() {
        BlabInterface blab = new BlabInterface();
        if (participant_user_ids == null) {
            participant_user_ids = new ArrayList<String>();
            if (getId() != null) {
                for (GroupUser link : blab.getGroupUsers(getId())) {
                    participant_user_ids.add(link.getUser_id());
                }
            }
        }
        if (participant_contact_ids == null) {
            participant_contact_ids = new ArrayList<String>();
            if (getId() != null) {
                for (GroupServerContact link : blab.getGroupServerContacts(getId())) {
                    participant_contact_ids.add(link.getServer_contact_id());
                }
            }
        }
    }

    /**
     * A selected contact's stored server contact gives its link id; one not yet on the server has
     * none.
     */
    private void addContactId(Contact contact) {
        ServerContact dbContact = DAO.getInstance().getServerContactDao().queryBuilder()
                .where(ServerContactDao.Properties.Lookup_id.eq(contact.getLookup_id())).limit(1).unique();
        if (dbContact != null) {
            participant_contact_ids.add(dbContact.getId());
        }
    }

    /**
     * Appends to the existing lists, so repeated calls accumulate entries. A friend with a
     * non-empty user_id adds its User when one exists; otherwise it adds its Contact when one
     * exists. The ids that save links are added with them.
     */
    public void setFriends(ArrayList<Friend> friend_selection) {
        if (participant_contacts == null) {
            participant_contacts = new ArrayList<Contact>();
        }
        if (participant_users == null) {
            participant_users = new ArrayList<User>();
        }
        startIds();
        for (int i = 0; i < friend_selection.size(); i++) {
            Friend friend = friend_selection.get(i);
            String userid = friend.getUser_id();
            if (userid != null && !userid.isEmpty()) {
                User user = friend.getUser();
                if (user != null) {
                    participant_users.add(user);
                    participant_user_ids.add(user.getId());
                }
            } else {
                Contact contact = friend.getContact();
                if (contact != null) {
                    contact.getOrderedPhones();
                    participant_contacts.add(contact);
                    addContactId(contact);
                }
            }
        }
    }

    /**
     * Returns a Friend built from this group when the current member belongs to it and is not
     * leaving it (5). Otherwise it deletes the group's Friend row and returns null.
     */
    public Friend addOrRemoveFriend(Long update_time) {
        Friend friend = null;
        if (containsMe() && !Integer.valueOf(STATUS_PENDING_DELETE).equals(_status)) {
            friend = Friend.getFriendFromGroup(this, update_time);
        } else {
            removeAsFriend();
        }
        return friend;
    }

    public void removeAsFriend() {

        // unique() returns null when no Friend matches and throws when more than one matches this
        // client_id.
        Query<Friend> q = DAO.getInstance().getFriendDao().queryBuilder()
                .where(FriendDao.Properties.Group_client_id.eq(this.getClient_id())).build();
        Friend friend = q.unique();
        if (friend != null) {
            friend.delete();
        }
    }

    /**
     * Appends to participant_contacts, with the ids that save links, and skips null entries.
     */
    public void setContacts(ArrayList<Contact> contact_selection) {
        if (participant_contacts == null) {
            participant_contacts = new ArrayList<>();
        }
        startIds();

        for (int i = 0; i < contact_selection.size(); i++) {
            Contact contact = contact_selection.get(i);
            if (contact != null) {
                contact.getOrderedPhones();
                participant_contacts.add(contact);
                addContactId(contact);
            }
        }
    }
    /**
     * Uses the cached getUsers list, so it throws when the group is detached, and it can be stale
     * after save until resetUsers is called. Matching is by user_id only; no status is checked
     * here.
     */
    public boolean containsMe() {
        BlabInterface blab = new BlabInterface();
        List<GroupUser> groupUsers = this.getUsers();
        boolean inGroup = false;
        String meId = blab.getMemberMeId();
        for (GroupUser gUser : groupUsers) {
            if (gUser.getUser_id().equals(meId)) {
                inGroup = true;
            }
        }
        return inGroup;
    }
}
