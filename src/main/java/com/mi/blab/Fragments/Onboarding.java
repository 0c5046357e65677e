/*
 * Hosts phone-number onboarding as scenes of fragments, each keyed by an AppConsts id and switched
 * through CustomFragmentManager. onCreate registers the scenes and chooses the first one from
 * testing flags or from the stored number, pin and skip preferences. Fragments report back through
 * the Scene onEvent methods, which switch or pop scenes, forward pins and images, or finish
 * onboarding by opening Home. skipNumber and onActivityResult cooperate: a skipped number may open
 * ViralTutorial, and a RESULT_OK from it leads to the USERNAME scene. Back presses and touches are
 * offered to the fragment manager first.
 */
package com.mi.blab.Fragments;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.googlecode.androidannotations.annotations.EActivity;
import com.mi.blab.AppConsts;
import com.mi.blab.BaseActivity;
import com.mi.blab.BlabTracker;
import com.mi.blab.BlabUtil;
import com.mi.blab.Consts;
import com.mi.blab.Controllers.LoginController;
import com.mi.blab.CustomFragmentManager;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.Listeners.OnImageLoadCallback;
import com.mi.blab.R;
import com.mi.blab.Scene;
import com.mi.blab.TransitionFragInfo;
import com.mi.blab.TransitionInstruction;
import com.mi.blab.dao.Post;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;

import java.util.List;

@EActivity
public class Onboarding extends BaseActivity implements Scene, OnImageLoadCallback {

	private FragmentManager fm;
	private CustomFragmentManager customFragManager;
	/**
	 * Set by skipNumber so ViralTutorial is started at most once per instance of this activity.
	 */
	private boolean called_viral_tutorial = false;

	@Override
	public void onEvent(int eid, Object object) {

		switch (eid) {
		case AppConsts.SWITCH_VIEW:
			// Only an Integer payload switches scenes; a null or other payload is ignored.
			if (object != null && object instanceof Integer) {
				customFragManager.switchView((Integer) object);
			}
			break;

		case AppConsts.FINISH_ONBOARDING:
			
			// Home is opened with EXTRA_SHOW_TUTORIAL set to true before this activity finishes.
			Intent myIntent = new Intent(this, Home.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			myIntent.putExtra(AppConsts.EXTRA_SHOW_TUTORIAL,true);
			startActivity(myIntent);
			
			// Any non-null payload also opens ViralTutorial with "top" over Home; with
			// onEvent(eid) the payload is null and only Home opens.
			if (object != null) {
				myIntent = new Intent(this, ViralTutorial.class);
				myIntent.putExtra("top",true);
				startActivityForResult(myIntent, AppConsts.VIRAL_TUTORIAL_RESULT);
			}
			finish();
			break;

		case AppConsts.SHOW_ADD_GROUP:
			// myIntent is declared in the case above; all cases share one scope, so it is assigned
			// fresh here.
			myIntent = new Intent(this, Home.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			myIntent.putExtra(AppConsts.EXTRA_SHOW_TUTORIAL,true);
			startActivity(myIntent);

			// GroupAdd is stacked over the freshly opened Home, then this activity finishes.
			myIntent = new Intent(this, GroupAdd.class);
			myIntent.putExtra("top",true);
			startActivity(myIntent);
			finish();
			break;

		// Sent by OnboardingNumber when a stored pin lets verification be skipped, and by
		// OnboardingVerification once a pin is verified.
		case AppConsts.SKIP_NUMBER:
			skipNumber();
			break;

		case AppConsts.POP_FRAGMENT:
			customFragManager.popBackStack();
			break;

		case AppConsts.RECEIVED_PIN:
			// A pin is forwarded to the fragments only as a String; other payloads are dropped.
			if (object != null && object instanceof String) {
				customFragManager.dispatchEvent(eid, object);
			}
			break;

		}
	}

	@Override
	public void onEvent(int eid) {
		// With a null payload, SWITCH_VIEW and RECEIVED_PIN do nothing.
		onEvent(eid, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		BonfireConsts.setActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_onboarding);
		ButterKnife.inject(this);

		// Kept in a field because onActivityResult checks it for a fragment in the container.
		fm = getFragmentManager();

		// Keys are the ids given to switchView: NUMBER is number entry alone, COUNTRIES adds the
		// country list, then VERIFY, USERNAME and TOPTEN.
		SparseArray<TransitionInstruction> scenes = new SparseArray<TransitionInstruction>();

		scenes.put(AppConsts.NUMBER, new TransitionInstruction(new TransitionFragInfo[] { new TransitionFragInfo(OnboardingNumber_.class), }, false, true));

		scenes.put(AppConsts.COUNTRIES, new TransitionInstruction(new TransitionFragInfo[] {
				new TransitionFragInfo(OnboardingNumber_.class, 1, R.anim.none, R.anim.none, R.anim.none, R.anim.none),
				new TransitionFragInfo(OnboardingCountries_.class, 4, R.anim.none, R.anim.none, R.anim.none, R.anim.none), }, true, false));

		scenes.put(AppConsts.VERIFY, new TransitionInstruction(new TransitionFragInfo[] {
				new TransitionFragInfo(OnboardingNumber_.class, 1, R.anim.none, R.anim.none, R.anim.none, R.anim.none),
				new TransitionFragInfo(OnboardingVerification_.class, 0, R.anim.none, R.anim.none, R.anim.none, R.anim.none), }, true, false));
		scenes.put(AppConsts.USERNAME, new TransitionInstruction(new TransitionFragInfo[] {
				new TransitionFragInfo(OnboardingNumber_.class, 2, R.anim.none, R.anim.none, R.anim.none, R.anim.none),
				new TransitionFragInfo(OnboardingVerification_.class, 2, R.anim.none, R.anim.none, R.anim.none, R.anim.none),
				new TransitionFragInfo(OnboardingUsername_.class, 0, R.anim.none, R.anim.none, R.anim.none, R.anim.none), }, false, true));

		scenes.put(AppConsts.TOPTEN, new TransitionInstruction(new TransitionFragInfo[] {
				new TransitionFragInfo(OnboardingUsername_.class, 2, R.anim.none, R.anim.none),
				new TransitionFragInfo(OnboardingTopTen.class, 0, R.anim.none, R.anim.none, R.anim.none, R.anim.none), }, false, false));

		// All scene fragments are placed in onboarding_container.
		customFragManager = new CustomFragmentManager(this, fm, (ViewGroup) findViewById(R.id.onboarding_container), scenes);
		// These are the same "number", "pin" and "skip" keys that OnboardingNumber.onClickDone
		// reads; it rewrites "number" and removes "pin" when a number is confirmed.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BonfireConsts.getContext());

		String number = sp.getString("number", null);
		String pin = sp.getString("pin", null);
		boolean skip = sp.getBoolean("skip", false);

		// Checked in order: TOPTEN test flag, USERNAME test flag, stored skip, then number entry.
		// Example: number and pin stored, skip true, TURN_SKIP_OFF false, so skipNumber runs
		// without showing the number scene.
		if (Consts.TESTING_TOP_TEN) {
			customFragManager.switchView(AppConsts.TOPTEN);
		} else if (Consts.TESTING_USERNAME) {
			customFragManager.switchView(AppConsts.USERNAME);
		} else if (number != null && pin != null && skip && !Consts.TURN_SKIP_OFF) {
			BlabTracker.getInstance().trackOnce("PhoneVerification", "skip","number");
			LoginController.getInstance().setNumber(number);
			LoginController.getInstance().setPin(pin);
			skipNumber();
		} else {
			customFragManager.switchView(AppConsts.NUMBER);
		}
	}

	/**
	 * ViralTutorial opens at most once per activity instance, and only when posts exist and
	 * VIRAL_REPLY_ON is set. Otherwise the user goes straight to the USERNAME scene.
	 */
	public void skipNumber() {
		BlabInterface blab = new BlabInterface();
		// When posts exist, the flag is unset and VIRAL_REPLY_ON is on, the tutorial opens;
		// otherwise USERNAME is shown.
		List<Post> posts = blab.getAllPosts();
		if (posts.size() > 0 && !called_viral_tutorial && Consts.VIRAL_REPLY_ON ) {
			called_viral_tutorial = true;
			Intent myIntent = new Intent(this, ViralTutorial.class);
			// Its result comes back to onActivityResult under VIRAL_TUTORIAL_RESULT.
			startActivityForResult(myIntent, AppConsts.VIRAL_TUTORIAL_RESULT);
		} else {
			customFragManager.switchView(AppConsts.USERNAME);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case AppConsts.VIRAL_TUTORIAL_RESULT:
			// Only RESULT_OK moves on to the USERNAME scene. A cancelled tutorial leaves the current
			// scene showing, or number entry when onCreate skipped it.
			if (resultCode == RESULT_OK) {
				customFragManager.switchView(AppConsts.USERNAME);
			} else if (fm.findFragmentById(R.id.onboarding_container) == null) {
				customFragManager.switchView(AppConsts.NUMBER);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		BlabUtil.checkForCrashes(this);
		// Lets the fragment manager react to the resume before the tutorial flags are written.
		customFragManager.onResumed(this);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = sp.edit();
		// Every resume resets both tutorial flags to true.
		edit.putBoolean("show_tutorial", true);
		edit.putBoolean("show_tutorial_two", true);
		edit.commit();
	}

	@Override
	public void onBackPressed() {

		// The manager handles back first; otherwise, with a back count of zero, all fragments are
		// removed before the activity handles back.
		if (customFragManager.onBackPressed()) {
			BonfireLogger.Log("fragment manager handled it");
		} else {
			BonfireLogger.Log("fragment manager has this many backCounts" + customFragManager.getBackCount());
			if (customFragManager.getBackCount() == 0) {
				customFragManager.removeAllFragments();
			}
			super.onBackPressed();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The manager's view of the touch does not change what normal dispatch returns.
		customFragManager.dispatchTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void loadedBitmap(Bitmap result) {
		
		// The bitmap is stored in LoginController first, then passed to the fragments as IMAGE_RECEIVED.
		LoginController.getInstance().setBitmap(result);
		customFragManager.dispatchEvent(AppConsts.IMAGE_RECEIVED, result);
	}
}
