/*
 * Sends named events to Google Analytics and Mixpanel. The key is split on underscores into
 * category, action and label for Analytics, while Mixpanel gets the whole key with an empty
 * property object. Either client may be null and is then skipped.
 */
package com.solnelix.bonfire;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

public class TrackerClass {
	private EasyTracker easyTracker; 
	private MixpanelAPI mp;
  private BonfireREST rest;
	String TAG = "TRACKER";
	
	public TrackerClass(EasyTracker easyTracker, MixpanelAPI mp){
    this.easyTracker = easyTracker;
    this.mp = mp;
    rest = new BonfireREST();
	}
	
	public void track(String key){
	  track(key,null);
	}
	
	public void track(String key, JSONObject value){
		try {
			if (value == null){
				value = new JSONObject();
			}

      String category, action = null, label = null;

      category = key;
      // For example, "share_fb_button" gives category "share", action "fb" and label "button",
      // while "open" leaves action and label null. Parts after the third are ignored.
      String[] split_key = key.split("_");
      if (split_key.length > 0){
        category = split_key[0];
      } if (split_key.length > 1){
        action = split_key[1];
      } if (split_key.length > 2){
        label = split_key[2];
      }

      if (easyTracker != null){
        easyTracker.send(MapBuilder.createEvent(category,action,label,null).build());
      }
      
      if (mp != null){
  	  	mp.track(key, new JSONObject());
      }
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
