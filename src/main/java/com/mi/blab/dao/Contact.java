package com.mi.blab.dao;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;

import com.mi.blab.AppConsts;
import com.mi.blab.BlabUtil;
import com.mi.blab.DAO;
import com.solnelix.bonfire.BonfireCache;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;
import com.solnelix.bonfire.ContactsHelper;

import de.greenrobot.dao.DaoException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Entity mapped to table CONTACT.
 */
public class Contact extends BlabDao implements BlabDao.BlabDaoBusInterface {
	private Integer _status;
	private String full_name;
	private String _type;
	private Long lookup_id;
	private Long last_time_contacted;
	private Integer times_contacted;
	private Integer sms_count;
	private String photo_uri;
	private Boolean in_top;
	// phone type codes, most preferred first
	public static int[] phone_priority = {0, 2, 20, 14, 12, 17, 1, 3, 7, 9, 8, 10, 11, 13, 15, 16, 18, 19, 4, 5, 6};
	
	
	public static ArrayList<String> sendables = new ArrayList<String>() {{ 
		add("MOBILE"); 
		add("FIXED_LINE_OR_MOBILE");
		add("TOLL_FREE");
		add("PREMIUM_RATE");
		add("SHARED_COST");
		add("VOIP");
		add("PERSONAL_NUMBER");
		add("UAN");
		add("UNKNOWN");
	}};
	
	public static ArrayList<String> unsendables = new ArrayList<String>() {{ add("FIXED_LINE"); add("PAGER"); }};
	public static int[] lookup_table = null;
	public String id;
	public static String my_number = null;
	/** Used to resolve relations */
	private transient DaoSession daoSession;

	/** Used for active entity operations. */
	private transient ContactDao myDao;

	private Sms sms;
	private long photo_id;
	private List<Phone> phones;
	private List<GroupServerContact> groups;

	public Contact() {
	}

	public Contact(Long lookup_id) {
		this.lookup_id = lookup_id;
	}

	public Contact(String full_name, String _type, Long lookup_id, Long last_time_contacted,
			Integer times_contacted, Integer sms_count, String photo_uri, Boolean in_top,
			Integer _status) {
		this.full_name = full_name;
		this._type = _type;
		this.lookup_id = lookup_id;
		this.last_time_contacted = last_time_contacted;
		this.times_contacted = times_contacted;
		this.sms_count = sms_count;
		this.photo_uri = photo_uri;
		this.in_top = in_top;
		this._status = _status;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		myDao = daoSession != null ? daoSession.getContactDao() : null;
	}

	public String getFull_name() {
		return full_name;
	}

	public void setFull_name(String full_name) {
		this.full_name = full_name;
	}

	public String get_type() {
		return _type;
	}

	public void set_type(String _type) {
		this._type = _type;
	}

	public Long getLookup_id() {
		return lookup_id;
	}

	public void setLookup_id(Long lookup_id) {
		this.lookup_id = lookup_id;
	}

	public Long getLast_time_contacted() {
		return last_time_contacted;
	}

	public void setLast_time_contacted(Long last_time_contacted) {
		this.last_time_contacted = last_time_contacted;
	}

	public Integer getTimes_contacted() {
		return times_contacted;
	}

	public void setTimes_contacted(Integer times_contacted) {
		this.times_contacted = times_contacted;
	}

	public Integer getSms_count() {
		return sms_count;
	}

	public void setSms_count(Integer sms_count) {
		this.sms_count = sms_count;
	}

	public String getPhoto_uri() {
		return photo_uri;
	}

	public void setPhoto_uri(String photo_uri) {
		this.photo_uri = photo_uri;
	}

	public Boolean getIn_top() {
		return in_top;
	}

	public void setIn_top(Boolean in_top) {
		this.in_top = in_top;
	}

	public Integer get_status() {
		return _status;
	}

	public void set_status(Integer _status) {
		this._status = _status;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<Phone> getPhones() {
		if (phones == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			PhoneDao targetDao = daoSession.getPhoneDao();
			// The query runs outside the lock. If two threads race, the first stored list wins and
			// the other result is dropped.
			List<Phone> phonesNew = targetDao._queryContact_Phones(lookup_id);
			synchronized (this) {
				if(phones == null) {
					phones = phonesNew;
				}
			}
		}
		return phones;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetPhones() {
		phones = null;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<GroupServerContact> getGroups() {
		if (groups == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			GroupServerContactDao targetDao = daoSession.getGroupServerContactDao();
			List<GroupServerContact> groupsNew = targetDao._queryContact_Groups(lookup_id);
			synchronized (this) {
				if(groups == null) {
					groups = groupsNew;
				}
			}
		}
		return groups;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetGroups() {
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
	/**
	 * A list created here is not loaded from the database. Because phones is then non-null,
	 * getPhones will not query until resetPhones is called.
	 */
	public void addPhone(Phone phone) {
		synchronized (this) {
			if (phones == null) {
				phones = new ArrayList<Phone>();
			}
		}
		phones.add(phone);
	}

	@Override
	public boolean equals(Object obj) {
		boolean results = false;
		if (obj != null) {
			if (obj == this) {
				results = true;
			}
			else if (obj instanceof Contact) {
				Contact t = (Contact) obj;
				// Contacts are equal when their lookup ids match, whatever the other fields hold.
				results = getLookup_id() != null && getLookup_id().equals(t.getLookup_id());
			}
		}
		return results;
	}


	/**
	 * Sorts the phones list in place and returns nothing; callers read the result through
	 * getPhones. Throws DaoException when the contact is detached and phones is not loaded yet.
	 */
	public  void getOrderedPhones() {
		getPhones();
		// The table is static and built once, then shared by every contact.
		if (lookup_table == null) {
			// invert phone_priority: phone type code -> rank
			int max_code = 0;
			for (int i = 0; i < phone_priority.length; ++i) {
				max_code = Math.max(max_code, phone_priority[i]);
			}
			// Sized by the largest code so that ranks[code] holds that code's rank. The largest code
			// is 20, giving 21 slots. Code 20 sits at position 2, so ranks[20] = 2 and ranks[0] = 0.
			// Every code from 0 to 20 appears once, so each slot gets a rank.
			int[] ranks = new int[max_code+1];
			for (int i = 0; i < phone_priority.length; ++i ) {
				ranks[phone_priority[i]] = i;
			}
			lookup_table = ranks;
		}
		if (this.phones != null) {
			Collections.sort(this.phones, new PhoneComparer());
		}
	}
	public class PhoneComparer implements Comparator<Phone> {
		@Override
		public int compare(Phone x, Phone y) {
			int results = 0;
			// A null phone, or a table not yet built, compares as equal and leaves that pair's
			// order to the sort.
			if (x == null || y == null ||lookup_table == null) {
	
				BonfireLogger.Log("one of the things passed in was null");
			}
			else if (sendables.contains(x.getPhone_number_type()) && ! sendables.contains(y.getPhone_number_type())) {
				BonfireLogger.Log("one of the things passed in was unsendable 1");
				results =-1;
			}
			else if (! sendables.contains(x.getPhone_number_type()) && sendables.contains(y.getPhone_number_type())) {
				BonfireLogger.Log("one of the things passed in was unsendable 2");
				results = 1;
			}
			else {
				BonfireLogger.Log(lookup_table[x.getUser_chosen_type()] + " vs " + lookup_table[y.getUser_chosen_type()]);
				// Lower rank sorts first. Ranks lie in 0..20, so the difference cannot overflow. A
				// user chosen type outside 0..20 throws on the table lookup.
				results = lookup_table[x.getUser_chosen_type()] - lookup_table[y.getUser_chosen_type()];
			}
			return results;
		}
	}
	public void save (ContactDao dao) {
		save(false, dao);
	}

	public void save() {
		save(false, DAO.getInstance().getContactDao());
	}
	@Override
	public void save(boolean replace ) {
		save(replace, DAO.getInstance().getContactDao());
	}
	public void save(boolean replace, ContactDao dao) {
		// Entities saved without a type are stored as contact, and the lookup id is passed as the
		// key.
		if (get_type() == null){
			set_type("contact");
		}
		super.save(replace, dao, this, getLookup_id());
	}

	@Override
	public void remove() {
		// Status 2 keeps the row in the table instead of deleting it, and replace is true so the
		// existing row is overwritten.
		set_status(STATUS_DELETED);
		save(true);
	}



	@SuppressLint("DefaultLocale")
	public Contact (Cursor contact_cursor) {
		this(contact_cursor, null);
	}

	@SuppressLint("DefaultLocale")
	public Contact(Cursor contact_cursor, HashMap<String,Integer> col_map) {
		int col_index_lookup_id = contact_cursor.getColumnIndex(ContactsHelper.PHONE_COLUMNS[0]);
		int col_index_display_name = contact_cursor.getColumnIndex(ContactsHelper.PHONE_COLUMNS[2]);
		int col_index_photo_uri = contact_cursor.getColumnIndex(ContactsHelper.PHONE_COLUMNS[3]);
		int col_index_times_contacted = contact_cursor.getColumnIndex(ContactsHelper.PHONE_COLUMNS[5]);
		int col_index_last_time_contacted = contact_cursor.getColumnIndex(ContactsHelper.PHONE_COLUMNS[6]);
		int col_index_photo_id = contact_cursor.getColumnIndex(ContactsHelper.PHONE_COLUMNS[8]);
		
		// A freshly constructed object has no type yet, so every cursor-built contact starts as
		// contact.
		if (get_type() == null) {
			set_type("contact");
		}
		// If the cursor is not on a row, the fields set before the failure are kept and the rest
		// stay null, possibly including the lookup id.
		try {
			Long lookup_id = Long.valueOf(contact_cursor.getLong(col_index_lookup_id));
			setLookup_id(lookup_id);
			new Phone(contact_cursor, lookup_id);
			String display_name = contact_cursor.getString(col_index_display_name);
			if (display_name != null && ! display_name.isEmpty()) {
				// Keeps at most 128 chars: a 200-char name keeps its first 128, and a 40-char name
				// is kept whole. The end index never exceeds the string length.
				setFull_name(display_name.substring(0, Math.min(128, display_name.codePointCount(0, display_name.length()))));
			}
			String photo_uri = contact_cursor.getString(col_index_photo_uri);
			setPhoto_uri(photo_uri);
			// photo_id is not a persisted column. Only cursor-built contacts have it.
			photo_id = contact_cursor.getLong(col_index_photo_id);
			int times_contacted = contact_cursor.getInt(col_index_times_contacted);
			setTimes_contacted(times_contacted);
			long last_time = contact_cursor.getLong(col_index_last_time_contacted);
			setLast_time_contacted(last_time);
		}
		catch(CursorIndexOutOfBoundsException e) {
			// don't worry about it
		}


	}
	/**
	 * Returns null when the provider has no photo stream for this contact (its lookup id is the
	 * contact id) or the data cannot be decoded. An IOException while closing is printed, and any
	 * bitmap already decoded is still returned.
	 */
	public Bitmap retrieveContactPhoto() {
	    Bitmap photo = null;

	    try {
	        InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
	                BonfireConsts.getActivity().getApplicationContext().getContentResolver(),
	                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, getLookup_id()));

	        if (inputStream != null) {
	            photo = BitmapFactory.decodeStream(inputStream);
	        }

	        if(inputStream != null)
	            inputStream.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } 
	    return photo;
	}
	/**
	 * Only reads caches and never queries the provider. The contact named Blab Bot uses the shared
	 * blab_bot bitmap; others use the image cache entry keyed by lookup id, e.g.
	 * contact_photo_uri_42. Returns null on a miss.
	 */
	public Bitmap getContactImage() {
		Bitmap image = null;
		if (getFull_name() != null && getFull_name().equals(AppConsts.BLAB_BOT_NAME) && BonfireCache.get("blab_bot") != null) {
			image = (Bitmap) BonfireCache.get("blab_bot");	
		}
		else {
			Long lookup_id = getLookup_id();
			if (lookup_id != null) {
				String key = "contact_photo_uri_" +  lookup_id;
				image = BlabUtil.getFromImageCache(key);
				if (image != null) {
					return image; 
				}
			}
		}
		return image;
	}
	public Sms getSms() {
		return sms;
	}

	public void setSms(Sms sms) {
		this.sms = sms;
	}

}
