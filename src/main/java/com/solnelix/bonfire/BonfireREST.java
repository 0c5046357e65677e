/*
 * API subclass whose constructors set caching, off unless the boolean constructor enables it, and
 * capture the current context from BonfireConsts.
 */
package com.solnelix.bonfire;

import android.content.Context;

public class BonfireREST extends API
{
	private static String TAG = "BONFIRE";
	
	private Context context;
	public BonfireREST()
	{
		super();
		this.cache = false;
		this.context = BonfireConsts.getContext();
	}
	public BonfireREST(boolean cache)
	{
		super();
		this.cache = cache;
		this.context = BonfireConsts.getContext();
	}
}
