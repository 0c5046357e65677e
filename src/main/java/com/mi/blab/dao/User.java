/*
 * Holds a user account record with profile fields, auth token, phone and lookup id, plus public
 * image, referrer, sms and viewed fields that the constructors never set. getGroups loads this
 * user's GroupUser rows once and caches them until resetGroups clears the list. Before storing,
 * save looks up the stored user with the same id and fills this copy's missing phone, auth_token
 * and lookup_id from it. If an image is set and its sized CDN URL differs from the cached one, it
 * then downloads and decodes the picture and caches both bitmap and URL under keys built from the
 * user id. remove() is a soft delete that sets STATUS_DELETED and saves with update=true.
 */
package com.mi.blab.dao;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mi.blab.AppConsts;
import com.mi.blab.BlabUtil;
import com.mi.blab.Consts;
import com.mi.blab.DAO;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;

import de.greenrobot.dao.DaoException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class User extends BlabDao implements BlabDao.BlabDaoBusInterface{

    private String id;
    private String _type;
    private String full_name;
    private String user_name;
    private String email;
    private String created_dttm;
    private String auth_token;
    private String phone;
    private String phone_verification_token;
    private Long lookup_id;
    private Integer _status;

    /**
     * Transient, like myDao, so a deserialized copy must be attached again before getGroups or the
     * DAO helpers work.
     */
    private transient DaoSession daoSession;

    private transient UserDao myDao;

    /**
     * Null means not loaded yet; getGroups fills it and resetGroups sets it back to null.
     */
    private List<GroupUser> groups;

    
    /**
     * Of these public fields, only image is read here, by save, to decide whether to fetch a
     * profile picture.
     */
    public Media image;
    public String referrer;
    public Sms sms;
    public String viewed_dttm;


    public User() {
    }

    public User(String id) {
        this.id = id;
    }

    public User(String id, String _type, String full_name, String user_name, String email, String created_dttm, String auth_token, String phone, String phone_verification_token, Long lookup_id, Integer _status) {
        this.id = id;
        this._type = _type;
        this.full_name = full_name;
        this.user_name = user_name;
        this.email = email;
        this.created_dttm = created_dttm;
        this.auth_token = auth_token;
        this.phone = phone;
        this.phone_verification_token = phone_verification_token;
        this.lookup_id = lookup_id;
        this._status = _status;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, so delete, update and refresh throw until the entity
        // is attached again.
        myDao = daoSession != null ? daoSession.getUserDao() : null;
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

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCreated_dttm() {
        return created_dttm;
    }

    public void setCreated_dttm(String created_dttm) {
        this.created_dttm = created_dttm;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone_verification_token() {
        return phone_verification_token;
    }

    public void setPhone_verification_token(String phone_verification_token) {
        this.phone_verification_token = phone_verification_token;
    }

    public Long getLookup_id() {
        return lookup_id;
    }

    public void setLookup_id(Long lookup_id) {
        this.lookup_id = lookup_id;
    }

    public Integer get_status() {
        return _status;
    }

    public void set_status(Integer _status) {
        this._status = _status;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GroupUser> getGroups() {
        // The detach check runs only when the list is not cached, so a cached list is still
        // returned after detaching.
        if (groups == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GroupUserDao targetDao = daoSession.getGroupUserDao();
            // Queries GroupUser rows by this user's id; the list is held as returned and is not
            // written back.
            List<GroupUser> groupsNew = targetDao._queryUser_Groups(id);
            synchronized (this) {
                // The second null test inside the lock keeps whichever list was stored first when
                // two threads query at once.
                if(groups == null) {
                    groups = groupsNew;
                }
            }
        }
        return groups;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetGroups() {
        // Synchronized so it cannot interleave with the locked store in getGroups.
        groups = null;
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
		save(false);
	}
	
	@Override
	public void save(boolean update) {
                
        User prevUser = null;
        
        // Without an id there is no stored row to look up, and the merge below is skipped.
        if (this.getId() != null) {
            UserDao uDao = DAO.getInstance().getUserDao();
                    
            try {
                // Any exception from this query is only logged and leaves prevUser null, so saving
                // continues without the merge.
                prevUser = uDao.queryBuilder().where(UserDao.Properties.Id.eq(this.getId())).unique();
            }catch(Exception ex) {
                BonfireLogger.Log(ex);
            }
        }
                
        // Only gaps are filled: if the stored user has an auth_token and this copy has null, the
        // stored value is kept; a non-null value in this copy wins even when it differs.
        if(prevUser != null){
            // keep the stored phone, auth_token and lookup_id where this copy lacks them
            if(prevUser.getPhone() != null && this.getPhone() == null)
                this.setPhone(prevUser.getPhone()); 
            if(prevUser.getAuth_token() != null && this.getAuth_token() == null)
                this.setAuth_token(prevUser.getAuth_token()); 
            if(prevUser.getLookup_id() != null && this.getLookup_id() == null)
                this.setLookup_id(prevUser.getLookup_id()); 
        }
		if (this.image != null)
		{
                    BonfireLogger.Log("check image is not null");
                    String full_url = image.getFull_url();
                    // PROFILE_WIDTH is converted from dp to pixels for the current context, and
                    // the size goes into the CDN URL, so screens with different densities produce
                    // different URLs.
                    int size = (int)BlabUtil.convertDpToPixel(Consts.PROFILE_WIDTH, BonfireConsts.getContext());
                    full_url = BlabUtil.createCDNUrl(full_url, size);
                  
                    // The last successfully cached URL for this user; a download happens only when
                    // the new URL differs, so saving again with the same image skips the network.
                    String old_url = (String)BlabUtil.getFromCache(AppConsts.KEY_USER_PHOTO_URL + this.getId());
                    BonfireLogger.Log("check " + full_url + " " + old_url);
                    // A null old_url, meaning nothing cached yet, with a non-null full_url also
                    // leads to a download.
                    if(full_url != null && !full_url.equals(old_url))
                    {
                        BonfireLogger.Log("check full url is not null");

                        // A new client is made for each download, and its connection manager is
                        // shut down in finally whether the request succeeds or throws.
                        HttpClient httpclient = new DefaultHttpClient();
                        
                        try {
                            // The request runs synchronously inside save, on whatever thread calls
                            // it.
                            HttpGet httpRequest = new HttpGet(new URI(full_url));

                            HttpResponse response = httpclient
                                            .execute(httpRequest);

                            HttpEntity entity = response.getEntity();
                            // BufferedHttpEntity reads the whole body into memory before it is
                            // decoded.
                            BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
                            InputStream input = b_entity.getContent();

                            Bitmap largePic = BitmapFactory.decodeStream(input);
                            // decodeStream returns null for data it cannot decode; nothing is
                            // cached then, so the next save tries the download again.
                            if(largePic != null)
                            {
                                BlabUtil.saveToCache(AppConsts.KEY_USER_PHOTO + this.getId(), largePic);
                                // The URL is stored after the bitmap, so it only records downloads
                                // that decoded.
                                BlabUtil.saveToCache(AppConsts.KEY_USER_PHOTO_URL + this.getId(), full_url);
                                BonfireLogger.Log("check set largepic to cache");
                            }
                            
                        } catch (IOException e) {
                                    // Download errors are only printed; the record is still saved
                                    // below.
                                    e.printStackTrace();
                        } catch (URISyntaxException e) {
                                    e.printStackTrace();
                        } finally {
                            httpclient.getConnectionManager().shutdown();
                        }
                    }//if url changed
		}//image not null
		// Reached whether or not the image step ran or succeeded.
		super.save(update, DAO.getInstance().getUserDao(), this, getId());
	}
	
	@Override
	public void remove()
	{
		// flag it for deletion
		set_status(STATUS_DELETED);
		// The update=true save also runs the merge and image checks above.
		save(true);	
	}

}
