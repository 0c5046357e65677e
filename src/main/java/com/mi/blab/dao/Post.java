/*
 * Stores one post as a database entity and decides how it is persisted along with the people and
 * media linked to it. Relation getters lazily load the linked server contact, friend, contact,
 * user, upload and media list through the DaoSession set by __setDaoSession. The full save path
 * first looks up any stored row with the same id. It persists only posts that come from the
 * current member or whose media can be shown. Before the base BlabDao save it links friends and
 * recipients through saveFriends and stores each Media through saveMedia, which can also cache a
 * small thumbnail. The no-argument remove marks the row for deletion and saves it again.
 */
package com.mi.blab.dao;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;

import com.mi.blab.AppConsts;
import com.mi.blab.BlabTracker;
import com.mi.blab.BlabUtil;
import com.mi.blab.DAO;
import com.mi.blab.Interfaces.BlabInterface;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;
import com.solnelix.bonfire.BonfireUtil;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Works both as a row filled through the full constructor or setters and as a live entity whose
 * relation getters need an attached DaoSession. The BlabDao base class does the actual persistence
 * for save, dumbSave and remove.
 */
public class Post extends BlabDao implements BlabDao.BlabDaoBusInterface {

	/**
	 * Primary key; it is also the key that save uses to look up any existing row. saveFriends
	 * calls contains on it, so it must be set before that method runs.
	 */
	private String id;

	/**
	 * Columns from here to _status match the full constructor's parameters one for one.
	 */
	private String _type;
	private String recipient_group_id;
    private String recipient_user_id;
    private String recipient_server_contact_id;
    private Long recipient_lookup_id;
    private Long recipient_friend_id;
    private Long friend_id;
    private Long contact_id;
    private Long lookup_id;
    private String user_id;
    private String target;
    private String preview_target;
    private String liked_by_me_dttm;
    private Integer like_cnt;
    private String share_token;
    private Long created_ts;
    private Long updated_ts;
    private String created_dttm;
    private String viewed_by_me_dttm;
    private String viewed_by_other_dttm;
    private Long upload_id;
    private Integer _indicator_status;
    private Integer _status;

    /**
     * Lazily filled by getMedia, but save, isViewable and saveMedia read this field directly and
     * never trigger a query, so a null here means "no media" to them.
     */
    public List<Media> media;

    /**
     * These list and array fields are not constructor parameters and are not among the columns
     * listed above. isToMe, saveFriends and saveMedia(Upload) read them as the post's recipients
     * and media ids.
     */
    private ArrayList<String> to_users;
    private ArrayList<String> recipient_user_ids;
    private ArrayList<String> recipient_group_ids;
    private ArrayList<String> recipient_contact_ids;
    private ArrayList<String> media_ids;
    private ArrayList<Contact> to_contacts;
    private ArrayList<Contact> recipient_contacts;
    private String[] to_groups;

    /**
     * These cached relation objects are filled by the matching get or set methods and are paired
     * with the *__resolvedKey fields below.
     */
    private Contact contact;
    private ServerContact serverContact;
    private Friend friend;
    private Upload upload;
    private User user;

    /**
     * Takes every column value, in the same order as the fields are declared.
     */
    public Post(String id, String _type, String recipient_group_id,
                String recipient_user_id, String recipient_server_contact_id,
                Long recipient_lookup_id, Long recipient_friend_id, Long friend_id,
                Long contact_id, Long lookup_id, String user_id, String target, String preview_target,
                String liked_by_me_dttm, Integer like_cnt, String share_token,
                Long created_ts, Long updated_ts, String created_dttm,
                String viewed_by_me_dttm, String viewed_by_other_dttm,
                Long upload_id, Integer _indicator_status, Integer _status) {
        this.id = id;
        this._type = _type;
        this.recipient_group_id = recipient_group_id;
        this.recipient_user_id = recipient_user_id;
        this.recipient_server_contact_id = recipient_server_contact_id;
        this.recipient_lookup_id = recipient_lookup_id;
        this.recipient_friend_id = recipient_friend_id;
        this.friend_id = friend_id;
        this.contact_id = contact_id;
        this.lookup_id = lookup_id;
        this.user_id = user_id;
        this.target = target;
        this.preview_target = preview_target;
        this.liked_by_me_dttm = liked_by_me_dttm;
        this.like_cnt = like_cnt;
        this.share_token = share_token;
        this.created_ts = created_ts;
        this.updated_ts = updated_ts;
        this.created_dttm = created_dttm;
        this.viewed_by_me_dttm = viewed_by_me_dttm;
        this.viewed_by_other_dttm = viewed_by_other_dttm;
        this.upload_id = upload_id;
        this._indicator_status = _indicator_status;
        this._status = _status;
    }
 
    public Post() {
    }


    /**
     * Transient fields are left out of the stored row. Both stay null until __setDaoSession runs,
     * and delete, update, refresh and every relation getter throw while they are null.
     */
    private transient PostDao myDao;

    private transient DaoSession daoSession;

    /** Used to resolve relations */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, after which those calls throw DaoException.
        myDao = daoSession != null ? daoSession.getPostDao() : null;
    }

    public Post(String id) {
        this.id = id;
    }

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

    public String get_type() {
        return _type;
    }

    public void set_type(String _type) {
        this._type = _type;
    }

    public String getRecipient_group_id() {
        return recipient_group_id;
    }

    public void setRecipient_group_id(String recipient_group_id) {
        this.recipient_group_id = recipient_group_id;
    }

    public String getRecipient_user_id() {
        return recipient_user_id;
    }

    public void setRecipient_user_id(String recipient_user_id) {
        this.recipient_user_id = recipient_user_id;
    }

    public String getRecipient_server_contact_id() {
        return recipient_server_contact_id;
    }

    public void setRecipient_server_contact_id(
            String recipient_server_contact_id) {
        this.recipient_server_contact_id = recipient_server_contact_id;
    }

    public Long getRecipient_lookup_id() {
        return recipient_lookup_id;
    }

    public void setRecipient_lookup_id(Long recipient_lookup_id) {
        this.recipient_lookup_id = recipient_lookup_id;
    }

    public Long getRecipient_friend_id() {
        return recipient_friend_id;
    }

    public void setRecipient_friend_id(Long recipient_friend_id) {
        this.recipient_friend_id = recipient_friend_id;
    }

    public Long getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(Long friend_id) {
        this.friend_id = friend_id;
    }

    public Long getLookup_id() {
        return lookup_id;
    }

    public void setLookup_id(Long lookup_id) {
        this.lookup_id = lookup_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getPreview_target() {
        return preview_target;
    }

    public void setPreview_target(String preview_target) {
        this.preview_target = preview_target;
    }

    public String getLiked_by_me_dttm() {
        return liked_by_me_dttm;
    }

    public void setLiked_by_me_dttm(String liked_by_me_dttm) {
        this.liked_by_me_dttm = liked_by_me_dttm;
    }

    public Integer getLike_cnt() {
        return like_cnt;
    }

    public void setLike_cnt(Integer like_cnt) {
        this.like_cnt = like_cnt;
    }

    public String getShare_token() {
        return share_token;
    }

    public void setShare_token(String share_token) {
        this.share_token = share_token;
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

    public String getCreated_dttm() {
        return created_dttm;
    }

    public void setCreated_dttm(String created_dttm) {
        this.created_dttm = created_dttm;
    }

    public String getViewed_by_me_dttm() {
        return viewed_by_me_dttm;
    }

    public void setViewed_by_me_dttm(String viewed_by_me_dttm) {
        this.viewed_by_me_dttm = viewed_by_me_dttm;
    }

    public String getViewed_by_other_dttm() {
        return viewed_by_other_dttm;
    }

    public void setViewed_by_other_dttm(String viewed_by_other_dttm) {
        this.viewed_by_other_dttm = viewed_by_other_dttm;
    }

    public Long getUpload_id() {
        return upload_id;
    }

    public void setUpload_id(Long upload_id) {
        this.upload_id = upload_id;
    }

    public Integer get_indicator_status() {
        return _indicator_status;
    }

    public void set_indicator_status(Integer _indicator_status) {
        this._indicator_status = _indicator_status;
    }

    public Integer get_status() {
        return _status;
    }

    public void set_status(Integer _status) {
        this._status = _status;
    }

    
    /**
     * Holds the foreign key value that the cached serverContact was loaded for. A null value
     * forces a load on the next access.
     */
    private String serverContact__resolvedKey;

    /** To-one relationship, resolved on first access. */
    public ServerContact getServerContact() {
        // Loads again when no key has been resolved yet or the key differs from the one last
        // resolved. The load runs outside the lock, and only the assignment of the object and its
        // key happens inside it.
        String __key = this.recipient_server_contact_id;
        if (serverContact__resolvedKey == null
                || serverContact__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException(
                        "Entity is detached from DAO context");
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
    
    /** called by internal mechanisms, do not call yourself. */
    public void setServerContact(ServerContact serverContact) {
        synchronized (this) {
            this.serverContact = serverContact;
            // Keeps the foreign key column in step with the object, and marks the key as resolved
            // so the next get returns this object without a query.
            recipient_server_contact_id = serverContact == null ? null
                    : serverContact.getId();
            serverContact__resolvedKey = recipient_server_contact_id;
        }
    }

    private Long friend__resolvedKey;
    /** To-one relationship, resolved on first access. */
    public Friend getFriend() {
        // Same lazy pattern as getServerContact, keyed by friend_id. Long values are compared with
        // equals, so a changed friend_id triggers a reload.
        Long __key = this.friend_id;
        if (friend__resolvedKey == null
                || !friend__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException(
                        "Entity is detached from DAO context");
            }
            FriendDao targetDao = daoSession.getFriendDao();
            Friend friendNew = targetDao.load(__key);
            synchronized (this) {
                friend = friendNew;
                friend__resolvedKey = __key;
            }
        }
        return friend;
    }
    
    /** called by internal mechanisms, do not call yourself. */
    public void setFriend(Friend friend) {
        synchronized (this) {
            this.friend = friend;
            friend_id = friend == null ? null : friend.getId();
            friend__resolvedKey = friend_id;
        }
    }

    private Long contact__resolvedKey;
    /** To-one relationship, resolved on first access. */
    public Contact getContact() {
        // The key here is lookup_id, not contact_id, so the contact is found through its lookup
        // id.
        Long __key = this.lookup_id;
        if (contact__resolvedKey == null
                || !contact__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException(
                        "Entity is detached from DAO context");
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
    
    /** called by internal mechanisms, do not call yourself. */
    public void setContact(Contact contact) {
        synchronized (this) {
            this.contact = contact;
            // Copies the contact's lookup id into lookup_id, the column getContact reads, so the
            // cached object and its key stay matched.
            lookup_id = contact == null ? null : contact.getLookup_id();
            contact__resolvedKey = lookup_id;
        }
    }

    private String user__resolvedKey;
    /** To-one relationship, resolved on first access. */
    public User getUser() {
        // Keyed by user_id with the same load-then-lock pattern as the other to-one getters.
        String __key = this.user_id;
        if (user__resolvedKey == null
                || user__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException(
                        "Entity is detached from DAO context");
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
    
    /** called by internal mechanisms, do not call yourself. */
    public void setUser(User user) {
        synchronized (this) {
            this.user = user;
            user_id = user == null ? null : user.getId();
            user__resolvedKey = user_id;
        }
    }

    private Long upload__resolvedKey;
    /** To-one relationship, resolved on first access. */
    public Upload getUpload() {
        // Keyed by upload_id. saveMedia(boolean) reads the upload field directly, so that upload
        // only reaches the media once this getter or setUpload has filled it.
        Long __key = this.upload_id;
        if (upload__resolvedKey == null
                || !upload__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException(
                        "Entity is detached from DAO context");
            }
            UploadDao targetDao = daoSession.getUploadDao();
            Upload uploadNew = targetDao.load(__key);
            synchronized (this) {
                upload = uploadNew;
                upload__resolvedKey = __key;
            }
        }
        return upload;
    }
    
    /** called by internal mechanisms, do not call yourself. */
    public void setUpload(Upload upload) {
        synchronized (this) {
            this.upload = upload;
            upload_id = upload == null ? null : upload.getId();
            upload__resolvedKey = upload_id;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Media> getMedia() {
        // The check runs twice so that if two threads query at once, only the first result is
        // kept. Every later call returns the same list until resetMedia clears it.
        if (media == null) {
            if (daoSession == null) {
                throw new DaoException(
                        "Entity is detached from DAO context");
            }
            MediaDao targetDao = daoSession.getMediaDao();
            // Queries the media rows whose post id matches this post's id.
            List<Media> mediaNew = targetDao._queryPost_Media(id);
            synchronized (this) {
                if (media == null) {
                    media = mediaNew;
                }
            }
        }
        return media;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMedia() {
        // After this reset, save and isViewable see null media until getMedia runs again.
        media = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // This method, update and refresh all need myDao, which only __setDaoSession assigns.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }


    public Long getContact_id() {
        return contact_id;
    }

    public void setContact_id(Long contact_id) {
        this.contact_id = System.currentTimeMillis();
        this.lookup_id = contact_id;
    }
    

    /**
     * Overload chain: save() becomes save(false), then save(false, false), then save(false, false,
     * true). By default a save is an insert, it is not silent, and media may be downloaded.
     */
    public void save() {
        save(false);
    }

    /**
     * Calls the base save directly and skips the sender, viewability, friend and media steps of
     * the full save.
     */
    public void dumbSave(boolean update, boolean silent){

        super.save( update, DAO.getInstance().getPostDao(), this, this.getId(), silent);
    }

    /**
     * Defaults: silent false, then downloadMedia true.
     */
    @Override
    public void save(boolean update){
        save(update, false);
    }

    public void save(boolean update, boolean silent){
        save(update, silent, true);
    }

    /**
     * Writes the post through the base BlabDao save with the given update and silent flags. The
     * downloadMedia flag is only passed on to the media step.
     */
    public void save(boolean update, boolean silent, boolean downloadMedia) {
        contact_id = System.currentTimeMillis();
        Post prevPost = null;
        // prevPost tells whether this post is already stored. That decides the friend update time,
        // whether pre-download tracking happens, and where a missing status is copied from. A
        // failed query is logged and then treated as "not stored".
        if(getId() != null) {
            PostDao postDao = DAO.getInstance().getPostDao();
            try {
                prevPost = postDao.queryBuilder().where(PostDao.Properties.Id.eq(getId())).unique();
            } catch (Exception e) {
                BonfireLogger.Log(e);
            }
        }

        // Tracking runs only for a post from someone else that is not yet stored and carries
        // media. One fixed user id is tracked under the "BlabBot" label, and every other sender
        // under "User".
        if (!isFromMe() && prevPost == null && media != null){
            if(getUser_id() != null && getUser_id().equals("48c959f9-3de0-15f5-0000-000000000823")){
                BlabTracker.getInstance().track("pre_download", "BlabBot", "", getId());
            } else {
                BlabTracker.getInstance().track("pre_download", "User", "", getId());
            }
            for (Media m : media){
                Media.MediaUrlObject full = m.getFull();
                if (full != null){
                    if (full.getUrl() != null){
                        String fullUrl = full.getUrl();
                        // Records the file extension of each full media URL, taken from its last
                        // dot onward; for example, "clip.mp4" gives ".mp4".
                        BlabTracker.getInstance().track("video", "format", fullUrl.substring(fullUrl.lastIndexOf(".")));
                    }
                }
            }
        }

        BonfireLogger.Log("isFromMe: " + isFromMe() + " isViewable: " + isViewable());
        // A post from someone else whose media can't be shown is not saved at all: no friends,
        // media or row are written.
        if (isFromMe() || isViewable()){
            // A new, unviewed post moves its friends' update time to the post's creation time.
            // created_ts is multiplied by 1000 to match the System.currentTimeMillis scale used in
            // the fallback, so 1,500 becomes 1,500,000. Posts that are already stored or already
            // viewed pass null instead.
            if (prevPost == null && viewed_by_me_dttm == null){
                if (getCreated_ts() != null){
                    saveFriends(getCreated_ts() * 1000);
                } else {
                    saveFriends(System.currentTimeMillis());
                }
            } else {
                saveFriends(null);
            }

            // Media is downloaded only for a post from someone else that the member has not viewed
            // yet, and only when the caller allows it.
            saveMedia(!isFromMe() && viewed_by_me_dttm == null && downloadMedia);

            // If the incoming data carries no status, the stored row's status is kept, so a save
            // from a status-less source does not clear it.
            if (prevPost != null && this.get_status() == null){
                this.set_status(prevPost.get_status());
            }

            super.save( update, DAO.getInstance().getPostDao(), this, this.getId(), silent);
        }
    }

    /**
     * Passing true deletes the row through PostDao. Passing false uses the no-argument remove,
     * which keeps the row.
     */
    public void remove(boolean completely) {
        if (completely){
            PostDao postDao = DAO.getInstance().getPostDao();
            postDao.delete(this);
        } else {
            remove();
        }
    }

    /**
     * Removal keeps the row. It sets status 5 and a non-null viewed_by_me_dttm, then saves it with
     * update set, so the stored row is replaced.
     */
    @Override
    public void remove() {
        // Setting viewed_by_me_dttm to a non-null value also means that a later full save of this
        // object will not download its media or move friend update times.
        this.set_status(STATUS_PENDING_DELETE);
        this.setViewed_by_me_dttm("NOW");
        super.save(true, DAO.getInstance().getPostDao(), this, this.getId());
    }




    /**
     * Returns true when media is null or empty. A Media whose getFull is null is skipped. For
     * example, media with full URLs "a.mp4" and "b.mov" gives false because of the second one.
     */
    public boolean isViewable(){
        if (media != null){
            for (Media m : media) {
                Media.MediaUrlObject full = m.getFull();
                if (full != null){
                    // media without a url or in .mov format can't be shown
                    if (full.getUrl() == null || full.getUrl().endsWith(".mov")){
                        return false;
                    }
                }

            }
        }
        return true;
    }

    /**
     * The current member counts as a recipient when their id is the single recipient_user_id, or
     * appears in recipient_user_ids or in to_users. The lists are checked only while no match has
     * been found, and null lists are skipped.
     */
    public boolean isToMe(){
        BlabInterface blab = new BlabInterface();

        String meId = blab.getMemberMeId();

        boolean toMe = false;

        if (this.getRecipient_user_id() != null && this.getRecipient_user_id().equals(meId)){
            toMe = true;
        }else if (this.recipient_user_ids != null){
            for(String id : recipient_user_ids){
                if (id.equals(meId)){
                    toMe = true;
                    break;
                }
            }
        }
        if (!toMe && this.to_users != null){
            for(String id : to_users){
                if (id.equals(meId)){
                    toMe = true;
                    break;
                }
            }
        }
        return toMe;

    }

    public boolean isFromMe(){
        BlabInterface blab = new BlabInterface();
        // Returns true when the post has no user_id or the member id is unknown. Such posts are
        // treated as the member's own, so the full save always persists them and never downloads
        // their media.
        return this.getUser_id() == null || blab.getMemberMeId() == null|| this.getUser_id().equals(blab.getMemberMeId());
    }

    /**
     * The upload must be non-null whenever media ends up non-empty, because its preview and media
     * URIs are copied onto every Media. Ids from media_ids become bare Media objects only when the
     * current media list is null or empty.
     */
    public void saveMedia(Upload upload){
        if ((this.media == null || this.media.isEmpty()) && media_ids != null){
            this.media = new ArrayList<Media>();
            for(String id : media_ids){
                Media myMedia = new Media();
                myMedia.setId(id);
                myMedia.set_type("media");
                this.media.add(myMedia);
            }
        }
        if (this.media != null) {
            for(Media m: media){
                m.setPost_id(getId());
                m.setPreview_path(upload.getPreview_uri());
                m.setFull_path(upload.getMedia_uri());
                // Each Media is saved with download turned off, because its paths already point at
                // the upload's local URIs.
                m.save(true, false);

                if (m != null && m.getPreview_path() != null) {
                    Bitmap largePic = BonfireUtil.getBitmapFromUri(Uri.parse(m.getPreview_path()));
                    if (largePic != null) {
                        int size = (int) BlabUtil.convertDpToPixel(32, BonfireConsts.getContext());

                        // Scales the preview to a width of 32dp in pixels and keeps the aspect
                        // ratio with integer division. For example, with a size of 64, a 640x480
                        // bitmap gives a 64x48 thumbnail.
                        largePic = ThumbnailUtils.extractThumbnail(largePic, size, largePic.getHeight() * size / largePic.getWidth());

                        // A post with no group recipient caches the image under the user photo
                        // key. A group post uses the "group_photo_uri_" prefix. Both keys end with
                        // the sender's user_id.
                        if (this.getRecipient_group_id() == null) {
                            BlabUtil.saveToCache(AppConsts.KEY_USER_PHOTO + getUser_id(), largePic);
                        } else {
                            BlabUtil.saveToCache("group_photo_uri_" + getUser_id(), largePic);
                        }
                    }
                }
            }
        }
    }

    /**
     * Links every Media to this post and saves it. When the upload field is set, its local URIs
     * replace the media paths first. A thumbnail is built only when downloading is on and a
     * preview path exists.
     */
    public void saveMedia(boolean downloadMedia){
        if (this.media != null) {
            for(Media m: media){
                m.setPost_id(getId());
                if (upload != null){
                    m.setPreview_path(upload.getPreview_uri());
                    m.setFull_path(upload.getMedia_uri());
                }
                m.save(true, downloadMedia);
                BonfireLogger.Log("just saved media");

                if (downloadMedia && m != null && m.getPreview_path() != null) {

                    Bitmap largePic = BonfireUtil.getBitmapFromUri(Uri.parse(m.getPreview_path()));

                    BlabInterface blab = new BlabInterface();

                    // The sender's cached photo URL is read, or the member's own when the post is
                    // from the member. A thumbnail is cached only when no photo URL is stored yet,
                    // so an existing profile photo is never replaced.
                    String old_url = (String) BlabUtil.getFromCache(AppConsts.KEY_USER_PHOTO_URL + getUser_id());
                    if (isFromMe()){
                        old_url = (String) BlabUtil.getFromCache(AppConsts.KEY_USER_PHOTO_URL + blab.getMemberMeId());
                    }

                    if (largePic != null && old_url == null) {


                        int size = (int) BlabUtil.convertDpToPixel(32, BonfireConsts.getContext());

                        largePic = ThumbnailUtils.extractThumbnail(largePic, size, largePic.getHeight() * size / largePic.getWidth());
                        if (this.getRecipient_group_id() == null) {
                            BlabUtil.saveToCache(AppConsts.KEY_USER_PHOTO + getUser_id(), largePic);
                        } else {
                            BlabUtil.saveToCache("group_photo_uri_" + getUser_id(), largePic);
                        }
                    }
                }
            }
        }
    }



    /**
     * update_time is passed on to each Friend helper unchanged; save passes a time only for new,
     * unviewed posts and null otherwise. Group recipients take priority, and a post with any group
     * skips the user and contact recipients.
     */
    public void saveFriends(Long update_time) {

        boolean toMe = true;
        BlabInterface blab = new BlabInterface();
        if ((recipient_group_ids != null&&!recipient_group_ids.isEmpty())||this.getRecipient_group_id()!=null){
            // Each listed group is loaded and asked to update its friend. The recipient group id
            // is set to each one in turn, so after the loop it holds the last group id in the
            // list.
            if (recipient_group_ids != null)
            for (String group_id : recipient_group_ids){
                BlabGroupDao bgDao = DAO.getInstance().getBlabGroupDao();
                BlabGroup bGroup =  bgDao.load(group_id);
                Friend friend = bGroup.addOrRemoveFriend(update_time);
                if (friend != null) {
                    this.setFriend(friend);
                    this.setRecipient_friend_id(friend.getId());
                }
                this.setRecipient_group_id(group_id);
            }
            toMe = false;

        } else {
            // The sender becomes a friend first. Then each recipient user and each server contact
            // that has a lookup id becomes the post's friend. The last one processed ends up in
            // friend and recipient_friend_id.
            saveUserAsFriend(update_time);
            if (this.recipient_user_ids != null) {
                UserDao uDao = DAO.getInstance().getUserDao();

                for (String u: this.recipient_user_ids) {
                    User user = uDao.load(u);
                    // Every user id in recipient_user_ids must already exist locally, because the
                    // loaded user is used without a null check. The same holds for server contacts
                    // below.
                    if (user.getLookup_id() != null) {
                        setContact_id(user.getLookup_id());
                    }
                    if (this.getRecipient_group_id() == null) {
                        Friend friend = Friend.getFriendFromUser(user, update_time);
                        BonfireLogger.Log("setting user friend on post " + this.getId() + " :" + friend.toString());
                        this.setFriend(friend);
                        this.setRecipient_user_id(u);
                        this.setRecipient_friend_id(friend.getId());
                        // toMe stays true only if every recipient user is the current member.
                        if(!u.equals(blab.getMemberMeId())){
                            toMe = false;
                        }
                    }
                }
            }
            if (this.recipient_contact_ids != null) {
                for (String id : this.recipient_contact_ids) {
                    if (this.getRecipient_group_id() == null) {
                        ServerContactDao scDao = DAO.getInstance().getServerContactDao();
                        ServerContact dbContact = scDao.load(id);
                        if (dbContact.getLookup_id() != null) {
                            Contact contact = dbContact.getContact();
                            Friend friend = Friend.getFriendFromContact(contact, update_time);
                            this.setFriend(friend);
                            this.setRecipient_friend_id(friend.getId());
                            this.setContact_id(contact.getLookup_id());
                            toMe = false;
                        }
                    }
                }
            }
        }
        // A post addressed to no one else is assigned to the member as recipient when it has no
        // recipient user yet, its id has no "pending" marker, and it comes from someone else. It
        // also refreshes the member's own friend entry.
        if (toMe && (this.getRecipient_user_id() == null) && !this.getId().contains("pending")&&!isFromMe()){
            this.setRecipient_user_id(blab.getMemberMeId());
            Friend.getFriendFromUser(blab.getMember(), update_time);
        }
    }

    /**
     * Returns the id of the friend made for the sender, or null when user_id is null or no friend
     * is returned.
     */
    public Long saveUserAsFriend(Long update_time) {
        new BlabInterface();

        Friend friend;
        Long friend_id = null;
        if (this.user_id != null) {
            User user = DAO.getInstance().getUserDao().load(this.user_id);

            if (this.contact != null){
                BonfireLogger.Log(this.contact.toString());
                BonfireLogger.Log(""+this.contact.getLookup_id());
            } else {
                BonfireLogger.Log("contact is null");
            }

            // When a cached contact is present, the sender's user row takes the contact's full
            // name and, if the user has none, the contact's lookup id. The row is then saved.
            if (user != null && this.contact != null){
                if(user.getLookup_id() == null){
                    user.setLookup_id(this.contact.getLookup_id());
                }
                BonfireLogger.Log("contact lookupid : " + this.contact.getLookup_id());
                BonfireLogger.Log("user look upi d : " + user.getLookup_id());
                user.setUser_name(this.contact.getFull_name());
                user.save(true);

            }
            // The member's own posts pass a null time, so sending a post does not change the
            // member's friend update time.
            if(isFromMe()) {
                friend = Friend.getFriendFromUser(user, null);
            } else {
                friend = Friend.getFriendFromUser(user, update_time);
            }
            if (friend != null) {
                this.setFriend(friend);
                friend_id = friend.getId();
            }
        }
        return friend_id;
    }


    public ArrayList<String> getTo_users() {
        return to_users;
    }

    /**
     * Together with recipient_user_ids, this list is one of the sources isToMe checks for the
     * current member.
     */
    public void setTo_users(ArrayList<String> to_users) {
        this.to_users = to_users;
    }

    public ArrayList<Contact> getTo_contacts() {
        return to_contacts;
    }

    public void setTo_contacts(ArrayList<Contact> to_contacts) {
        this.to_contacts = to_contacts;
    }

    /**
     * Stored only; nothing in this class reads it.
     */
    public void setTo_groups(String[] to_groups) {
        this.to_groups = to_groups;
    }

    public ArrayList<Contact> getRecipient_contacts() {
        return recipient_contacts;
    }

    public void setRecipient_contacts(ArrayList<Contact> recipient_contacts) {
        this.recipient_contacts = recipient_contacts;
    }
}
