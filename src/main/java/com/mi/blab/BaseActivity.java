/*
 * Gives every screen a shared lifecycle. On create it configures Bonfire. On resume it refreshes
 * caches, posts lifecycle events, tracks analytics and checks for updates. On pause it tears down
 * the error-banner and tracker singletons. It also binds to TouchTrackerService through a
 * ServiceConnection and routes the volume keys to the music stream.
 */
package com.mi.blab;

import TestingHelpers.ViewServer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;

import com.mi.blab.Events.BlabLifecycleEvent;
import com.mi.blab.Services.TouchTrackerService;
import com.mi.blab.Tasks.CacheMonstersTask;
import com.solnelix.bonfire.ActivityHelper;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;

public class BaseActivity extends ActivityHelper {
	TouchTrackerService touchTrackerService;
	/**
	 * mBounded is true only between onServiceConnected and onServiceDisconnected. unbindService()
	 * reads it to decide whether to unbind.
	 */
	public boolean mBounded;

	protected ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBounded = false;
			touchTrackerService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBounded = true;
			TouchTrackerService.LocalBinder binder = (TouchTrackerService.LocalBinder) service;
			touchTrackerService = binder.getServerInstance();
			// The service is given this activity so it can act on the screen it is bound from.
			touchTrackerService.setActivity(BaseActivity.this);
		}
	};

	/**
	 * The call to unbind happens only while bound, and failures are only logged. stopService runs
	 * in every case, so the service is asked to stop even when no binding existed.
	 */
	public void unbindService() {
		if (mBounded) {
			try {
				unbindService(mConnection);
			} catch (Exception e) {
				BonfireLogger.Log(e);
			}

		}
		Intent intent = new Intent(this, TouchTrackerService.class);
		stopService(intent);
	}

	
	private AudioManager audio;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The Bonfire key, URL, sender and token are set before super.onCreate runs. This makes
		// the values available to ActivityHelper during its own creation.
		BonfireConsts.setApiKey(Consts.api_key);
		BonfireConsts.setApiUrl(Consts.api_url);
		BonfireConsts.setSenderId(Consts.SENDER_ID);
		BonfireConsts.setMixpanelToken(Consts.MIXPANEL_TOKEN);

		super.onCreate(savedInstanceState);

		if (Consts.TESTINGUI) {
			ViewServer.get(this).addWindow(this);
		}
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

	}

	@Override
	public void onResume() {
		super.onResume();
		// This recreates the static BlabErrorManager reference that onPause cleared with
		// destroy(). BlabErrorManager_ keeps its own cached object, so the same underlying object
		// comes back.
		BlabErrorManager.getInstance();

		// A new CacheMonstersTask is started on every resume.
		CacheMonstersTask cache = new CacheMonstersTask();
		cache.start();

		BlabBus.getInstance().post(new BlabLifecycleEvent(AppConsts.ON_RESUME));
		BlabTracker.getInstance().track("Application", "did become active", "");
		BlabUtil.clearNotification(this, 0);
		BlabUtil.checkForUpdates(this);

		if (Consts.TESTINGUI) {
			ViewServer.get(this).setFocusedWindow(this);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		if (Consts.TESTINGUI) {
			ViewServer.get(this).removeWindow(this);
		}
	}

	@Override
	public void onPause() {
		// The teardown is skipped when the activity is finishing, so only a pause that leaves the
		// activity alive reports going to the background.
		if (!this.isFinishing()) {
			BlabTracker.getInstance().track("Application",
					"did enter background", "");
			BlabBus.getInstance().post(new BlabLifecycleEvent(AppConsts.ON_PAUSE));
			BlabUtil.clearNotification(this, 0);
			BlabErrorManager.getInstance().destroy();
			// destroy() only clears the tracker's static reference, so the next getInstance()
			// builds a new tracker.
			BlabTracker.getInstance().destroy();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (!this.isFinishing()) {
			BlabTracker.getInstance().track("Application", "destroyed", "");
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                     AudioManager.FLAG_SHOW_UI); 
			handled = true;
		    break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                     AudioManager.FLAG_SHOW_UI); 
			handled = true;
		    break;
		default: handled = super.onKeyDown(keyCode, event);
		    break;
		}
		
		return handled;
	}

	@Override
	public void onUserLeaveHint() {

		super.onUserLeaveHint();
	}
	
}
