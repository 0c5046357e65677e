package com.mi.blab.dao;

import android.database.Cursor;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.mi.blab.DAO;
import com.solnelix.bonfire.BonfireLogger;
import com.solnelix.bonfire.BonfireUtil;
import com.solnelix.bonfire.ContactsHelper;

/**
 * One number of a contact. user_chosen_type is the Android Phone.TYPE code and
 * phone_number_type the libphonenumber type name.
 */
public class Phone extends BlabDao implements BlabDao.BlabDaoBusInterface {

    private Long id;
    private Long contact_id;
    private String phone_number;
    private String phone_number_type;
    private Integer user_chosen_type;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PhoneDao myDao;

    public Phone() {
    }

    public Phone(Long id, Long contact_id, String phone_number, String phone_number_type, Integer user_chosen_type) {
        this.id = id;
        this.contact_id = contact_id;
        this.phone_number = phone_number;
        this.phone_number_type = phone_number_type;
        this.user_chosen_type = user_chosen_type;
    }

    /**
     * Reads the current row of a ContactsHelper phone cursor and stores it under the contact's
     * lookup id, keyed by the row's Phone._ID.
     */
    public Phone(Cursor c, Long lookup_id) {
        contact_id = lookup_id;
        id = c.getLong(c.getColumnIndex(ContactsHelper.PHONE_COLUMNS[7]));
        phone_number = BonfireUtil.sanitizePhoneNumber(c.getString(c.getColumnIndex(ContactsHelper.PHONE_COLUMNS[1])).toLowerCase(), "US");
        user_chosen_type = c.getInt(c.getColumnIndex(ContactsHelper.PHONE_COLUMNS[4]));
        phone_number_type = "UNKNOWN";
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            phone_number_type = util.getNumberType(util.parse(phone_number, "US")).name();
        } catch (NumberParseException e) {
            BonfireLogger.Log(e);
        }
        // Bulk rows: stored silently, without a BlabDaoEvent.
        DAO.getInstance().getPhoneDao().insertOrReplace(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPhoneDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getContact_id() {
        return contact_id;
    }

    public void setContact_id(Long contact_id) {
        this.contact_id = contact_id;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getPhone_number_type() {
        return phone_number_type;
    }

    public void setPhone_number_type(String phone_number_type) {
        this.phone_number_type = phone_number_type;
    }

    public Integer getUser_chosen_type() {
        return user_chosen_type;
    }

    public void setUser_chosen_type(Integer user_chosen_type) {
        this.user_chosen_type = user_chosen_type;
    }

    @Override
    public void save(boolean update) {
        super.save(update, DAO.getInstance().getPhoneDao(), this, getId());
    }

    @Override
    public void remove() {
    }
}
