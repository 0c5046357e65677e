/*
 * Base for video fragments. It binds the back, count and favourite controls of a layout, keeps the
 * current Post, and turns single taps into button clicks or into play and pause. setUpView reads
 * controlsHidden once, so hideControls must be called before it, and it ends by refreshing the
 * count, time label and like state. A like changes the Post on the device and saves it, tells the
 * scene, then posts the like or unlike on a background thread. closeVideo reports the end of
 * playback and pop requests to the scene. play, pause and the media callbacks are empty hooks for
 * subclasses.
 */
package com.mi.blab.Fragments;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.mi.blab.AppConsts;
import com.mi.blab.BlabTracker;
import com.mi.blab.BlabUtil;
import com.mi.blab.Controllers.VideoPlayer;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.MediaPlayerStateWrapper;
import com.mi.blab.R;
import com.mi.blab.dao.Media;
import com.mi.blab.dao.Post;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;

import java.util.List;

@EFragment
public class BaseVideoFragment extends BaseFragment
{

    protected Button button;
    protected View header;

    protected Button countView;

    /**
     * Set through setCount. The count button shows count - 1, and only when count is above 1.
     */
    protected int count = 0;
    TextView message;
    protected Long timeSince;

    protected Bitmap preview_image;

    protected Button fav;
    protected View back;
    private boolean liked = false;

    protected View view;

    protected VideoPlayer mMediaPlayer;

    /**
     * handleSingleTap starts playback through play() only while this is true.
     */
    protected boolean videoSet = true;


    private BlabInterface blab;

    private View help_message;

    private Post mPost;

    /**
     * Read only in setUpView, so hideControls has no effect on views that are already set up.
     */
    private boolean controlsHidden = false;


    public void closeVideo(boolean forceClose) {
        closeVideo(forceClose, false, null);
    }

    public void closeVideo(boolean forceClose, boolean popAll) {
        closeVideo(forceClose, popAll, null);
    }

    /**
     * Does nothing beyond logging while scene is null. Otherwise VIDEO_ENDED is always sent first.
     * A forced close then also sends POP_ALL_VIDEOS with popAll, or POP_VIDEO_ANIMATE without it;
     * popAll is ignored when forceClose is false.
     */
    public void closeVideo(boolean forceClose, boolean popAll, float velocities[]) {

        BonfireLogger.Log("calling video end in home video");

        if (scene == null) {
            BonfireLogger.Log("scene was null in homevideo");
        }
        else {
            scene.onEvent(AppConsts.VIDEO_ENDED);

            if (forceClose) {
                if (popAll) {
                    scene.onEvent(AppConsts.POP_ALL_VIDEOS);
                }
                else {
                    scene.onEvent(AppConsts.POP_VIDEO_ANIMATE);
                }
            }

        }


    }

    public void play() {

    }

    public void pause() {


    }


    public void onPrepared() {
    }

    public void onCompletion() {


    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    public void onSeekComplete(MediaPlayer mp) {


    }



    public void setAlpha(int i) {


    }

    public boolean handleSingleTap(MotionEvent event) {

        BonfireLogger.Log("on single tap up");

        // Size in pixels of the zones along the top edge, in the left and right corners, that map
        // to the header buttons.
        final int TOP_BUTTONS_BOUNDS = 220;


        BonfireLogger.Log("x: " + event.getX() + "  y: " + event.getY());
        // Example on a view 1080 pixels wide: a tap at (100, 50) clicks back, a tap at (1000, 50)
        // clicks fav or the count button, and a tap at (500, 50) does nothing. Any tap with y of
        // 220 or more toggles playback instead.
        if (event.getY() < TOP_BUTTONS_BOUNDS) {
            if (event.getX() < TOP_BUTTONS_BOUNDS) {
                BonfireLogger.Log("onc call back click");
               back.performClick();

            }
            else if (event.getX() > view.getWidth() - TOP_BUTTONS_BOUNDS) {
                if (getCount() > 1) {
                    // With more than one item, a tap below the count button's bottom edge goes to
                    // the count button, and a tap above it goes to fav.
                    if (countView.getBottom() < event.getY()) {
                        countView.performClick();
                    }
                    else {
                        fav.performClick();
                    }
                }
                else {
                    fav.performClick();
                }
            }
        }
        else if (mMediaPlayer != null){

            if(mMediaPlayer.isPlaying()) {
                pause();
            }else{
                // Playback goes back to 0 when it has completed or is past the duration minus 100,
                // so the tap replays the video instead of resuming right at the end.
                if (mMediaPlayer.getState() == MediaPlayerStateWrapper.State.PLAYBACK_COMPLETE || mMediaPlayer.getCurrentPosition() > mMediaPlayer.getDuration() - 100) {
                    mMediaPlayer.seekTo(0);
                }

                if (videoSet)
                    play();

            }
        }else{
            BonfireLogger.Log("media player is null");
        }


        // The tap is always reported as consumed, even when it hit nothing.
        return true;

    }

    public void hideControls() {
        controlsHidden = true;
    }

    public void setUpView(View v) {


        blab = new BlabInterface();
        countView = (Button) v.findViewById(R.id.count);
        message = (TextView) v.findViewById(R.id.video_message);
        fav = (Button) v.findViewById(R.id.fav);
        header = v.findViewById(R.id.header);

        help_message = v.findViewById(R.id.help_message);

        back = v.findViewById(R.id.back);

        // In hidden mode the three buttons get no listeners, so the performClick calls in
        // handleSingleTap find nothing to run on them. The help message is shown if the layout has
        // one.
        if (controlsHidden) {
            back.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
            fav.setVisibility(View.GONE);
            if (help_message != null) {
               help_message.setVisibility(View.VISIBLE);
            }
        }
        else {
            back.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v) {
                    BonfireLogger.Log("clicking on count view to close video");
                    // The back button asks the scene to pop all videos, while the count button
                    // below pops only this one, with animation.
                    closeVideo(true, true);
                }
            });

            countView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    BonfireLogger.Log("clicking on count view to close video");
                    closeVideo(true, false);


                }
            });

            fav.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v) {
                    BonfireLogger.Log("onc favorite clicked!!!");

                    if (mPost != null) {
                        // Only whether this field is null is checked here, so the string "true"
                        // marks the post as liked.
                        if (mPost.getLiked_by_me_dttm() == null) {
                            mPost.setLiked_by_me_dttm("true");
                            // Example: a like count of 4 becomes 5 when liked, and a null count
                            // becomes 1. Unliking from 4 gives 3, and from null gives 0.
                            int count = 1;
                            if (mPost.getLike_cnt() != null)
                                count = mPost.getLike_cnt() + 1;

                            BlabTracker.getInstance().track("Blab", "Love", null, 0L, mPost.getId());
                            mPost.setLike_cnt(count);

                            fav.setBackgroundResource(R.drawable.fab_btn_active);
                        }
                        else {
                            mPost.setLiked_by_me_dttm(null);
                            int count = 0;
                            if (mPost.getLike_cnt() != null)
                                count = mPost.getLike_cnt() - 1;

                            BlabTracker.getInstance().track("Blab", "Unlove", null, 0L, mPost.getId());

                            mPost.setLike_cnt(count);
                            fav.setBackgroundResource(R.drawable.fav_btn);
                        }
                        liked = mPost.getLiked_by_me_dttm() != null;
                        // The post is saved on the device first. syncLikeToServer then sends
                        // whatever like state mPost holds when its runnable runs.
                        mPost.save(true, false, false);
                    }
                    // scene is used here without a null check, so setScene must have been called
                    // before fav is tapped.
                    scene.onEvent(AppConsts.LIKE_TAPPED);
                    syncLikeToServer();
                }
            });
        }
        updateCountView();
        updateTimeSince();
        updateLike();
    }



    public void syncLikeToServer() {
        BackgroundExecutor.execute(new Runnable()
        {
            public void run() {
                try {
                    // The liked state is read when the runnable runs, not when it was queued, so
                    // quick repeated taps each send the latest state.
                    if (mPost != null) {
                        if (mPost.getLiked_by_me_dttm() == null)
                            blab.postUnlike(mPost.getId());
                        else
                            blab.postLike(mPost.getId());
                    }
                } catch (RuntimeException e) {
                    Log.e("BaseVideoFragment",
                            "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });

    }

    public void updateCountView() {
        updateCountView(count);
    }

    /**
     * Annotated to run on the UI thread, because it changes a view's visibility and text.
     */
    @UiThread
    public void updateCountView(int count) {
        BonfireLogger.Log("setting count view" + count + " -> " +countView);
        if (countView != null) {
            if (count > 1) {
                countView.setVisibility(View.VISIBLE);
                BonfireLogger.Log("setting count view to" + count);
                // Shows how many other items there are: a count of 3 displays "2".
                countView.setText(count - 1 + "");
            }
            else {
                countView.setVisibility(View.GONE);
            }
        }
        BonfireLogger.Log("setting count view complete");

    }

    public Post getPost() {
        return mPost;
    }

    public void setPost(Post post, boolean forcePlay) {
        mPost = post;
        // A null post clears the time and like state, but no view is refreshed here. The views
        // only change on a later updateLike, updateTimeSince or setUpView.
        if (post == null) {
            timeSince = null;
            liked = false;
        }
        else {
            BonfireLogger.Log("setting post");

            List<Media> media = post.getMedia();
            // timeSince is set only when the post has media, so a post with no media leaves the
            // previous value in place. For one fixed user id it is cleared instead.
            if (media.size() > 0) {
                timeSince = post.getCreated_ts();
                if (post.getUser_id().equals("48c959f9-3de0-15f5-0000-000000000823"))
                    timeSince = null;
            }
            liked = post.getLiked_by_me_dttm() != null;
            updateLike();
        }


    }

    protected void updateLike() {
        if (fav != null) {
            if (liked) {
                fav.setBackgroundResource(R.drawable.fab_btn_active);
            }
            else {
                fav.setBackgroundResource(R.drawable.fav_btn);
            }
        }
    }

    protected void updateTimeSince() {
        if (message != null) {
            if (timeSince == null) {
                message.setText("");
            }
            else {
                // Turns the stored creation timestamp into relative text, using the shared context
                // from BonfireConsts.
                message.setText(BlabUtil.timestampToAgo(BonfireConsts.getContext(), timeSince));
            }
        }
    }


    /**
     * Stores the count and redraws the count button at once. The updateCountView() overload with
     * no arguments later reuses this stored value.
     */
    public void setCount(int count) {
        BonfireLogger.Log("the count being set is " + count);
        this.count = count;
        updateCountView(count);
    }

    public int getCount() {
        return count;
    }

}
