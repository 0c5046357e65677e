/*
 * Shows the onboarding welcome slides and, in the meantime, checks any saved phone number and PIN.
 * The first tap on the slides view hides the get-started view and calls createView, which attaches
 * the pager, the circle indicator and a page listener. Tapping through the slides, or scrolling
 * past the last one, leads to switchToOnboarding, which opens Onboarding and finishes this
 * activity. onResume reads pin and number from the default shared preferences. It either starts a
 * fresh BGNumberValidation or first verifies the saved pair on a background thread. Back steps to
 * the previous slide until the first one is reached.
 */
package com.mi.blab.Fragments;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

import butterknife.ButterKnife;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.mi.blab.Adapters.ScreenSlidePagerAdapter;
import com.mi.blab.AppConsts;
import com.mi.blab.BaseActivity;
import com.mi.blab.BlabBus;
import com.mi.blab.BlabTracker;
import com.mi.blab.BlabUtil;
import com.mi.blab.CustomFragmentManager;
import com.mi.blab.Events.BlabLifecycleEvent;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.Interfaces.BlabSideLoads;
import com.mi.blab.R;
import com.mi.blab.Scene;
import com.mi.blab.Tasks.BGNumberValidation;
import com.mi.blab.Views.ListCircleProgressView;
import com.mi.blab.dao.User;
import com.solnelix.bonfire.APIResponse;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;

public class Slides extends BaseActivity implements Scene, OnClickListener{
	private ViewPager mPager;
	private ScreenSlidePagerAdapter mPagerAdapter;
	private CustomFragmentManager customFragManager;
	private ListCircleProgressView progress;
	private FragmentManager fm;
	
	private View getStarted;
	/**
	 * Armed by the first scroll callback on the last slide. A later callback while still on that
	 * slide moves on to onboarding.
	 */
	private boolean endOfList = false;
	/**
	 * Keeps createView from running again on repeated taps.
	 */
	private boolean setUp = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		BonfireConsts.setActivity(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_onboarding_slides);
		ButterKnife.inject(this);
		getStarted = findViewById(R.id.get_started);
		findViewById(R.id.slides).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!setUp) {
					getStarted.setVisibility(View.INVISIBLE);
					createView();
				}
				setUp = true;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Relies on createView having run, since mPager is set there. On the last slide it leaves
		// for onboarding; otherwise it moves forward one page.
		if(mPager.getCurrentItem()==mPagerAdapter.getCount()-1) {
			switchToOnboarding();
		}else {
			mPager.setCurrentItem(mPager.getCurrentItem()+1);
		}
	}
	
	/**
	 * Set on the background thread when the saved PIN verifies.
	 */
	private boolean skip = false;
	
	public void switchToOnboarding() {
		BlabTracker.getInstance().trackOnce("Welcome Screen", "Completed", "");
		Intent myIntent = new Intent(this, Onboarding.class);
		// If Onboarding is already in the task, the activities above it are cleared. finish then
		// removes this screen in either case.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
		overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_left_activity);
		finish();
	}
	

	public void createView() {
		setUp = true;
		mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(this);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);
        
        progress = (ListCircleProgressView) findViewById(R.id.circles);
        progress.setNumber(mPagerAdapter.getCount()+1);
        progress.setPosition(0);
        
        // The first page is tracked here, because onPageSelected fires only when the page changes.
        BlabTracker.getInstance().trackOnce("Welcome","blab friends & family","");
        
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            	// The over-scroll glow is allowed only while the first page is in view.
            	if(position == 0) {
            		mPager.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            	}else {
            		mPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            	}
            	
            	// scrolling past the last page moves on to onboarding, once per screen
            	if(position==mPagerAdapter.getCount()-1) {
            		// isFinishing stops a second switch from scroll callbacks that keep arriving
            		// while the activity closes.
            		if(endOfList && !isFinishing()) {
            			switchToOnboarding();
            		}else{
            			endOfList = true;
            		}
            	}else {
            		// Leaving the last slide disarms the flag, so coming back needs two callbacks
            		// there again.
            		endOfList = false;
            	}
            }

            @Override
            public void onPageSelected(int position) {
            	switch(position) {
            	case 1:
            		BlabTracker.getInstance().trackOnce("Welcome","blab as long as you want","");
            		break;
            	case 2:
            		BlabTracker.getInstance().trackOnce("Welcome","Rewatch blabs","");
            		break;
            	case 3:
            		BlabTracker.getInstance().trackOnce("Welcome","free is free","");
            		break;
            	case 4:
            		BlabTracker.getInstance().trackOnce("Welcome","blab anyone","");
            		break;
            	}
            	// Keeps the circle indicator in step with the selected page.
            	progress.setPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            	
            }
        });
	}
	
	@Override
	public void onBackPressed() {
	    // Before the first tap there is no pager yet, so back behaves as normal.
	    if (mPager != null) {
	        if (mPager.getCurrentItem() == 0) {
	            super.onBackPressed();
	        } else {
	        	mPager.setCurrentItem(mPager.getCurrentItem()-1);
	        }
	    } else{
            super.onBackPressed();
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		BonfireLogger.Log("about to try bg validation");
		
		final SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(BonfireConsts.getContext());
		final String pin = sp.getString("pin", null);
		final String number = sp.getString("number", null);
		
		BonfireLogger.Log("Pin: "+(pin != null ? "set" : "null"));
		BonfireLogger.Log("Number: "+number);
		
		final Editor edit = sp.edit();
		
		// A missing pin or number clears both, so a half-saved pair is not kept, and validation
		// starts from scratch.
		if(pin == null || number == null) {
			edit.remove("number");
			edit.remove("pin");
			new BGNumberValidation().execute();
		}else {
			// Reset to false here. The background check sets it to true only when the server
			// reports success.
			edit.putBoolean("skip", false);
			BackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
	            	try{
		            	BlabInterface user_client = new BlabInterface();
		            	APIResponse<User, BlabSideLoads> result;
		            	result = user_client.verifyPin(number, pin);
		            	Editor edit = sp.edit();
		            	
		            	// Only a non-null response with status "success" counts as verified. On
		            	// failure the saved pair is wiped before validation restarts.
		            	if(result != null && result.getStatus().equals("success")){
		                	skip = true;
		                	edit.putBoolean("skip", true);
		                	new BGNumberValidation(false).execute();
		                }else{
		                	edit.remove("number");
							edit.remove("pin");
		                	new BGNumberValidation().execute();
		                }
		            	
		            	// This background editor commits on its own, separately from the UI-thread
		            	// editor below.
		            	edit.commit();
	            	}catch(RuntimeException e) {
		            	Log.e("Slides", "A runtime exception was thrown while executing code in a runnable", e);
	            	}
	            }
			});
		}
        
        
        // Commits the edits made on the UI thread: either the removals or the reset of skip.
        edit.commit();
		BlabTracker.getInstance().trackOnce("View", "Onboard", "USPs");	
		BlabUtil.checkForCrashes(this);
		BlabBus.getInstance().post(new BlabLifecycleEvent(AppConsts.ON_RESUME_REFRESH));
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		return super.dispatchTouchEvent(e);
	}

	@Override
	public void onEvent(int eid) {
		
	}

	@Override
	public void onEvent(int eid, Object object) {
		
	}

}
