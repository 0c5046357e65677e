/*
 * Process-wide static holder for the shared activity and contexts, AQuery, API key and URL, push
 * sender id, a token, Facebook and Twitter credentials, the Facebook instance, the controller and
 * extra database table names. Other classes read these through the getters; Animator, BonfireView
 * and BonfireDb do so in their constructors. The setters must therefore run before those objects
 * are created. getContext falls back through three stored contexts, so callers get a usable
 * context in either an activity or a service.
 */
package com.solnelix.bonfire;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.androidquery.AQuery;
import com.sromku.simple.fb.Permissions;
import com.sromku.simple.fb.SimpleFacebook;

public class BonfireConsts {
  private static Activity activity;
  private static Context context;
  private static Context serviceContext;
  private static Context applicationContext;
  private static TrackerClass tracker;

  private static String api_key;
  private static String api_url;

  private static AQuery aq;
  private static String tag;

  private static String sender_id;

  private static String mixpanel_token;

  private static String fb_app_id;
  private static String fb_namespace;
  private static Permissions[] fb_permissions;
  private static String twitter_key;
  private static String twitter_secret;
  private static SimpleFacebook fb_instance;
  private static BonfireController controller;
  public static String CONTACTS_ALLOWED = null;
  /**
   * Starts empty. BonfireDb appends these names to its own TABLES each time one is constructed.
   */
  private static String[] extra_db_tables = {};

  /**
   * Takes the helper's TAG as the global tag and stores the activity both as the activity and as
   * the current context. It also records the activity's application context, which getContext
   * falls back to.
   */
  public static void setActivity(ActivityHelper a){
    tag = a.TAG;
    BonfireConsts.activity = a;
    BonfireConsts.setContext(a);
    if(BonfireConsts.activity != null)
    	BonfireConsts.setApplicationContext( BonfireConsts.activity.getApplicationContext() );
  }
  public static Activity getActivity(){
    return BonfireConsts.activity;
  }

  public static void setContext(Context c){
    BonfireConsts.context = c;
  }
  public static Context getContext(){
  	// Prefers the context from setActivity or setContext, then the application context, then the
  	// service context. For example, in a service where only setServiceContext ran, the service
  	// context is returned. It returns null when none was set.
  	return (BonfireConsts.context == null) ? (applicationContext == null) ? serviceContext : applicationContext : BonfireConsts.context;
  }

  public static void setServiceContext(Context c){
    BonfireConsts.serviceContext = c;
  }
  public static Context getServiceContext(){
    return BonfireConsts.serviceContext;
  }
  public static void setApplicationContext(Context c){
    BonfireConsts.applicationContext = c;
  }
  public static Context getApplicationContext(){
    return BonfireConsts.applicationContext;
  }
  
  public static void setTracker(TrackerClass t){
    BonfireConsts.tracker = t;
  }
  public static TrackerClass getTracker(){
    return BonfireConsts.tracker;
  }

  public static void setApiKey(String key){
    BonfireConsts.api_key = key;
  }
  public static String getApiKey(){
    return BonfireConsts.api_key;
  }

  public static void setApiUrl(String url){
    BonfireConsts.api_url = url;
  }
  public static String getApiUrl(){
    return BonfireConsts.api_url;
  }
  
  /**
   * Reads versionName through the context field directly, not through the getContext fallback. It
   * returns null when that field is unset or when the package is not found; only the latter is
   * logged.
   */
  public static String getVersion(){
    String version=null;
    try {
      if(BonfireConsts.context != null){
        PackageManager pm = BonfireConsts.context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(BonfireConsts.context.getPackageName(), 0);
        version = packageInfo.versionName;
      }
    }catch (PackageManager.NameNotFoundException e) {
      BonfireLogger.Log(e);
    }
    return version;
  }

  public static void setAQuery(AQuery a){
    BonfireConsts.aq = a;
  }
  public static AQuery getAQuery(){
    return BonfireConsts.aq;
  }

  public static String getTag(){
    return BonfireConsts.tag;
  }
  public static void setTag(String t){
    BonfireConsts.tag = t;
  }

  public static String getSenderId(){
    return BonfireConsts.sender_id;
  }
  public static void setSenderId(String id){
    BonfireConsts.sender_id = id;
  }

  public static String getMixpanelToken(){
    return BonfireConsts.mixpanel_token;
  }
  public static void setMixpanelToken(String t){
    BonfireConsts.mixpanel_token = t;
  }

  /**
   * Stores the app id, namespace and permissions together; getters below read them one at a time.
   */
  public static void setFb(String app_id, String ns, Permissions[] perm){
    BonfireConsts.fb_app_id = app_id;
    BonfireConsts.fb_permissions = perm;
    BonfireConsts.fb_namespace = ns;
  }
  public static String getFbAppId(){ return BonfireConsts.fb_app_id; }
  public static String getFbNamespace(){ return BonfireConsts.fb_namespace; }
  public static Permissions[] getFbPermissions(){ return BonfireConsts.fb_permissions; }

  public static void setTwitter(String key, String secret){
    BonfireConsts.twitter_key = key;
    BonfireConsts.twitter_secret = secret;
  }
  public static String getTwitterKey(){ return BonfireConsts.twitter_key;}
  public static String getTwitterSecret(){ return BonfireConsts.twitter_secret;}

  public static void setFbInstance(SimpleFacebook sfb){ BonfireConsts.fb_instance = sfb; }
  public static SimpleFacebook getFbInstance(){ return BonfireConsts.fb_instance; }

  public static BonfireController getController(){ return BonfireConsts.controller; }
  public static void setController(BonfireController b){ BonfireConsts.controller = b; }

  public static String[] getExtraDBTables(){
  	return extra_db_tables;
  }
  /**
   * Only takes effect for BonfireDb instances constructed after this call.
   */
  public static void setExtraDBTables(String[] tables){
  	BonfireConsts.extra_db_tables = tables;
  }
}
