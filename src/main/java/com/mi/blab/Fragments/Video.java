/*
 * Coordinates two stacked video fragments inside a host activity: a HomeVideoFake_ placeholder in
 * the back_video layout and a HomeVideo_ in front_video. addVideo creates any missing fragment,
 * adds it in one transaction and hands both fragments the post. When VIDEO_PREPARED arrives, the
 * real layout comes forward. The remove, hide and show helpers change only fragments that are in
 * the matching state. Every transaction here commits while allowing state loss.
 */
package com.mi.blab.Fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.mi.blab.AppConsts;
import com.mi.blab.R;
import com.mi.blab.Scene;
import com.mi.blab.Views.TransitionLayout;
import com.mi.blab.dao.Post;
import com.solnelix.bonfire.BonfireLogger;

/**
 * Manages a placeholder ("fake") and a real video fragment in two stacked layouts. It forwards
 * every event except VIDEO_PREPARED to the host activity.
 */
public class Video implements Scene{
	@InjectView(R.id.front_video)
	TransitionLayout realVideo;
	@InjectView(R.id.back_video)
	TransitionLayout fakeVideo;
	private FragmentManager fm;
	/**
	 * The host activity seen as a Scene, which receives the events this class does not handle.
	 */
	private Scene scene;
	private Activity activity;
	private HomeVideoFake_ fakeVideoFragment;
	private HomeVideo_ realVideoFragment;
	
	/**
	 * addVideo posts through this handler, so its work runs on the looper of the thread that
	 * created this Video.
	 */
	private Handler handler_ = new Handler();
	
	/**
	 * Cleared by removeFragments and hideFragments.
	 */
	public boolean enabled = false;
	
	public Video(Activity activity) {
		setActivity(activity);
	}
	
	public void setActivity(Activity activity) {
		this.fm = activity.getFragmentManager();
		this.activity = activity;
		// This cast throws ClassCastException unless the activity implements Scene.
		this.scene = (Scene) activity;
		
		// Binds realVideo and fakeVideo from the activity's layout. A missing id throws
		// IllegalStateException.
		ButterKnife.inject(this, activity);
	}
	
	public void removeFragments() {
		enabled = false;
		FragmentTransaction trans = fm.beginTransaction();
		// Only fragments that were added are removed. Both references are cleared either way, so
		// the next addVideo builds new fragments.
		if(realVideoFragment != null && realVideoFragment.isAdded()) {
			trans.remove(realVideoFragment);
		}
		if(fakeVideoFragment !=null && fakeVideoFragment.isAdded()) {
			trans.remove(fakeVideoFragment);
		}
		realVideoFragment = null;
		fakeVideoFragment = null;
		// Committing while allowing state loss lets this run even after the activity has saved its
		// state.
		trans.commitAllowingStateLoss();
	}
	
	public void stop() {
		if(realVideoFragment != null){
			realVideoFragment.stop();
		}
	}
	
	public void hideFragments() {
		enabled = false;
		FragmentTransaction trans = fm.beginTransaction();
		if(realVideoFragment != null && realVideoFragment.isVisible()) {
			trans.hide(realVideoFragment);
		}
		if(fakeVideoFragment !=null && fakeVideoFragment.isVisible()) {
			trans.hide(fakeVideoFragment);
		}
		trans.commitAllowingStateLoss();
	}
	
	public void showFragments() {
		FragmentTransaction trans = fm.beginTransaction();
		if(realVideoFragment != null && realVideoFragment.isHidden()) {
			trans.show(realVideoFragment);
		}
		if(fakeVideoFragment != null && fakeVideoFragment.isHidden()) {
			trans.show(fakeVideoFragment);
		}
		trans.commitAllowingStateLoss();
	}
	
	public void onResume() {
		if(realVideoFragment != null) {
			// Registers this Video again as each fragment's scene, so their events keep routing
			// through onEvent here.
			realVideoFragment.setScene(this);
		}
			
		if(fakeVideoFragment != null) {
			fakeVideoFragment.setScene(this);
		}
	}
	
	public void showViews() {
		
		if(fakeVideo != null) {
			fakeVideo.setVisibility(View.VISIBLE);
		}
		
		if(fakeVideo != null) {
			realVideo.setVisibility(View.VISIBLE);
		}
	}
	
	@UiThread
	public void addVideo(final Post post) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					FragmentTransaction trans = fm.beginTransaction();
					// showFragments commits its own transaction before the additions below are
					// committed.
					showFragments();
					
					// the fake video is shown in front until the real one is ready
					if(fakeVideo != null){
						if(fakeVideoFragment == null){
							fakeVideoFragment = new HomeVideoFake_();
							fakeVideoFragment.setScene(Video.this);
							trans.add(fakeVideo.getId(), fakeVideoFragment, "fakeVideo");
						}
						fakeVideo.bringToFront();
						fakeVideo.setVisibility(View.VISIBLE);
					}
					
					
					if(realVideo != null){
						if(realVideoFragment == null){
							realVideoFragment = new HomeVideo_();
							realVideoFragment.setScene(Video.this);
							trans.add(realVideo.getId(), realVideoFragment, "realVideo");
						}
					}
					// Allows state loss like the other transactions here: a throwing commit would
					// leave both fragments set but never added.
					trans.commitAllowingStateLoss();
					
					if(fakeVideoFragment != null){
						BonfireLogger.Log("setting post on fake");
						// The placeholder gets the post on this thread, with the host as its
						// Context. The real fragment gets the post on a background thread.
						fakeVideoFragment.setPost(post, (Context) scene);
					}
					if(realVideoFragment != null){
						BonfireLogger.Log("setting post on real");
						BackgroundExecutor.execute(new Runnable() {
				   			 @Override
				   			 public void run() {
				   				 try {
				   					 realVideoFragment.setPost(post, true);
			   					}catch(RuntimeException e) {
					            	Log.e("Video", "A runtime exception was thrown while executing code in a runnable", e);
				            	}
				   			 }
			   			});
					}
				}catch(RuntimeException e) {
					Log.e("Video", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}

	/**
	 * Returns true, and sends POP_ALL_VIDEOS to the host, when a video fragment is visible. Otherwise the
	 * caller should handle back itself.
	 */
	public boolean onBackPressed() {
		boolean handled = false; 
		// Checks the real fragment for null but reads the placeholder's visibility directly.
		if(realVideoFragment != null && (realVideoFragment.isVisible() || fakeVideoFragment.isVisible())){
			BonfireLogger.Log("frontvideo fragment open and closing it");
			scene.onEvent(AppConsts.POP_ALL_VIDEOS);
			handled = true;
		}
		return handled;
	}

	@Override
	public void onEvent(int eid) {
		onEvent(eid, null);
	}

	@Override
	public void onEvent(int eid, Object object) {
		switch(eid){
		// VIDEO_PREPARED brings the real video to the front and removes the placeholder from layout.
		case AppConsts.VIDEO_PREPARED:
			BonfireLogger.Log("switching to video!");
			realVideo.bringToFront();
			fakeVideo.setVisibility(View.GONE);
			break;
		default:
			scene.onEvent(eid, object);
			break;
		}
	}
}
