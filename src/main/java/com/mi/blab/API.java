/*
 * Persists the API auth token through the app's DAO layer under the "auth_token" key. The
 * no-argument constructor takes its context from BonfireConsts, and the other constructor uses the
 * context it is given.
 */
package com.mi.blab;

import android.content.Context;

import com.mi.blab.dao.DaoSession;
import com.mi.blab.dao.Value;
import com.solnelix.bonfire.BonfireConsts;

public class API extends com.solnelix.bonfire.API {
	protected Context context;
	protected DaoSession daoSession;

	public API(){
		super();
		daoSession = DAO.getInstance();
		context = BonfireConsts.getContext();
		
	}
	public API(Context context){
		super();
		daoSession = DAO.getInstance(context);
		this.context = context;
	}

	@Override
	public String getSavedAuthToken(){
			return Value.get(daoSession, "auth_token");
			
    }
	
	@Override
    public void setSavedAuthToken(String auth_token){
    	// The value is stored first and then handed to the base class through setAuthToken, so the
    	// running API also uses the new token.
    	Value.put("auth_token", auth_token);
    	setAuthToken(auth_token);
    }

}
