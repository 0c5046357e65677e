/*
 * Opens a SQLite database in which every table named by the caller has the same shape: a text
 * primary key, an integer sort key and a text value. The tables are created on first open, and on
 * an upgrade all of them are dropped and recreated, so stored rows are lost.
 */
package com.solnelix.bonfire;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class _DB extends SQLiteOpenHelper {

	private static String TAG = "_DB";

	public String COLUMN_KEY = "key";
	public String COLUMN_SORT_KEY = "sort_key";
	public String COLUMN_VALUE = "value";

	/**
	 * The names are concatenated straight into the SQL statements.
	 */
	protected String[] TABLES;

	public _DB(Context context, String db_name, String[] tables, int version) {
		super(context, db_name, null, version);
		TABLES = tables;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		createTables(database);
	}

	private void createTables(SQLiteDatabase database) {
		for (int t = 0; t < TABLES.length; t++) {
			// For the table name "cache" this builds "CREATE TABLE cache(key TEXT PRIMARY
			// KEY,sort_key INTEGER,value TEXT)".
			String create_statement = "CREATE TABLE " + TABLES[t] + "(" + COLUMN_KEY + " TEXT PRIMARY KEY,"
					+ COLUMN_SORT_KEY + " INTEGER," + COLUMN_VALUE + " TEXT)";
			Log.d(TAG, create_statement);
			database.execSQL(create_statement);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (int t = 0; t < TABLES.length; t++) {
			// IF EXISTS lets the upgrade run even when a table was never created.
			db.execSQL("DROP TABLE IF EXISTS " + TABLES[t]);
		}
		createTables(db);
	}
}
