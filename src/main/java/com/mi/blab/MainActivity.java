/*
 * Launcher activity that sets up crash reporting, push registration and the upload service, then
 * logs in on a background thread and hands off to Home, Slides or Onboarding. When opened from a
 * push notification, it reads the inbox extras that GCMIntentService attached and passes them on
 * to Home under the keys Home expects.
 */
package com.mi.blab;

import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.crittercism.app.Crittercism;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.mi.blab.Fragments.Home;
import com.mi.blab.Fragments.Onboarding;
import com.mi.blab.Fragments.Slides;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.Services.UploadService_;
import com.mi.blab.Tasks.GCMTask;
import com.mi.blab.dao.User;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;

@EActivity
public class MainActivity extends BaseActivity {

    BlabInterface blab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Crittercism.initialize(getApplicationContext(), Consts.CRITTER_KEY);
        setupCookies();
        // Stored before super.onCreate; GCMIntentService later reads it through
        // BonfireConsts.getActivity() to show the in-app viewed message.
        BonfireConsts.setActivity(this);
        setTag("MAIN");

        super.onCreate(savedInstanceState);

        // push notification registration and the upload service
        new GCMTask().execute();
        try {
            UploadService_.intent(getApplication()).start();
        } catch (Exception e) { // catch silently and log
            BonfireLogger.Log(e);
        }

        setContentView(R.layout.activity_home);

        // Must exist before attemptLogin, which uses it on the background thread.
        blab = new BlabInterface();
        // Marked @Background, so the generated MainActivity_ runs it off the UI thread and
        // onCreate returns at once.
        attemptLogin();

        Crashlytics.start(this);
    }

    /*
     * For developers - put any required cookie setups here
     */
    public void setupCookies() {
    }

    @Override
    public void onNewIntent(Intent intent) {
        BonfireLogger.Log("New Intent: " + intent.getExtras());

        super.onNewIntent(intent);

        BonfireLogger.Log("Extras: " + intent.getExtras());

        // Replaces the stored intent, so later getIntent calls see the extras from the newest
        // notification tap.
        this.setIntent(intent);
    }

    @Override
    public void onStart(){
        super.onStart();

        BlabBus.getInstance();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Check to see if user is logged in, and move to the appropriate activity
     */
    @Background
    public void attemptLogin() {

        // Test flag: skips login entirely and always opens Onboarding.
        if(Consts.TESTING_TOP_TEN){
            Intent myIntent = new Intent(this, Onboarding.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
            finish();
            return;
        }
        boolean login = blab.loginMember();

        if (login) {
            // The keys change on the way through: the string from EXTRA_SHOW_INBOX goes to Home as
            // EXTRA_SHOW_USER_INBOX, and the friend id from EXTRA_SHOW_FRIEND_INBOX goes to Home
            // as EXTRA_SHOW_INBOX.
            String user_id = checkIntent();
            Long friend_id = checkFriendIntent();
            Intent myIntent = new Intent(this, Home.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if(user_id != null)
                myIntent.putExtra(AppConsts.EXTRA_SHOW_USER_INBOX, user_id);
            if(friend_id != null)
                myIntent.putExtra(AppConsts.EXTRA_SHOW_INBOX, friend_id);

            startActivity(myIntent);
            finish();
            // Runs after Home is launched, still on the background thread.
            finishLogin();
        } else {
            Intent myIntent = new Intent(this, Slides.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
            finish();
            // With no logged-in member, local data is wiped after the intro slides are shown.
            blab.clearDB();
        }

    }

    /**
     * Once we're logged in, we should get or create our device
     */
    private void finishLogin(){
        User me = blab.getMember("me");
        // Registers this device against the logged-in member's id.
        blab.createDevice(me.getId());

        BlabTracker.getInstance().login(me);
    }

    /**
     * Detect if being opened to show a specific inbox
     * clears the intent from memory as well
     */
    private String checkIntent(){

        Intent intent = getIntent();
        if(intent.hasExtra(AppConsts.EXTRA_SHOW_INBOX)){
            String extra = intent.getStringExtra(AppConsts.EXTRA_SHOW_INBOX);
            BonfireLogger.Log("Extras: has intent show extra " + extra);
            // Removed so the extra is used only once; if it was stored as something other than a
            // string, getStringExtra gives null and null is returned.
            intent.removeExtra(AppConsts.EXTRA_SHOW_INBOX);
            if(extra != null){
                BlabUtil.clearNotification(this, intent);
                return extra;
            }
        }
        return null;
    }

    private Long checkFriendIntent(){
        Intent intent = getIntent();
        if(intent.hasExtra(AppConsts.EXTRA_SHOW_FRIEND_INBOX)){
            Long extra = intent.getLongExtra(AppConsts.EXTRA_SHOW_FRIEND_INBOX, 0L);
            BonfireLogger.Log("Extras: has intent show extra " + extra);
            intent.removeExtra(AppConsts.EXTRA_SHOW_FRIEND_INBOX);
            // A missing value comes back as the 0 default, so 0 counts as "no friend inbox".
            if(extra != null && extra != 0){
                BlabUtil.clearNotification(this, intent);
                return extra;
            }
        }
        return null;
    }

}
