/*
 * Holds one text-message record: keys linking it to a post and a friend, the recipient and sender
 * numbers, the body, the send response and the delivery-report fields. A greenDAO session attached
 * through __setDaoSession supplies the Sms DAO used by delete, update and refresh, and the Post
 * and Friend DAOs used to load related records lazily. getPost and getFriend cache each loaded
 * object together with the key it was loaded for, and setPost and setFriend keep that cache in
 * step with the foreign key. Saving goes through the DAO returned by DAO.getInstance(), keyed by
 * msg_id, not through the attached session.
 */
package com.mi.blab.dao;

import com.mi.blab.DAO;

import de.greenrobot.dao.DaoException;

/**
 * save(boolean) and remove() are the overrides this class supplies for the BlabDao contract.
 */
public class Sms extends BlabDao implements BlabDao.BlabDaoBusInterface{
	@Override
	public void remove() {
	}

		/**
		 * Not covered by any constructor or accessor, so it is never filled from the stored
		 * columns by this class.
		 */
		public String url;
		
	
    /**
     * Key for this record: it is the only value the one-argument constructor sets, and save passes
     * it to BlabDao.save.
     */
    private String msg_id;
    private String post_id;
    private Long friend_id;
    private String share_token;
    private String to_phone;
    private String sender_phone;
    private String message;
    /**
     * The Integer _status and the String status further down are separate fields, each with its
     * own accessor pair.
     */
    private Integer _status;
    private String error_code;
    private Integer status_code;
    private String response_raw;
    private String mobile_operator_code;
    private String status;
    private String dlr_raw;
    private String dlr_status;
    private String dlr_submit_dttm;
    private String dlr_done_dttm;
    private String dlr_error_code;
    private String dlr_receiver;
    private String dlr_sender;
    private String dlr_message;
    private String dlr_bufferd_dttm;

    /**
     * Both session fields are transient, so Java serialization skips them; a deserialized copy has
     * them null and every DAO-backed call throws DaoException until __setDaoSession runs again.
     */
    private transient DaoSession daoSession;

    private transient SmsDao myDao;

    /**
     * Cached Post plus the post_id it was loaded for; getPost loads again whenever the current
     * post_id no longer matches.
     */
    private Post post;
    private String post__resolvedKey;

    /**
     * Cached Friend plus the friend_id it was loaded for, used the same way by getFriend.
     */
    private Friend friend;
    private Long friend__resolvedKey;


    public Sms() {
    }

    public Sms(String msg_id) {
        this.msg_id = msg_id;
    }

    /**
     * Arguments follow the field declaration order exactly, so a caller must pass all 22 values in
     * that order.
     */
    public Sms(String msg_id, String post_id, Long friend_id, String share_token, String to_phone, String sender_phone, String message, Integer _status, String error_code, Integer status_code, String response_raw, String mobile_operator_code, String status, String dlr_raw, String dlr_status, String dlr_submit_dttm, String dlr_done_dttm, String dlr_error_code, String dlr_receiver, String dlr_sender, String dlr_message, String dlr_bufferd_dttm) {
        this.msg_id = msg_id;
        this.post_id = post_id;
        this.friend_id = friend_id;
        this.share_token = share_token;
        this.to_phone = to_phone;
        this.sender_phone = sender_phone;
        this.message = message;
        this._status = _status;
        this.error_code = error_code;
        this.status_code = status_code;
        this.response_raw = response_raw;
        this.mobile_operator_code = mobile_operator_code;
        this.status = status;
        this.dlr_raw = dlr_raw;
        this.dlr_status = dlr_status;
        this.dlr_submit_dttm = dlr_submit_dttm;
        this.dlr_done_dttm = dlr_done_dttm;
        this.dlr_error_code = dlr_error_code;
        this.dlr_receiver = dlr_receiver;
        this.dlr_sender = dlr_sender;
        this.dlr_message = dlr_message;
        this.dlr_bufferd_dttm = dlr_bufferd_dttm;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null and delete, update and refresh then
        // throw.
        myDao = daoSession != null ? daoSession.getSmsDao() : null;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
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

    public String getShare_token() {
        return share_token;
    }

    public void setShare_token(String share_token) {
        this.share_token = share_token;
    }

    public String getTo_phone() {
        return to_phone;
    }

    public void setTo_phone(String to_phone) {
        this.to_phone = to_phone;
    }

    public String getSender_phone() {
        return sender_phone;
    }

    public void setSender_phone(String sender_phone) {
        this.sender_phone = sender_phone;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer get_status() {
        return _status;
    }

    public void set_status(Integer _status) {
        this._status = _status;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public Integer getStatus_code() {
        return status_code;
    }

    public void setStatus_code(Integer status_code) {
        this.status_code = status_code;
    }

    public String getResponse_raw() {
        return response_raw;
    }

    public void setResponse_raw(String response_raw) {
        this.response_raw = response_raw;
    }

    public String getMobile_operator_code() {
        return mobile_operator_code;
    }

    public void setMobile_operator_code(String mobile_operator_code) {
        this.mobile_operator_code = mobile_operator_code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDlr_raw() {
        return dlr_raw;
    }

    public void setDlr_raw(String dlr_raw) {
        this.dlr_raw = dlr_raw;
    }

    public String getDlr_status() {
        return dlr_status;
    }

    public void setDlr_status(String dlr_status) {
        this.dlr_status = dlr_status;
    }

    public String getDlr_submit_dttm() {
        return dlr_submit_dttm;
    }

    public void setDlr_submit_dttm(String dlr_submit_dttm) {
        this.dlr_submit_dttm = dlr_submit_dttm;
    }

    public String getDlr_done_dttm() {
        return dlr_done_dttm;
    }

    public void setDlr_done_dttm(String dlr_done_dttm) {
        this.dlr_done_dttm = dlr_done_dttm;
    }

    public String getDlr_error_code() {
        return dlr_error_code;
    }

    public void setDlr_error_code(String dlr_error_code) {
        this.dlr_error_code = dlr_error_code;
    }

    public String getDlr_receiver() {
        return dlr_receiver;
    }

    public void setDlr_receiver(String dlr_receiver) {
        this.dlr_receiver = dlr_receiver;
    }

    public String getDlr_sender() {
        return dlr_sender;
    }

    public void setDlr_sender(String dlr_sender) {
        this.dlr_sender = dlr_sender;
    }

    public String getDlr_message() {
        return dlr_message;
    }

    public void setDlr_message(String dlr_message) {
        this.dlr_message = dlr_message;
    }

    public String getDlr_bufferd_dttm() {
        return dlr_bufferd_dttm;
    }

    public void setDlr_bufferd_dttm(String dlr_bufferd_dttm) {
        this.dlr_bufferd_dttm = dlr_bufferd_dttm;
    }

    /** To-one relationship, resolved on first access. */
    public Post getPost() {
        // The key is read once, so the cache test, the load and the stored resolved key all use
        // the same value.
        String __key = this.post_id;
        // A null resolved key always forces a load, so an Sms whose post_id is null queries the
        // Post DAO on every call.
        if (post__resolvedKey == null || post__resolvedKey != __key) {
            // The detach check comes after the cache test, so a detached entity can still return a
            // post that was already resolved.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PostDao targetDao = daoSession.getPostDao();
            Post postNew = targetDao.load(__key);
            // Only the two assignments are locked; the load runs outside the lock, so two threads
            // may both query and the later write wins.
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
            // Marks the given post as already resolved, so the next getPost returns this instance
            // without a query; passing null clears both post_id and the key.
            post_id = post == null ? null : post.getId();
            post__resolvedKey = post_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Friend getFriend() {
        Long __key = this.friend_id;
        // Long values are compared with equals, so after setFriend with a friend whose id is 5,
        // friend_id 5 matches and no query runs.
        if (friend__resolvedKey == null || !friend__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FriendDao targetDao = daoSession.getFriendDao();
            Friend friendNew = targetDao.load(__key);
            // Same locking as getPost: the load is unlocked and only the pair of writes is
            // guarded.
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
        // The delete, update and refresh helpers all need an attached session and throw
        // DaoException without one.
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
    

	/**
	 * The no-argument form always passes update=false.
	 */
	public void save() {
		save(false);
	}

    @Override
    public void save(boolean update) {
    	// Does not depend on daoSession, so this works on an instance that was never attached;
    	// msg_id is passed as the key.
    	super.save(update, DAO.getInstance().getSmsDao(), this, getMsg_id());
    }
    

}
