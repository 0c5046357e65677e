/*
 * Stores JSON documents as rows of key, integer sort key and JSON text in one table of the
 * "Bonfire" database, with the table chosen per instance. The table list passed to the parent is
 * TABLES followed by the extra names from BonfireConsts. Writes go through _put, which opens and
 * closes the database for each row and inserts using CONFLICT, replace by default. _putMulti does
 * the same writes on a background thread. Reads order by sort key in ORDER_DIRECTION, cap at LIMIT
 * rows and parse the value column as JSON. When a query fails, the reads return an empty array,
 * null or -1 instead of throwing.
 */
package com.solnelix.bonfire;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BonfireDb extends _DB
{
	public static final String TABLE_CONTACT_PHONES = "contact_phones";
	public static final String TABLE_CONTACT_EMAILS = "contact_emails";
	public static final String TABLE_FRIENDS = "friends"; 
	public static final String TABLE_API = "api";
	
	private static String TAG = "BONFIRE_DB";
	public static String []TABLES = { TABLE_CONTACT_PHONES, TABLE_CONTACT_EMAILS, TABLE_FRIENDS, TABLE_API };
	
	public static int DB_VERSION = 115;
	private static String DATABASE_NAME = "Bonfire";

  public String LIMIT = "100";
	public String ORDER_DIRECTION = "DESC";
  public int CONFLICT = SQLiteDatabase.CONFLICT_REPLACE;

  private String TABLE_NAME;

  public BonfireDb(Context context, String table_name) {
    super(context, DATABASE_NAME,
          BonfireUtil.concatStringArray(TABLES, BonfireConsts.getExtraDBTables()),
          BonfireDb.DB_VERSION);
    this.TABLE_NAME = table_name;
  }

  /**
   * Adds inc to the stored sort key and treats a missing row, reported as -1 by _getSortKey, as 0.
   * For example, a stored 5 with inc 2 writes 7. The two-argument _put also resets the value
   * column to "{}".
   */
  public void _inc(String key, int inc) {
    int current_inc = this._getSortKey(key);
    if(current_inc == -1) current_inc = 0;
    this._put(key, (current_inc + inc));
  }
	
	/**
	 * Each element needs a string "id", which becomes the key. The sort key comes from
	 * sort_key_field and stays 0 when that field is missing or not an int. The element's full JSON
	 * text is stored as the value. Elements that fail are logged and skipped. The method returns
	 * at once and rows are written on a new thread, so a read made right after may not see them
	 * yet.
	 */
	public void _putMulti(final JSONArray array, final String sort_key_field)
	{
		Thread t = new Thread()
		{
			public void run(){
        try{
          String keyname = "id";
          for(int s=0; s<array.length(); s++){
            try{
              String key = array.getJSONObject(s).getString(keyname);

              int sort_key=0;
              try{
                sort_key = array.getJSONObject(s).getInt(sort_key_field);
              }catch(JSONException e) {
                e.printStackTrace();
              }
              String value = array.getJSONObject(s).toString();
              _put(key,sort_key,value);
            }catch(Exception e){
              BonfireLogger.Log(e);
            }
          }
        }catch(Exception e){
          BonfireLogger.Log(e);
        }
			}
		};
		t.start();
		
	}

	public void _putMulti(final JSONArray array) {
    // Sorts by "created_ts" by default.
    this._putMulti(array, "created_ts");
	}
  /**
   * Stores the sort key with an empty JSON object as its value.
   */
  public void _put(String key, Integer sort_key) {
    this._put(key, sort_key, "{}");
  }
	/**
	 * Opens and closes the database for every single row. This and the reads below are
	 * synchronized, so that one thread's close never shuts the handle another thread is using.
	 */
	public synchronized void _put(String key, Integer sort_key, String value) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.setLockingEnabled(false);
	    
	    ContentValues values = new ContentValues();
	    values.put(COLUMN_KEY, key);
	    values.put(COLUMN_SORT_KEY, sort_key);
	    values.put(COLUMN_VALUE, value);
	    db.insertWithOnConflict(TABLE_NAME, null, values, CONFLICT);
	    db.close();
	    
	    Log.d(TAG,"insert into table: "+TABLE_NAME+" key: "+key+" sort_key: "+sort_key+" value_length: "+value.length());
	}
  /**
   * Returns the first row in sort order, which is the highest sort key under the default DESC. On
   * an empty table, getJSONObject(0) throws JSONException to the caller.
   */
  public JSONObject _getFirst() throws JSONException {
    JSONObject json = null;

    JSONArray arr = _get(null);

    Object json_obj = arr.getJSONObject(0);
    if(json_obj instanceof JSONObject){
      json = (JSONObject)json_obj;
    }
    return json;
  }
  public JSONArray _get() {
    return this._get(null);
  }
	/**
	 * A null key returns up to LIMIT rows from the whole table; any other key returns only the
	 * rows with that key. Values that don't parse as JSON objects are skipped. A failing query
	 * returns whatever was collected, which may be empty.
	 */
	public synchronized JSONArray _get(String key) {
		JSONArray results = new JSONArray();

		Cursor cursor;
		Log.d(TAG,"select from table: "+TABLE_NAME+" key: "+key);
		try{
			SQLiteDatabase db = this.getReadableDatabase();

      if(key == null){
        cursor =
          db.query(TABLE_NAME, new String[]{COLUMN_KEY,COLUMN_SORT_KEY,COLUMN_VALUE}, null, null, null, null,
                COLUMN_SORT_KEY + " " + ORDER_DIRECTION, LIMIT);
      }else{
        cursor =
          db.query(TABLE_NAME, new String[]{COLUMN_KEY,COLUMN_SORT_KEY,COLUMN_VALUE}, COLUMN_KEY + "=?",
                new String[] { key }, null, null,
                COLUMN_SORT_KEY + " " + ORDER_DIRECTION, LIMIT);
      }

	    while (cursor.moveToNext())
	    {
	    	try{ results.put( new JSONObject(cursor.getString(2))); }catch(Exception e) {
	    	  e.printStackTrace();
	    	}
	    }
	    db.close();
	    Log.d(TAG,"select from table: "+TABLE_NAME+" key: "+key+" num_json_rows: "+results.length());
		}catch(Exception e){
			Log.e(TAG,e.getMessage());
		}
	    return results;
	}
  /**
   * Returns the key of the first row in sort order. It returns null on an empty table, because
   * getString on an empty cursor throws and the catch below handles it.
   */
  public synchronized String _getKeyFirst() {
    String result = null;

    Cursor cursor;
    try{
      SQLiteDatabase db = this.getReadableDatabase();

      cursor =
          db.query(TABLE_NAME, new String[]{COLUMN_KEY,COLUMN_SORT_KEY,COLUMN_VALUE}, null, null, null, null,
                COLUMN_SORT_KEY + " " + ORDER_DIRECTION, LIMIT);

      cursor.moveToFirst();
      result = cursor.getString(0);
      db.close();
    }catch(Exception e){
      Log.e(TAG,e.getMessage());
    }
    return result;
  }
  /**
   * Returns -1 when no row matches, because moveToFirst fails and getInt then throws into the
   * catch; _inc relies on that value. A null key gives the sort key of the first row in the whole
   * table.
   */
  public synchronized int _getSortKey(String key) {
    int result = -1;

    Cursor cursor;
    Log.d(TAG,"select from table: "+TABLE_NAME+" key: "+key);
    try{
      SQLiteDatabase db = this.getReadableDatabase();

      if(key == null){
        cursor =
            db.query(TABLE_NAME, new String[]{COLUMN_KEY,COLUMN_SORT_KEY,COLUMN_VALUE}, null, null, null, null,
                COLUMN_SORT_KEY + " " + ORDER_DIRECTION, LIMIT);
      }else{
        cursor =
            db.query(TABLE_NAME, new String[]{COLUMN_KEY,COLUMN_SORT_KEY,COLUMN_VALUE}, COLUMN_KEY + "=?",
                new String[] { key }, null, null,
                COLUMN_SORT_KEY + " " + ORDER_DIRECTION, LIMIT);
      }

      cursor.moveToFirst();
      result = cursor.getInt(1);
      db.close();
      Log.d(TAG,"select from table: "+TABLE_NAME+" key: "+key+" sort_key: "+result);
    }catch(Exception e){
      Log.e(TAG,e.getMessage());
    }
    return result;
  }
	public synchronized JSONArray _getFilterBySortKey(String sort_key) {
		JSONArray results = new JSONArray();

		Cursor cursor;
		Log.d(TAG,"select from table: "+TABLE_NAME+" where sort_key "+this.ORDER_DIRECTION+" "+sort_key);
		try{
			SQLiteDatabase db = this.getReadableDatabase();

		    cursor =
			        db.query(TABLE_NAME, new String[]{COLUMN_KEY,COLUMN_SORT_KEY,COLUMN_VALUE}, COLUMN_SORT_KEY + this.ORDER_DIRECTION + "?",
			        			new String[] { sort_key }, null, null,
                  null, LIMIT);

		    // Each value that parses is collected; a value that fails is printed and skipped.
		    while (cursor.moveToNext())
		    {
		    	try{ results.put( new JSONObject(cursor.getString(2))); }catch(Exception e) {
		    	  e.printStackTrace();
		    	}
		    }
		    db.close();
		    Log.d(TAG,"select from table: "+TABLE_NAME+" where sort_key "+this.ORDER_DIRECTION+" "+sort_key+" num_json_rows: "+results.length());
		}catch(Exception e){
			Log.e(TAG,e.getMessage());
		}
    return results;
	}
}
