package com.solnelix.bonfire;

import android.app.Activity;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

/**
 * Base activity: keeps BonfireConsts pointed at the foreground activity, its context and AQuery.
 */
public class ActivityHelper extends Activity {
	public String TAG = getClass().getSimpleName();

	public void setTag(String tag) {
		TAG = tag;
		BonfireConsts.setTag(tag);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		BonfireConsts.setActivity(this);
		BonfireConsts.setAQuery(new AQuery(this));
		// Mixpanel only: no Analytics v3 tracker is set up in this app.
		if (BonfireConsts.getTracker() == null && BonfireConsts.getMixpanelToken() != null) {
			BonfireConsts.setTracker(new TrackerClass(null, MixpanelAPI.getInstance(this, BonfireConsts.getMixpanelToken())));
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BonfireConsts.setActivity(this);
		BonfireConsts.setAQuery(new AQuery(this));
	}
}
