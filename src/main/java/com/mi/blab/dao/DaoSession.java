/*
 * Builds one greenDAO session over an open SQLiteDatabase and holds one DAO for each of the app's
 * fifteen entity types. The constructor takes the shared per-DAO configs from the map and clones
 * each one. It gives each clone an identity scope of the requested type, builds the DAO on that
 * clone, and registers it under its entity class. Entities attached to this session reach their
 * related DAOs through the getters. clear() empties every identity-scope cache at once and leaves
 * the database rows untouched.
 */
package com.mi.blab.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * Session-local config copies, one per DAO. Each holds the identity scope that clear()
     * empties, so they are kept as fields and not only handed to the DAOs.
     */
    private final DaoConfig userDaoConfig;
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig phoneDaoConfig;
    private final DaoConfig friendDaoConfig;
    private final DaoConfig postDaoConfig;
    private final DaoConfig mediaDaoConfig;
    private final DaoConfig uploadDaoConfig;
    private final DaoConfig activationDaoConfig;
    private final DaoConfig valueDaoConfig;
    private final DaoConfig smsDaoConfig;
    private final DaoConfig blabGroupDaoConfig;
    private final DaoConfig groupUserDaoConfig;
    private final DaoConfig groupServerContactDaoConfig;
    private final DaoConfig serverContactDaoConfig;

    /**
     * DAOs built once in the constructor and never replaced, so each getter returns the same
     * instance for the life of the session.
     */
    private final UserDao userDao;
    private final DeviceDao deviceDao;
    private final ContactDao contactDao;
    private final PhoneDao phoneDao;
    private final FriendDao friendDao;
    private final PostDao postDao;
    private final MediaDao mediaDao;
    private final UploadDao uploadDao;
    private final ActivationDao activationDao;
    private final ValueDao valueDao;
    private final SmsDao smsDao;
    private final BlabGroupDao blabGroupDao;
    private final GroupUserDao groupUserDao;
    private final GroupServerContactDao groupServerContactDao;
    private final ServerContactDao serverContactDao;

    /**
     * The map must hold an entry for each of the fifteen DAO classes read below; a missing key
     * makes get() return null and the clone() call fail. The type argument picks the
     * identity-scope kind used by every DAO in this session.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up on the next line private to this session, so two
        // sessions built from the same map do not share cached entities.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        // Must run before the DAO is built on this config; the DAO reads its identity scope from
        // the config when it is constructed.
        userDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        phoneDaoConfig = daoConfigMap.get(PhoneDao.class).clone();
        phoneDaoConfig.initIdentityScope(type);

        friendDaoConfig = daoConfigMap.get(FriendDao.class).clone();
        friendDaoConfig.initIdentityScope(type);

        postDaoConfig = daoConfigMap.get(PostDao.class).clone();
        postDaoConfig.initIdentityScope(type);

        mediaDaoConfig = daoConfigMap.get(MediaDao.class).clone();
        mediaDaoConfig.initIdentityScope(type);

        uploadDaoConfig = daoConfigMap.get(UploadDao.class).clone();
        uploadDaoConfig.initIdentityScope(type);

        activationDaoConfig = daoConfigMap.get(ActivationDao.class).clone();
        activationDaoConfig.initIdentityScope(type);

        valueDaoConfig = daoConfigMap.get(ValueDao.class).clone();
        valueDaoConfig.initIdentityScope(type);

        smsDaoConfig = daoConfigMap.get(SmsDao.class).clone();
        smsDaoConfig.initIdentityScope(type);

        blabGroupDaoConfig = daoConfigMap.get(BlabGroupDao.class).clone();
        blabGroupDaoConfig.initIdentityScope(type);

        groupUserDaoConfig = daoConfigMap.get(GroupUserDao.class).clone();
        groupUserDaoConfig.initIdentityScope(type);

        groupServerContactDaoConfig = daoConfigMap.get(GroupServerContactDao.class).clone();
        groupServerContactDaoConfig.initIdentityScope(type);

        serverContactDaoConfig = daoConfigMap.get(ServerContactDao.class).clone();
        serverContactDaoConfig.initIdentityScope(type);

        // DAOs are created only after all configs are cloned and scoped. Each receives this
        // session so the entities it loads can resolve relations through the other DAOs.
        userDao = new UserDao(userDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        phoneDao = new PhoneDao(phoneDaoConfig, this);
        friendDao = new FriendDao(friendDaoConfig, this);
        postDao = new PostDao(postDaoConfig, this);
        mediaDao = new MediaDao(mediaDaoConfig, this);
        uploadDao = new UploadDao(uploadDaoConfig, this);
        activationDao = new ActivationDao(activationDaoConfig, this);
        valueDao = new ValueDao(valueDaoConfig, this);
        smsDao = new SmsDao(smsDaoConfig, this);
        blabGroupDao = new BlabGroupDao(blabGroupDaoConfig, this);
        groupUserDao = new GroupUserDao(groupUserDaoConfig, this);
        groupServerContactDao = new GroupServerContactDao(groupServerContactDaoConfig, this);
        serverContactDao = new ServerContactDao(serverContactDaoConfig, this);

        // Registration maps each entity class to its DAO. The base session's generic methods, such
        // as insert or load taking an entity or class, find the right DAO through this map.
        registerDao(User.class, userDao);
        registerDao(Device.class, deviceDao);
        registerDao(Contact.class, contactDao);
        registerDao(Phone.class, phoneDao);
        registerDao(Friend.class, friendDao);
        registerDao(Post.class, postDao);
        registerDao(Media.class, mediaDao);
        registerDao(Upload.class, uploadDao);
        registerDao(Activation.class, activationDao);
        registerDao(Value.class, valueDao);
        registerDao(Sms.class, smsDao);
        registerDao(BlabGroup.class, blabGroupDao);
        registerDao(GroupUser.class, groupUserDao);
        registerDao(GroupServerContact.class, groupServerContactDao);
        registerDao(ServerContact.class, serverContactDao);
    }
    
    /**
     * Empties the cached entity instances of every DAO, in no particular dependency order. Objects
     * already handed out stay valid, but later loads build new instances from the database instead
     * of returning the cached ones.
     */
    public void clear() {
        userDaoConfig.getIdentityScope().clear();
        deviceDaoConfig.getIdentityScope().clear();
        contactDaoConfig.getIdentityScope().clear();
        phoneDaoConfig.getIdentityScope().clear();
        friendDaoConfig.getIdentityScope().clear();
        postDaoConfig.getIdentityScope().clear();
        mediaDaoConfig.getIdentityScope().clear();
        uploadDaoConfig.getIdentityScope().clear();
        activationDaoConfig.getIdentityScope().clear();
        valueDaoConfig.getIdentityScope().clear();
        smsDaoConfig.getIdentityScope().clear();
        blabGroupDaoConfig.getIdentityScope().clear();
        groupUserDaoConfig.getIdentityScope().clear();
        groupServerContactDaoConfig.getIdentityScope().clear();
        serverContactDaoConfig.getIdentityScope().clear();
    }

    /**
     * Getters return the DAO built in the constructor; entities call them from __setDaoSession and
     * from lazy relation lookups.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public PhoneDao getPhoneDao() {
        return phoneDao;
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }

    public PostDao getPostDao() {
        return postDao;
    }

    public MediaDao getMediaDao() {
        return mediaDao;
    }

    public UploadDao getUploadDao() {
        return uploadDao;
    }

    public ActivationDao getActivationDao() {
        return activationDao;
    }

    public ValueDao getValueDao() {
        return valueDao;
    }

    public SmsDao getSmsDao() {
        return smsDao;
    }

    public BlabGroupDao getBlabGroupDao() {
        return blabGroupDao;
    }

    public GroupUserDao getGroupUserDao() {
        return groupUserDao;
    }

    public GroupServerContactDao getGroupServerContactDao() {
        return groupServerContactDao;
    }

    public ServerContactDao getServerContactDao() {
        return serverContactDao;
    }

}
