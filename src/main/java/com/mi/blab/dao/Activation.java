/*
 * Holds one row of the ACTIVATION table: category, action, label, a numeric value, uid, epoch and
 * a status code. ActivationDao builds it from cursor rows through the full constructor and binds
 * its getters back into insert statements. Saving goes through the shared BlabDao save with the
 * app-wide ActivationDao.
 */
package com.mi.blab.dao;

import com.mi.blab.DAO;

/**
 * A tracked event, kept so trackOnce can count it and posted to the server as a Gson body.
 */
public class Activation extends BlabDao implements BlabDao.BlabDaoBusInterface {

    /**
     * Null until the row is inserted; ActivationDao then writes the SQLite row id back here.
     */
    private Long id;
    private String category;
    private String action;
    private String label;
    private Long value;
    private String uid;
    private Long epoch;
    /**
     * Stored in the _STATUS column; this class gives its values no meaning.
     */
    private Integer _status;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ActivationDao myDao;

    public Activation() {
    }

    public Activation(Long id, String category, String action, String label, Long value, String uid, Long epoch, Integer _status) {
        this.id = id;
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
        this.uid = uid;
        this.epoch = epoch;
        this._status = _status;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so the entity is left with no DAO.
        myDao = daoSession != null ? daoSession.getActivationDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Long getEpoch() {
        return epoch;
    }

    public void setEpoch(Long epoch) {
        this.epoch = epoch;
    }

    public Integer get_status() {
        return _status;
    }

    public void set_status(Integer _status) {
        this._status = _status;
    }

    public void save() {
        save(false);
    }

    @Override
    public void save(boolean update) {
        // Passes the DAO held by the DAO singleton rather than myDao, so saving works on an entity
        // that was never attached to a session; getId() is still null for a row not yet inserted.
        super.save(update, DAO.getInstance().getActivationDao(), this, getId());
    }

    @Override
    public void remove() {
    }
}
