/*
 * Runs a stack of two video panels for one friend's posts: a front panel whose fragment plays the
 * current post and a back panel whose fragment shows the next post. setInboxToFriendId and play
 * install a VideoViewAdapter and restart the loader. onLoadFinished swaps the loaded posts into
 * the adapter and pushVideo shows item 0. popVideo advances to the next post, deletes the consumed
 * one from the adapter, and sends POP_ALL_VIDEOS to the scene when nothing is left. The adapter,
 * the two fragment fields and the enabled flag are shared by all of these, and onResume and
 * onPause must bracket the loader and the bus registration.
 */
package com.mi.blab.Fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.mi.blab.AppConsts;
import com.mi.blab.Adapters.VideoViewAdapter;
import com.mi.blab.BlabBus;
import com.mi.blab.DAO;
import com.mi.blab.Events.BlabDaoEvent;
import com.mi.blab.Loaders.BlabVideoViewLoader;
import com.mi.blab.R;
import com.mi.blab.Scene;
import com.mi.blab.Views.TransitionLayout;
import com.mi.blab.dao.BlabDao;
import com.mi.blab.dao.Post;
import com.solnelix.bonfire.BonfireLogger;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.event.EventBus;

@EFragment
public class HomeVideos implements LoaderManager.LoaderCallbacks<LazyList<Post>>,
        com.mi.blab.Scene {

    /**
     * Front panel holding realVideoFragment, behind it the back panel holding fakeVideoFragment;
     * ButterKnife fills both from the activity's views in setActivity.
     */
    @InjectView(R.id.front_video) TransitionLayout realVideo;
    @InjectView(R.id.back_video) TransitionLayout fakeVideo;

    private FragmentManager fm;

    /**
     * Loader id passed to init, restart and destroy, and checked in both loader callbacks so
     * results from other loaders are ignored.
     */
    private int VIDEO_VIEW_LOADER = 4;
    private LoaderManager loaderManager;

    private Activity activity;
    private Scene scene;
    private Long friend_id;

    private HomeVideo_ realVideoFragment;
    private HomeVideoFake_ fakeVideoFragment;
    private VideoViewAdapter adapter;
    private Handler handler_ = new Handler();
    /**
     * Set by setInboxToFriendId and cleared by removeFragments, hideFragments and popAllVideos();
     * onLoadFinished shows a video only while it is true.
     */
    public boolean enabled = false;

    private boolean isTutorial = false;

    public int noPost = 0;

	public HomeVideos(Activity activity) {
		super();

        this.setActivity(activity);
	}
	
	/**
	 * Everything is taken from this activity: the fragment manager, the loader manager and the
	 * scene, and the Scene cast throws ClassCastException if the activity does not implement it.
	 */
	public void setActivity(Activity activity){
        this.fm = activity.getFragmentManager();
		this.loaderManager = activity.getLoaderManager();
		this.activity = activity;
		this.scene = (Scene)activity;

		ButterKnife.inject(this,  activity);
	}

    /**
     * Reuses fragments already registered under the tags "realVideo" and "fakeVideo", the same
     * tags addVideo adds them with, so a recreated activity does not get duplicates; new instances
     * are only created here, not added.
     */
    public void createFragments(){
        realVideoFragment = (HomeVideo_) fm.findFragmentByTag("realVideo");
        if (realVideoFragment == null) {
            BonfireLogger.Log("about to initialze homeVideo");
            realVideoFragment = new HomeVideo_();
        }

        fakeVideoFragment = (HomeVideoFake_) fm.findFragmentByTag("fakeVideo");
        if (fakeVideoFragment == null) {
            fakeVideoFragment = new HomeVideoFake_();
        }
    }

    /**
     * Removes only fragments that are currently added and keeps the references;
     * commitAllowingStateLoss lets this run after the activity has saved its state.
     */
    public void removeFragments(){
        this.enabled = false;
        FragmentTransaction trans = fm.beginTransaction();
        if (realVideoFragment != null && realVideoFragment.isAdded())
            trans.remove(realVideoFragment);

        if (fakeVideoFragment != null && fakeVideoFragment.isAdded())
            trans.remove(fakeVideoFragment);

        trans.commitAllowingStateLoss();
    }

    public void stop(){
        if (this.realVideoFragment != null)
            this.realVideoFragment.stop();
    }

    /**
     * Hides only visible fragments, and leaves the fragments attached so showFragments can reveal
     * them again without reloading.
     */
    public void hideFragments(){
        this.enabled = false;
        FragmentTransaction trans = fm.beginTransaction();
        if (realVideoFragment != null && realVideoFragment.isVisible())
            trans.hide(realVideoFragment);

        if (fakeVideoFragment != null && fakeVideoFragment.isVisible())
            trans.hide(fakeVideoFragment);

        trans.commitAllowingStateLoss();
    }

    /**
     * Shows only hidden fragments and does not set enabled back to true.
     */
    public void showFragments(){
        FragmentTransaction trans = fm.beginTransaction();
        if (realVideoFragment != null && realVideoFragment.isHidden())
            trans.show(realVideoFragment);

        if (fakeVideoFragment != null && fakeVideoFragment.isHidden())
            trans.show(fakeVideoFragment);

        trans.commitAllowingStateLoss();
    }

    /**
     * initLoader reuses a live loader with this id or creates one through onCreateLoader; the
     * isRegistered check keeps repeated resumes to a single bus registration.
     */
    public  void onResume() {
		this.loaderManager.initLoader(VIDEO_VIEW_LOADER, null, this);

        EventBus instance = BlabBus.getInstance();
        if (!instance.isRegistered(this)) {
            BlabBus.getInstance().register(this);
        }


        // Points any existing fragments back at this object so their events arrive through onEvent
        // here.
        if (realVideoFragment != null)
            realVideoFragment.setScene(this);

        if (fakeVideoFragment != null)
            fakeVideoFragment.setScene(this);
	}
	
	/**
	 * Destroying the loader means the next onResume's initLoader builds a new one and loads the
	 * posts again.
	 */
	public void onPause() {
		this.loaderManager.destroyLoader(VIDEO_VIEW_LOADER);
		EventBus instance = BlabBus.getInstance();
		if (instance.isRegistered(this)) {
			instance.unregister(this);
		}
	}

	public void showViews() {
        if (this.fakeVideo != null)
		    this.fakeVideo.setVisibility(View.VISIBLE);

        if (this.realVideo != null)
            this.realVideo.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Runs on the handler after the current call returns: it makes both panels visible, loads
	 * adapter item 0, and falls through to popVideo when the adapter is empty so the scene gets
	 * POP_ALL_VIDEOS. Any RuntimeException is logged instead of reaching the looper.
	 */
	public void pushVideo() {
        handler_.post(new Runnable() {
            public void run() {
                try {
                    showViews();
                    if (adapter != null)
                        addVideo(adapter.getItem(0));

                    BonfireLogger.Log("videos added");

                    if (adapter.getCount() == 0)
                        popVideo();
                } catch (RuntimeException e) {
                    Log.e("HomeVideos", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
	}
	
	
	/**
	 * Disables loading-driven pushes, then clears both panels and deletes the current post from
	 * the adapter.
	 */
	public void popAllVideos(){
        this.enabled = false;
        this.popAllVideos(true);
	}

    /**
     * currentVideo stays true when the front post is still adapter item 0 (or there is no fragment
     * or adapter), and only then is an item deleted, so no second item is removed when the shown
     * post is already gone. The fragment fields are nulled so addVideo builds fresh ones.
     */
    public void popAllVideos(boolean delete){
        boolean currentVideo = true;
        if (realVideoFragment != null && adapter != null && realVideoFragment.getPost() != adapter.getItem(0))
            currentVideo = false;


        if (fm != null) {
            FragmentTransaction trans = fm.beginTransaction();

            if (fakeVideoFragment != null) {
                trans.remove(fakeVideoFragment);
                fakeVideoFragment = null;
            }
            if (realVideoFragment != null) {
                trans.remove(realVideoFragment);
                realVideoFragment = null;
            }

            if (fakeVideo != null) {
                this.fakeVideo.setVisibility(View.INVISIBLE);
            }

            if (realVideo != null)
                this.realVideo.setVisibility(View.INVISIBLE);

            trans.commit();
        }

        if (delete && currentVideo)
            deleteVideo();
    }

    /**
     * Preloads the next post into the back fragment: if the front post is no longer item 0 it has
     * already been removed and item 0 is next; otherwise item 1 is next when it exists. With 3
     * items and the front showing item 0, the back gets item 1.
     */
    public void popVideo(boolean animation) {
        this.fakeVideo.setVisibility(View.VISIBLE);

        if (realVideoFragment != null && fakeVideoFragment != null) {
            if (realVideoFragment.getPost() != adapter.getItem(0)) {
                fakeVideoFragment.setPost(adapter.getItem(0), (Context) scene);
            }
            else {
                if (adapter.getCount() > 1)
                    fakeVideoFragment.setPost(adapter.getItem(1), (Context) scene);
            }
        }


        if (!animation){
            this.popVideo();
            return;
        }

        // Counts are updated before the animation so both panels show the remaining number while
        // it runs.
        updateNextCounts();

        // Start animation
        ObjectAnimator xAnimation = ObjectAnimator.ofFloat(this.realVideo, "x", 0, 1);
        xAnimation.setDuration(400);
        xAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet popOff = new AnimatorSet();
        popOff.play(xAnimation);
        popOff.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                popVideo();
            }

            @Override  public void onAnimationStart(Animator animation) {}
            @Override  public void onAnimationCancel(Animator animation) {}
            @Override  public void onAnimationRepeat(Animator animation) {}
        });

        popOff.start();
    }

    /**
     * Puts a panel back at x = 0, undoing any offset left by the pop animation.
     */
    public void resetAnimation(TransitionLayout video){
        video.setX(0);
    }

	@UiThread
	public void addVideo(final Post post) {
        handler_.post(new Runnable() {
            public void run() {
                try {
                    FragmentTransaction trans = fm.beginTransaction();
                    if (fakeVideo != null) {
                        if (fakeVideoFragment == null) {
                            fakeVideoFragment = new HomeVideoFake_();
                            fakeVideoFragment.setScene(HomeVideos.this);

                            if (adapter != null)
                                fakeVideoFragment.setCount(adapter.getCount());

                            trans.add(fakeVideo.getId(), fakeVideoFragment, "fakeVideo");
                        }
                        // The back panel is raised over the front one until onEvent's
                        // VIDEO_PREPARED brings the front panel forward and hides the back one.
                        fakeVideo.bringToFront();

                        resetAnimation(fakeVideo);
                    }

                    if (realVideo != null) {
                        if (realVideoFragment == null) {
                            realVideoFragment = new HomeVideo_();

                            if (adapter != null)
                                realVideoFragment.setCount(adapter.getCount());

                            realVideoFragment.setScene(HomeVideos.this);
                            trans.add(realVideo.getId(), realVideoFragment, "realVideo");
                        }
                        resetAnimation(realVideo);
                    }

                    trans.commit();

                    if (fakeVideoFragment != null) {
                        BonfireLogger.Log("setting post on fake");
                        fakeVideoFragment.setPost(post, (Context) scene);
                    }

                    if (realVideoFragment != null) {
                        BonfireLogger.Log("setting post on real");
                        realVideoFragment.setPost(post, true);
                    }

                } catch (RuntimeException e) {
                    Log.e("HomeVideos", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
	}

	/**
	 * Counts exclude the front post while it is still adapter item 0: with 3 items and the front
	 * on item 0 both fragments get 2, and once the front post is no longer item 0 they get 3.
	 */
	public void updateNextCounts(){
        int current_index = 1;
        if (adapter != null) {
            if (realVideoFragment != null && realVideoFragment.getPost() != adapter.getItem(0)) {
                current_index = 0;
            }

            if (fakeVideoFragment != null) {
                fakeVideoFragment.setCount(this.adapter.getCount() - current_index);
            }

            if (realVideoFragment != null)
                this.realVideoFragment.setCount(this.adapter.getCount() - current_index);
        }
    }
	
	/**
	 * Shows the next post and drops the consumed one: with 2 items and the front on item 0, item 1
	 * is shown and then item 0 deleted; with 1 item, 1 - 1 = 0 leaves nothing. If the front post
	 * was already removed, item 0 is shown and nothing is deleted.
	 */
	public void popVideo() {
        int current_index = 1;
        if (realVideoFragment != null && adapter != null && realVideoFragment.getPost() != adapter.getItem(0)) {
            BonfireLogger.Log("real video");
            current_index = 0;
        }

		// With no adapter or nothing left to show, POP_ALL_VIDEOS is handed to the scene instead.
		if (adapter != null && adapter.getCount() - current_index > 0) {
			updateNextCounts();
			addVideo(adapter.getItem(current_index));

            if (current_index == 1)
                deleteVideo();
		}
		else{
			this.scene.onEvent(AppConsts.POP_ALL_VIDEOS);
		}
	}

	/**
	 * Without an adapter there is nothing to remove and the call does nothing.
	 */
	public void deleteVideo(){
		if (adapter != null)
			adapter.remove();
	}
	
	/**
	 * The loader reads friend_id at creation, which is why play sets friend_id before restarting
	 * the loader.
	 */
	@Override
	public Loader<LazyList<Post>> onCreateLoader(int id, Bundle args) {
		return new BlabVideoViewLoader(this.activity, friend_id);
	}

	/**
	 * New posts go into the adapter, and a video is pushed only while enabled and while the back
	 * fragment is absent or not visible.
	 */
	@Override
	public void onLoadFinished(Loader<LazyList<Post>> loader, LazyList<Post> list) {
		if (loader.getId() == this.VIDEO_VIEW_LOADER){
			if (this.adapter != null){
				this.adapter.swapPosts(list);
				if (this.enabled && (fakeVideoFragment == null || !fakeVideoFragment.isVisible())) {
                    this.pushVideo();
                }
			}
		}
	}

	/**
	 * Clears the adapter's posts when the loader's data becomes invalid.
	 */
	@Override
	public void onLoaderReset(Loader<LazyList<Post>> loader) {
		if (loader.getId() == this.VIDEO_VIEW_LOADER){
			if (this.adapter != null)
				this.adapter.swapPosts(null);
		}
	}
	
	/**
	 * Returns true when the front fragment exists and either fragment is visible; the video is
	 * closed through the back fragment and the scene is asked to pop all videos.
	 */
	public boolean onBackPressed(){
		boolean handled =false;

        if (realVideoFragment != null && (this.realVideoFragment.isVisible() || this.fakeVideoFragment.isVisible())){
			BonfireLogger.Log("frontvideo fragment open and closing it");
			this.fakeVideoFragment.closeVideo(false);
			handled = true;
			this.scene.onEvent(AppConsts.POP_ALL_VIDEOS);
		}

		return handled;
	}
	
	/**
	 * adapter is set before the observer and friend_id before restartLoader, because
	 * onLoadFinished and onCreateLoader read them.
	 */
	public void play(Long friend_id, VideoViewAdapter newAdapter) {
		this.friend_id = friend_id;
		
		this.adapter = newAdapter;

		// On each adapter change the count is raised by one when the front post is no longer item
		// 0: 2 remaining with the front showing a removed post gives 3.
		this.adapter.registerDataSetObserver(new DataSetObserver(){
			@Override
			public void onChanged(){
                int showing_deleted = 0;

                if (realVideoFragment != null && realVideoFragment.getPost() != adapter.getItem(0))
                    showing_deleted = 1;

				BonfireLogger.Log("onChanged data set");

				int count = adapter.getCount();

				BonfireLogger.Log("count returned from adapter " + count);
				if (fakeVideoFragment != null)
					fakeVideoFragment.setCount(count + showing_deleted);

				if (realVideoFragment != null)
					realVideoFragment.setCount(count + showing_deleted);
			}
		});
		
		loaderManager.restartLoader(VIDEO_VIEW_LOADER, null, this);
	}
	

	/**
	 * Reloads only for inserts, updates and deletes on the posts table; EventBus calls it on the main thread.
	 */
	public void onEventMainThread(BlabDaoEvent event) {
		if (event.getOperation() == BlabDao.OPERATION_INSERT || event.getOperation() == BlabDao.OPERATION_UPDATE
                || event.getOperation() == BlabDao.OPERATION_DELETE) {
			// The table name comes from the post DAO at call time and is compared by equals.
			String posts_table_name = DAO.getInstance().getPostDao().getTablename();
			if (event.getTable_name().equals(posts_table_name)) {
				loaderManager.restartLoader(VIDEO_VIEW_LOADER, null, this);
			}
		}
	}

	/**
	 * enabled is set first so the next onLoadFinished pushes a video; popAllVideos(false) clears
	 * the panels without deleting posts, and each friend gets a fresh adapter.
	 */
	public void setInboxToFriendId(Long friend_id){
        this.enabled = true;
        this.popAllVideos(false);
        this.play(friend_id, new VideoViewAdapter(friend_id));
	}

    @Override
    public void onEvent(int eid) {
        // The single-argument form forwards with a null object.
        this.onEvent(eid, null);
    }

    /**
     * Handles VIDEO_PREPARED itself and passes every other id to the scene.
     */
    @Override
    public void onEvent(int eid, Object object){
        boolean event_handled = true;

        switch(eid){
            case AppConsts.VIDEO_PREPARED:
                BonfireLogger.Log("switching to video!");
                // The front fragment's video is ready, so its panel is raised and the back panel
                // removed from layout; the back fragment then preloads item 1, the post after the
                // one on screen.
                this.realVideo.bringToFront();
                this.fakeVideo.setVisibility(View.GONE);

                if (this.adapter != null && adapter.getCount() > 1 && fakeVideoFragment != null)
                    fakeVideoFragment.setPost(this.adapter.getItem(1), (Context) this.scene);

                break;
            default:
                event_handled = false;
        }

        // Every id other than VIDEO_PREPARED reaches the scene unchanged, along with its object.
        if (!event_handled)
            this.scene.onEvent(eid, object);
    }
}
