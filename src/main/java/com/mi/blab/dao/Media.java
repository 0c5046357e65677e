/*
 * Holds one media record for a post: remote full, preview and thumb URLs, local file paths for the
 * full and preview images, and a status. save(update, download) first reloads any stored row with
 * the same id and keeps its local paths if this instance has none. It then copies URLs from the
 * in-memory size objects, downloads full and preview files into the app's "inbox" directory unless
 * downloading is off or status is already 2, and persists through BlabDao. cleanupFiles deletes
 * the local files and saves the cleared paths, and remove marks the record deleted and saves it.
 */
package com.mi.blab.dao;

import android.content.Context;

import com.mi.blab.DAO;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;
import com.solnelix.bonfire.BonfireUtil;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.Query;

import java.io.File;

public class Media extends BlabDao implements BlabDao.BlabDaoBusInterface {

    private String id;
    private String post_id;
    private String _type;
    private String name;
    private String content_type;
    private String full_url;
    private String preview_url;
    private String full_path;
    private String preview_path;
    private String thumb_url;
    private Integer _status;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MediaDao myDao;

    /**
     * These objects come only from the setFull, setPreview and setThumb setters; getFull_url and
     * getPreview_url fall back to full and preview when the URL strings are null.
     */
    private MediaUrlObject full;
    private MediaUrlObject preview;
    private MediaUrlObject thumb;

    public Media() {
    }

    public Media(String id) {
        this.id = id;
    }

    /**
     * Note the argument order: post_id comes before id.
     */
    public Media(String post_id, String id, String _type, String name, String content_type,
                 String full_url, String preview_url, String full_path, String preview_path,
                 String thumb_url, Integer _status) {
        this.post_id = post_id;
        this.id = id;
        this._type = _type;
        this.name = name;
        this.content_type = content_type;
        this.full_url = full_url;
        this.preview_url = preview_url;
        this.full_path = full_path;
        this.preview_path = preview_path;
        this.thumb_url = thumb_url;
        this._status = _status;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMediaDao() : null;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setFull_url(String full_url) {
        this.full_url = full_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public String getFull_path() {
        return full_path;
    }

    public void setFull_path(String full_path) {
        this.full_path = full_path;
    }

    public String getPreview_path() {
        return preview_path;
    }

    public void setPreview_path(String preview_path) {
        this.preview_path = preview_path;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public Integer get_status() {
        return _status;
    }

    public void set_status(Integer _status) {
        this._status = _status;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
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

    public String getFull_url() {
        // The URL is copied from full on first read, so later reads return the stored string even
        // if full changes.
        if (full_url == null) {
            if (full != null) {
                setFull_url(full.getUrl());
            }
        }

        return full_url;
    }

    public String getPreview_url() {
        if (preview_url == null) {
            if (preview != null) {
                setPreview_url(preview.getUrl());
            }
        }
        return preview_url;

    }

    public void save() {
        save(false, true);
    }

    @Override
    public void save(boolean update) {
        save(update, true);
    }

    public void save(boolean update, boolean download) {

        Media prevMedia = null;
        // Without an id there is nothing to look up, and the record is saved without merging an
        // earlier one.
        if (this.getId() != null) {
            MediaDao media_dao = DAO.getInstance().getMediaDao();
            try {
                Query<Media> q = media_dao.queryBuilder()
                        .where(MediaDao.Properties.Id.eq(this.getId())).build();
                // unique() throws if more than one row has this id; the exception is logged and
                // the save continues as if no earlier row existed.
                prevMedia = q.unique();
            } catch (Exception e) {
                BonfireLogger.Log(e);
            }
        }
        if (prevMedia != null) {
            // Keeps download paths from the stored row when this instance (for example, one
            // freshly built from server data) has none, so files already fetched are not lost.
            if (prevMedia.getFull_path() != null && this.getFull_path() == null) {
                this.setFull_path(prevMedia.getFull_path());
            }
            if (prevMedia.getPreview_path() != null && this.getPreview_path() == null) {
                this.setPreview_path(prevMedia.getPreview_path());
            }
        }

        // URLs must be filled in before saveMedia, which only downloads non-null URLs.
        saveUrls();
        // status 2 means the media is already stored; skip downloading it again
        if (!download || (this.get_status() != null && this.get_status() == 2)) {
            this.set_status(2);
        } else
            saveMedia();

        // The id is handed to the base save along with the DAO.
        super.save(update, DAO.getInstance().getMediaDao(), this, this.getId());

    }

    @Override
    public void remove() {
        // save(true) runs the full save(true, true) path, so the earlier-row merge and the
        // download check also happen here.
        set_status(BlabDao.STATUS_DELETED);
        save(true);
    }

    public MediaUrlObject getFull() {
        return full;
    }

    public void setFull(MediaUrlObject full) {
        this.full = full;
    }

    /**
     * A null width or height stays 0 inside the created object.
     */
    public void setFull(Integer width, Integer height, String url) {
        this.full = new MediaUrlObject(width, height, url);
    }

    public Media.MediaUrlObject getPreview() {
        return preview;
    }

    public void setPreview(Integer width, Integer height, String url) {
        this.preview = new MediaUrlObject(width, height, url);
    }

    public void setPreview(Media.MediaUrlObject preview) {
        this.preview = preview;
    }

    public Media.MediaUrlObject getThumb() {
        return thumb;
    }

    public void setThumb (Media.MediaUrlObject thumb) {
        this.thumb = thumb;
    }

    public void saveUrls() {
        // Going through the getters means the fallback to full and preview has already run once
        // before these checks.
        if (getFull_url() == null) {
            MediaUrlObject full = this.getFull();
            if (full != null) {
                String full_url = full.getUrl();
                if (full_url != null) {
                    this.setFull_url(full_url);
                }
            }
        }

        if (getPreview_url() == null) {
            MediaUrlObject preview = this.getPreview();
            if (preview != null) {
                String preview_url = preview.getUrl();
                if (preview_url != null) {
                    this.setPreview_url(preview_url);
                }
            }
        }
    }

    public void saveMedia() {
        // A failed download only logs; the existing full_path is left unchanged.
        if (getFull_url() != null) {
            String file_path = saveFile(getFull_url());
            if (file_path != null)
                this.setFull_path(file_path);
            else
                BonfireLogger.Log("saving full url failed");
        }

        if (getPreview_url() != null) {
            String file_path = saveFile(getPreview_url());
            if (file_path != null)
                this.setPreview_path(file_path);
            else
                BonfireLogger.Log("saving preview url failed");
        }
    }

    private String saveFile(String url) {
        // URLs that do not contain "http" are never downloaded and yield null.
        if (url.contains("http")) {
            try {
                Context context = BonfireConsts.getContext();
                String filename = BonfireUtil.getFileNameFromUrl(url);
                // Files are stored under the app's internal files directory in "inbox"; an
                // existing directory is fine, because mkdirs' result is not needed.
                File path = new File(context.getFilesDir(), "inbox");
                path.mkdirs();

                BonfireLogger.Log("initial filename " + filename);
                File mypath = new File(path, filename);
                // A file name that resolves outside inbox, such as "../x", is refused with null
                // before anything is written.
                if (!mypath.getCanonicalPath().startsWith(path.getCanonicalPath() + File.separator)) {
                    return null;
                }

                // The absolute path is returned only when getLocalFileFromUrl reports success; on
                // any exception, null is returned.
                boolean did_save = BonfireUtil.getLocalFileFromUrl(url, mypath);
                if (did_save) {
                    return mypath.getAbsolutePath();
                }

            } catch (Exception e) {
                BonfireLogger.Log(e);
            }
        }
        return null;
    }

    private boolean removeFile(String uri) {
        // Null paths, missing paths and directories return false.
        if (uri != null) {
            // delete the file
            File mypath = new File(uri);
            if (mypath.exists() && mypath.isFile()) {
                // Deletes the file from the filesystem
                mypath.delete();
                return true;
            }
        }
        return false;
    }

    public boolean cleanupFiles() {
        // thumb_url is passed to removeFile as a path, like the two local paths.
        boolean deleted_preview = removeFile(this.getPreview_path());
        boolean deleted_thumb = removeFile(this.getThumb_url());
        boolean deleted_full = removeFile(this.getFull_path());

        // Only the two path fields are cleared before saving; thumb_url and the URL fields are
        // kept.
        this.setPreview_path(null);
        this.setFull_path(null);
        super.save(true, DAO.getInstance().getMediaDao(), this, this.getId());


        // True if any of the three removeFile calls returned true.
        if (deleted_preview || deleted_thumb || deleted_full)
            return true;
        return false;
    }

    /**
     * Inner (non-static) class, so each instance needs an enclosing Media.
     */
    public class MediaUrlObject {
        int width;
        int height;
        String url;

        public MediaUrlObject(Integer width, Integer height, String url) {
            if (width != null)
                this.width = width;
            if (height != null)
                this.height = height;
            this.url = url;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
