/*
 * Reads the device address book through the contacts content provider and turns each usable email
 * row and phone row into a JSON contact object. Each object carries a SHA-1 hash of the address,
 * the display name, the photo URI and contact counts. The instance methods query, convert, close
 * the cursor, then hand the whole array to a per-kind BonfireDb table before returning it. The
 * static phone methods let callers run their own phone query and convert any phone cursor. Rows
 * arrive most-contacted first, which decides which duplicate phone number is kept.
 */
package com.solnelix.bonfire;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsHelper {
	///////////////////////////////////////////////////////////////////////////
	// Public Class Vars
	///////////////////////////////////////////////////////////////////////////
	public static String CONTACTS_ALLOWED = "contacts_allowed";
	/**
	 * Projection for the email query; getContactEmails reads columns by their position in this
	 * array (0 id, 1 address, 2 name, 3 photo, 4 and 5 contact counts), so reordering entries
	 * changes which value lands in which JSON field.
	 */
	public static String[] EMAIL_COLUMNS = { 
        Email.CONTACT_ID,  
        Email.DATA,
        Email.DISPLAY_NAME,
        Email.PHOTO_URI,
        Email.TIMES_CONTACTED,
        Email.LAST_TIME_CONTACTED,
        Email._ID,
	};
	/**
	 * Projection for every phone query; getContactPhonesForCursor looks up columns by positions 0
	 * to 6 of this array, so any cursor passed there must come from a query using these names.
	 */
	public static String[] PHONE_COLUMNS = {    
        Phone.CONTACT_ID,       
        Phone.NUMBER,
        Phone.DISPLAY_NAME,
        Phone.PHOTO_URI,
        Phone.TYPE,
        Phone.TIMES_CONTACTED,
        Phone.LAST_TIME_CONTACTED,
        Phone._ID, 
        Phone.PHOTO_ID
	};
	
	///////////////////////////////////////////////////////////////////////////
	// Private Class Vars
	///////////////////////////////////////////////////////////////////////////
	// constants
	private String TAG = "CONTACTS";
	private Context context;
	private BonfireDb contact_phones_db;
	private BonfireDb contact_emails_db;
	// data
	private Cursor email_cursor;
	private Cursor phone_cursor;

	/**
	 * Both tables get SQLite's ignore-on-conflict strategy here, before either _putMulti call can
	 * run; the context comes from BonfireConsts, so it must be set before construction.
	 */
	public ContactsHelper() {
		context = BonfireConsts.getContext();
		contact_phones_db = new BonfireDb(context,"contact_phones");
		contact_phones_db.CONFLICT = SQLiteDatabase.CONFLICT_IGNORE;
		
		contact_emails_db = new BonfireDb(context,"contact_emails");
		contact_emails_db.CONFLICT = SQLiteDatabase.CONFLICT_IGNORE;	
	}

	
	
	/**
	 * Gets contacts with emails in phone address book.
	 * 
	 * */
	private Cursor getContactsEmailCursor(Context c) {
		ContentResolver cr = c.getContentResolver();
		// Most-contacted addresses come first, and the filter drops rows whose address is the
		// empty string.
		String order = Email.TIMES_CONTACTED+" desc";
		String filter = Email.DATA+ " NOT LIKE ''";
		return cr.query(
			Email.CONTENT_URI, 
			EMAIL_COLUMNS,
			filter,
			null,
			order
		);
	}
	
	/**
	 * Gets contacts with phone numbers in phone address book.
	 * 
	 * */
	public static Cursor getContactsPhoneCursor(Context c){
		// No number filter, selection or arguments, so every phone row in the address book is
		// returned.
		return getContactsPhoneCursor(c,null,null,null);
	}
	
	
	public static Cursor getContactsPhoneCursor(Context c,String selection, String[] selectionArgs ){
		return getContactsPhoneCursor(c,null,selection,selectionArgs);
	}
	
	/**
	 * With a number, the query goes to the provider's filter URI with the number appended as a
	 * path segment, so only matching phone rows return; selection and selectionArgs narrow either
	 * URI further. Sorting uses the raw TIMES_CONTACTED column name, descending.
	 */
	public static Cursor getContactsPhoneCursor(Context c,String phone_number,String selection, String[] selectionArgs ){
		
		ContentResolver cr = c.getContentResolver();
		String order = "TIMES_CONTACTED desc";
		
		Uri uri= Phone.CONTENT_URI;
		if (phone_number != null) {
			uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI,phone_number);
		}

		return cr.query(
				uri,
				PHONE_COLUMNS,
				selection,
				selectionArgs,
				order
				);
	}
	public JSONArray getContactEmails() {
		JSONArray contacts = new JSONArray();
		email_cursor = getContactsEmailCursor(context);		

		// Column indexes are resolved once from the projection names, so the loop does no name
		// lookups per row.
		int col_index_contact_id = email_cursor.getColumnIndex(EMAIL_COLUMNS[0]);
		int col_index_email = email_cursor.getColumnIndex(EMAIL_COLUMNS[1]);
		int col_index_display_name = email_cursor.getColumnIndex(EMAIL_COLUMNS[2]);
		int col_index_photo_uri = email_cursor.getColumnIndex(EMAIL_COLUMNS[3]);
		int col_index_times_contacted = email_cursor.getColumnIndex(EMAIL_COLUMNS[4]);
		int col_index_last_time_contacted = email_cursor.getColumnIndex(EMAIL_COLUMNS[5]);		

		while (email_cursor.moveToNext()) {
			JSONObject contact = new JSONObject();
			int contact_id = email_cursor.getInt(col_index_contact_id);
			String email = email_cursor.getString(col_index_email).toLowerCase().trim();
			// An address that is only whitespace trims to empty and is skipped, even though the
			// query filter let it through.
			if ((email != null) && (email.length() > 0)){
				String email_sha1 = BonfireUtil.stringToSha1(email);
				String name = email_cursor.getString(col_index_display_name);
				// Contacts without a display name are listed under their email address.
				if (name == null) name = email;
				String photo_uri = email_cursor.getString(col_index_photo_uri);
				int times_contacted = email_cursor.getInt(col_index_times_contacted);
				long last_time_contacted = email_cursor.getLong(col_index_last_time_contacted);
				try {
					// Both id and lookup_id carry the provider's contact id.
					contact.put("id",contact_id);
					contact.put("lookup_id",contact_id);
					contact.put("email_debug_text",email);
					contact.put("email_sha1",email_sha1);
					contact.put("full_name",name);
					contact.put("photo_uri",photo_uri);
					contact.put("times_contacted",times_contacted);
					contact.put("last_time_contacted",last_time_contacted);
					contact.put("type", "email");
					contacts.put(contact);	
				} catch (Exception e) {
					BonfireLogger.Log(e);
				}
			}
		}
		email_cursor.close();
		contact_emails_db._putMulti(contacts, "times_contacted");
		return contacts;

	}
	
	
	/**
	 * Converts every phone row, closes the cursor only after conversion, and stores the
	 * deduplicated array in contact_phones_db before returning it.
	 */
	public JSONArray getContactPhones(){
		phone_cursor = getContactsPhoneCursor(context);	
		JSONArray contacts = getContactPhonesForCursor(phone_cursor);
		phone_cursor.close();
		contact_phones_db._putMulti(contacts, "times_contacted");
		return contacts;
	}
	
	/**
	 * Reads the cursor forward from its current position with moveToNext, so a fresh cursor yields
	 * every row; the cursor is left open for the caller to close. Each kept row becomes one JSON
	 * object of type phone.
	 */
	public static JSONArray getContactPhonesForCursor(Cursor phone_cursor){
		// add phone contacts
		JSONArray contacts = new JSONArray();
		// Holds the hash of every number already added; because the cursor is sorted by times
		// contacted descending, the first, most-contacted row for a number wins and later rows
		// with the same hash are skipped.
		JSONArray phone_numbers = new JSONArray();

		int col_index_contact_id = phone_cursor.getColumnIndex(PHONE_COLUMNS[0]);
		int col_index_phone = phone_cursor.getColumnIndex(PHONE_COLUMNS[1]);
		int col_index_display_name = phone_cursor.getColumnIndex(PHONE_COLUMNS[2]);
		int col_index_photo_uri = phone_cursor.getColumnIndex(PHONE_COLUMNS[3]);
		int col_index_phone_type = phone_cursor.getColumnIndex(PHONE_COLUMNS[4]);
		int col_index_times_contacted = phone_cursor.getColumnIndex(PHONE_COLUMNS[5]);
		int col_index_last_time_contacted = phone_cursor.getColumnIndex(PHONE_COLUMNS[6]);
		while (phone_cursor.moveToNext()){
			try {
				JSONObject contact = new JSONObject();
				int contact_id = phone_cursor.getInt(col_index_contact_id);
				// Hashing is done on the form returned by sanitizePhoneNumber with the US region,
				// not on the raw stored string.
				String phone = BonfireUtil.sanitizePhoneNumber(phone_cursor.getString(col_index_phone).toLowerCase(),"US");
				String phone_sha1 = BonfireUtil.stringToSha1(phone);
				String name = phone_cursor.getString(col_index_display_name);
				phone_cursor.getInt(col_index_phone_type);
				// A row is kept only with a display name, a normalized number of at least 10
				// characters, and a hash not yet in phone_numbers; the duplicate test searches the
				// serialized JSON text of that array.
				if ((name != null) && (phone != null) && phone.length() > 9 && !phone_numbers.toString().contains(phone_sha1)){
					String photo_uri = phone_cursor.getString(col_index_photo_uri);
					int times_contacted = phone_cursor.getInt(col_index_times_contacted);
					long last_time_contacted = phone_cursor.getLong(col_index_last_time_contacted);
					// add 5 points if has photos
					if (photo_uri !=null) {
						// The bonus is applied after sorting, so it changes the stored score but
						// not the row order: a contact reached 3 times with a photo is written
						// with times_contacted 8.
						times_contacted += 5;
					}
					try {
						contact.put("id",contact_id);
						contact.put("lookup_id",contact_id);
						contact.put("phone_number",phone);
						contact.put("phone_sha1",phone_sha1);
						contact.put("full_name",name);
						contact.put("photo_uri",photo_uri);
						contact.put("times_contacted",times_contacted);
						contact.put("last_time_contacted",last_time_contacted);
						contact.put("type", "phone");
						phone_numbers.put(phone_sha1);
						contacts.put(contact);
					} catch (Exception e) {
						BonfireLogger.Log(e);
					}
				}
			} catch (Exception e) {
				BonfireLogger.Log(e);
			}
		}
		return contacts;
	}


}
