/*
 * Holds one media-upload record tied to a post and a friend, with preview and media URIs, a retry
 * count, a type, a status and a last-update time. Related Post and Friend objects load lazily
 * through the attached greenDAO session and are cached with the key they were loaded for, as in
 * the other entities. Every save stamps updated_ts with the current time before passing the record
 * and its id to BlabDao.save. remove() is a soft delete that sets STATUS_DELETED and saves, while
 * remove(true) hands the id to the superclass removal instead.
 */
package com.mi.blab.dao;

import com.mi.blab.DAO;

import de.greenrobot.dao.DaoException;

public class Upload extends BlabDao implements BlabDao.BlabDaoBusInterface{

    private Long id;
    private String post_id;
    private Long friend_id;
    private String preview_uri;
    private String media_uri;
    /**
     * Set to the current epoch milliseconds by every save(boolean) call.
     */
    private Long updated_ts;
    private Integer retry_count;
    private String _type;
    private Integer _status;

    /**
     * Transient like myDao, so both are null after deserialization until __setDaoSession runs
     * again.
     */
    private transient DaoSession daoSession;

    private transient UploadDao myDao;

    /**
     * Cached Post and the post_id it was loaded for; a mismatch makes getPost load again.
     */
    private Post post;
    private String post__resolvedKey;

    private Friend friend;
    private Long friend__resolvedKey;


    public Upload() {
    }

    public Upload(Long id) {
        this.id = id;
    }

    public Upload(Long id, String post_id, Long friend_id, String preview_uri, String media_uri, Long updated_ts, Integer retry_count, String _type, Integer _status) {
        this.id = id;
        this.post_id = post_id;
        this.friend_id = friend_id;
        this.preview_uri = preview_uri;
        this.media_uri = media_uri;
        this.updated_ts = updated_ts;
        this.retry_count = retry_count;
        this._type = _type;
        this._status = _status;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, and delete, update and refresh then throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getUploadDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public Long getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(Long friend_id) {
        this.friend_id = friend_id;
    }

    public String getPreview_uri() {
        return preview_uri;
    }

    public void setPreview_uri(String preview_uri) {
        this.preview_uri = preview_uri;
    }

    public String getMedia_uri() {
        return media_uri;
    }

    public void setMedia_uri(String media_uri) {
        this.media_uri = media_uri;
    }

    public Long getUpdated_ts() {
        return updated_ts;
    }

    public void setUpdated_ts(Long updated_ts) {
        this.updated_ts = updated_ts;
    }

    public Integer getRetry_count() {
        return retry_count;
    }

    public void setRetry_count(Integer retry_count) {
        this.retry_count = retry_count;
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
    public Post getPost() {
        String __key = this.post_id;
        // A null resolved key always forces a load, so a null post_id means a query on every call.
        if (post__resolvedKey == null || post__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PostDao targetDao = daoSession.getPostDao();
            Post postNew = targetDao.load(__key);
            // Only the writes are locked; concurrent callers may each load, and the last one to
            // write is kept.
            synchronized (this) {
                post = postNew;
            	post__resolvedKey = __key;
            }
        }
        return post;
    }

    public void setPost(Post post) {
        synchronized (this) {
            this.post = post;
            // Keeps post_id and the resolved key equal to the new post's id, so the next getPost
            // skips the query.
            post_id = post == null ? null : post.getId();
            post__resolvedKey = post_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Friend getFriend() {
        Long __key = this.friend_id;
        // Long keys are compared with equals, so a matching friend_id returns the cached Friend.
        if (friend__resolvedKey == null || !friend__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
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

    public void setFriend(Friend friend) {
        synchronized (this) {
            this.friend = friend;
            friend_id = friend == null ? null : friend.getId();
            friend__resolvedKey = friend_id;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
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

	public void save() {
		// Defaults to update=false, and still stamps updated_ts through save(boolean).
		save(false);		
	}

	/**
	 * true passes the Upload DAO and id to BlabDao.remove; false takes the soft-delete path below,
	 * which only changes the status and saves.
	 */
	public void remove(boolean completely) {
		if(completely)
			super.remove(DAO.getInstance().getUploadDao(), getId());
		else
			remove();
	}
	
	@Override
	public void save(boolean update) {
		// Stamped before super.save, so the stored row carries the time of this save.
		setUpdated_ts(System.currentTimeMillis());
		super.save(update, DAO.getInstance().getUploadDao(), this, getId());
	}

	@Override
	public void remove() {
		// flag it for deletion
		set_status(STATUS_DELETED);
		// Goes through save(boolean), so a soft delete also refreshes updated_ts.
		save(true);		
	}

}
