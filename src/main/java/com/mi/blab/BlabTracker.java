/*
 * Sends each analytics event to Google Analytics, Mixpanel and Crittercism breadcrumbs. It also
 * saves the event as a pending Activation record. The track overloads fill in defaults and funnel
 * into track(category, action, label, value, props). trackOnce checks the saved Activation count
 * first. destroy and stop clear the static instance so that getInstance builds a new tracker.
 */
package com.mi.blab;

import com.crittercism.app.Crittercism;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.dao.Activation;
import com.mi.blab.dao.BlabDao;
import com.mi.blab.dao.User;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class BlabTracker {
	private static BlabTracker instance;
	String TAG = "TRACKER";
	private Tracker gaqTracker;
	private MixpanelAPI mp;
	private BlabInterface blab;

	/**
	 * Google Analytics is created from the Bonfire activity when one is set, and otherwise from
	 * the Bonfire context. With neither set, the tracker stays null and only Mixpanel and the
	 * local records are used.
	 */
	public static synchronized BlabTracker getInstance() {
		if (instance == null) {
			GoogleAnalytics analytics = null;
			if(BonfireConsts.getActivity() != null){
				 analytics = GoogleAnalytics.getInstance(BonfireConsts.getActivity());
			}else if(BonfireConsts.getContext() != null){
				analytics = GoogleAnalytics.getInstance(BonfireConsts.getContext());
			}
			
			Tracker tracker = null;

			switch (Consts.ENV) {
				case AppConsts.PROD:
					if(analytics != null){
						tracker = analytics.newTracker(R.xml.gaq_tracker_prod);
					}
					break;
				default:
					if(analytics != null){
						tracker = analytics.newTracker(R.xml.gaq_tracker_dev);
					}
					break;
			}
			MixpanelAPI mp = MixpanelAPI.getInstance(BonfireConsts.getContext(),
					Consts.MIXPANEL_TOKEN);
			instance = new BlabTracker(tracker, mp);
		}
		return instance;
	}

	/**
	 * The alias is created before login identifies the user. Both steps are skipped when Mixpanel
	 * is null.
	 */
	public void signup(User user) {
		if (mp != null) {
			mp.alias(user.getId(), null);
			getInstance().trackOnce("Mixpanel", "create alias", "succeeded");
			login(user);
		}
	}

	public void login(User user) {
		if (mp != null) {
			mp.getPeople().identify(user.getId());
			JSONObject props = new JSONObject();
			try {
				// $name, $phone and $created go to setOnce, so they never overwrite values already
				// stored. "version" is set on every login. $version is added after setOnce, so
				// only the Crittercism metadata carries it.
				props.put("$name", user.getUser_name());
				props.put("$phone", user.getPhone());
				props.put("$created", user.getCreated_dttm());
				mp.getPeople().setOnce(props);
				mp.getPeople().set("version", Consts.short_app_name);
				props.put("$version", Consts.short_app_name);
				Crittercism.setUsername(user.getUser_name());
				Crittercism.setMetadata(props);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			mp.getPeople().initPushHandling(Consts.SENDER_ID);
		}
	}

	private BlabTracker(Tracker gaqTracker, MixpanelAPI mp) {
		this.gaqTracker = gaqTracker;
		this.mp = mp;
		this.blab = new BlabInterface();
	}

	public void track(String category, String action, String label, long value) {
		track(category, action, label, value, (JSONObject) null);
	}

	public void track(String category, String action, String label,
			JSONObject props) {
		track(category, action, label, 0, props);
	}

	/**
	 * The id is stored under "uid" in the props. If the JSON put fails, the event is sent without
	 * props.
	 */
	public void track(String category, String action, String label, long value,
			String unique) {
		JSONObject props = new JSONObject();
		try {
			props.put("uid", unique);
			track(category, action, label, value, props);

		} catch (JSONException e) {
			e.printStackTrace();
			track(category, action, label, value, (JSONObject) null);
		}

	}
	public void track(String category, String action, String label, String unique) {
		track(category, action, label, 0, unique);

	}

	/**
	 * The steps run in order: the GA hit, the Activation saved as pending with a time in epoch
	 * seconds, then the Mixpanel event and the breadcrumb. Any exception is logged and skips the
	 * remaining steps. The caller's props object gets a "value" entry added.
	 */
	public void track(String category, String action, String label, long value,
			JSONObject props) {
		try {
			if (gaqTracker != null) {
				gaqTracker.send(new HitBuilders.EventBuilder(category, action)
						.setLabel(label).setValue(value).build());
			}
			Activation act = new Activation();
			act.setAction(action);
			act.setCategory(category);
			act.setLabel(label);
			act.setValue(value);
			act.set_status(BlabDao.STATUS_PENDING);
			act.setEpoch(System.currentTimeMillis() / 1000);

			if (props != null && props.has("uid")) {
				act.setUid(props.getString("uid"));
			}

			act.save();

			// For ("Application", "did become active", "") this gives the event name
			// "Application_did become active_".
			String trackString = category + "_" + action + "_" + label;

			if (props == null) {
				props = new JSONObject();
			}

			props.put("value", value);

			if (mp != null) {
				mp.track(trackString, props);
			}

			Crittercism.leaveBreadcrumb(trackString);
		} catch (Exception e) {
			BonfireLogger.Log(e);
		}
	}

	public void track(String category, String action, String label) {
		track(category, action, label, 0);
	}

	public void track(String key) {
		track(key, (long) 0);
	}

	/**
	 * The key is split on "_". "Mixpanel_create alias_succeeded" becomes three parts, while "Foo"
	 * gives category "Foo" with a null action and label. Parts after the third are dropped, and a
	 * null value fails on unboxing and is only logged.
	 */
	public void track(String key, Long value) {
		try {
			String[] split_key = key.split("_");
			String category = key;
			String action = null;
			String label = null;
			if (split_key.length > 0) {
				category = split_key[0];
			}
			if (split_key.length > 1) {
				action = split_key[1];
			}
			if (split_key.length > 2) {
				label = split_key[2];
			}
			track(category, action, label, value);
		} catch (Exception e) {
			BonfireLogger.Log(e);
		}
	}

	public void trackOnce(String category, String action, String label) {
		trackOnce(category, action, label, 0);
	}

	public void trackOnce(String category, String action, String label,
			long value) {
		// A count of 0 for this exact category, action, label and value means the event has never
		// been recorded, so only then is it tracked.
		int count = blab.getActivationCount(category, action, label, value);
		if (count == 0) {
			track(category, action, label, value);
		}
	}

	/**
	 * Only the static reference is cleared, so this object keeps its Mixpanel and GA handles until
	 * it is no longer referenced.
	 */
	public void destroy() {
		instance = null;
	}

	public void flush() {
		if (mp != null) {
			mp.flush();
		}
	}

	/**
	 * Pending Mixpanel events are flushed before the handles are dropped. After this, calls on
	 * this object send to neither service.
	 */
	public void stop() {
		if (mp != null) {
			mp.flush();
			mp = null;
		}
		if (gaqTracker != null) {
			gaqTracker = null;
		}

		instance = null;

	}

}
