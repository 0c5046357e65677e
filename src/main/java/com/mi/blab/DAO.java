/*
 * Opens the app database lazily, once per process, and returns the same DaoSession on every later
 * call.
 */
package com.mi.blab;

import android.content.Context;

import com.mi.blab.dao.DaoMaster;
import com.mi.blab.dao.DaoSession;
import com.solnelix.bonfire.BonfireConsts;

/**
 * The one DaoSession of the process, over the app's database file.
 */
public class DAO {
	private static DaoSession daoSession;

	public static synchronized DaoSession getInstance() {
		return getInstance(BonfireConsts.getContext());
	}

	public static synchronized DaoSession getInstance(Context context) {
		if (daoSession == null) {
			// The application context is used so the session never holds an activity. The context
			// argument only matters on the first call.
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), AppConsts.DB_NAME, null);
			daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
		}
		return daoSession;
	}
}
