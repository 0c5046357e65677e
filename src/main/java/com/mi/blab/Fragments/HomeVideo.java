/*
 * Plays one post's video on a TextureView and reports playback events to the hosting scene.
 * setPost picks the media's local file when it exists on disk, otherwise its URL, and passes it to
 * setSrc. setSrc loads the player only once a Surface exists; until then it records forcePlay, and
 * onSurfaceTextureAvailable later repeats the call with the stored video_src. onPause saves the
 * source, position and paused flag and then releases the player, and setting that same source
 * again restores them. Touches on the bottom strip seek, and all other touches go to a gesture
 * detector for long press and single tap.
 */
package com.mi.blab.Fragments;

import android.animation.ObjectAnimator;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.googlecode.androidannotations.annotations.EFragment;
import com.mi.blab.AppConsts;
import com.mi.blab.BlabTracker;
import com.mi.blab.Controllers.VideoPlayer;
import com.mi.blab.Holders.ContactViewHolder;
import com.mi.blab.R;
import com.mi.blab.Views.ScrubberView;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.Media;
import com.mi.blab.dao.Post;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@EFragment
public class HomeVideo extends BaseVideoFragment implements 
                                            TextureView.SurfaceTextureListener,
                                            MediaPlayer.OnVideoSizeChangedListener{
    
    /**
     * Fade started in onCompletion; play cancels and clears it before restoring full opacity.
     */
    ObjectAnimator anim;
    TextureView videoView;
    private String video_src;

    /**
     * Snapshot taken in onPause and read by setSrc: when the same source comes back, playback
     * restarts or stays paused and seeks to the saved position.
     */
    private boolean saved_state_paused = true;
    private String saved_state_src = null;
    private int saved_state_position = 0;
  
    private Surface videoSurface;
    private String postid;
    /**
     * Records whether playback was requested while no surface or player existed;
     * onSurfaceTextureAvailable passes it back into setSrc.
     */
    private boolean forcePlay;
    
    private ScrubberView scrubber;
    private GestureDetector gestureDetector;
    private Post post;
    private Friend friend;
    private boolean isTutorial = false;
    
    View.OnTouchListener gestureListener;
    
    /**
     * Notifies the scene that the video ended, swaps the prompt text and fades the video to 40%
     * opacity over 400 ms, cancelling any earlier fade first.
     */
    public void onCompletion(){
        if(scene!=null){
            scene.onEvent(AppConsts.VIDEO_ENDED);
        }
        if(message!=null){
            message.setText("hold to send a reply");
        }
        if(videoView!=null) {
            if(anim!=null) {
                anim.cancel();
            }
            anim = ObjectAnimator.ofFloat(videoView,"alpha",0.4f);
            anim.setDuration(400);
            anim.start();            
        }
    }
    
    
    /**
     * The clip counts as finished once the position passes 95% of the duration: with a 20000 ms
     * clip, any position above 19000 ms. Without a player it returns false.
     */
    public boolean isFinished(){
        if (mMediaPlayer != null) {
            BonfireLogger.Log(mMediaPlayer.getCurrentPosition()+" "+mMediaPlayer.getDuration()*.95);
        }
        return mMediaPlayer != null && (mMediaPlayer.getCurrentPosition() > (mMediaPlayer.getDuration()*.95));
    }
    
    /**
     * A long press on a post that has a friend asks the scene to pop all videos with that friend's
     * contact holder; single taps go to handleSingleTap.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
           if(friend!=null) {
               BonfireLogger.Log("on Long Press");
               scene.onEvent(AppConsts.POP_ALL_VIDEOS,new ContactViewHolder(friend));
           }
           else {
               BonfireLogger.Log("Friend was null");
           }
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
           return handleSingleTap(e);
        }
    }
    
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        BonfireLogger.Log("onCreateView HomeVideo");
        view = inflater.inflate(R.layout.fragment_home_video, container,
                false);
        setUpView(view);

        videoView = (TextureView) view.findViewById(R.id.video);
        scrubber = (ScrubberView) view.findViewById(R.id.scrubber);

        // A player kept across view recreation only needs the new scrubber wired in; otherwise a
        // fresh one is built.
        if (this.mMediaPlayer == null) {
            createMediaPlayer();
        } else {
            mMediaPlayer.setScrubber(scrubber);
        }

        BonfireLogger.Log("setting stufact listener on video");
        videoView.setSurfaceTextureListener(this);

        gestureDetector = new GestureDetector(BonfireConsts.getContext(),new MyGestureDetector());
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // touches in the bottom tenth of the view seek the video
                if (mMediaPlayer!=null && event.getY() > view.getHeight() * 9/10) {
                    
                    // Maps the touch X across the view width onto the duration: on a 1000 px wide
                    // view, a touch at x=250 on a 60000 ms clip seeks to 15000 ms.
                    mMediaPlayer.seekTo((int) (mMediaPlayer.getDuration() * event.getX() / view.getWidth()));
                } else {
                    BonfireLogger.Log("touch happening");
                    gestureDetector.onTouchEvent(event);
                }
                // Consuming every event, the down event included, keeps the rest of the gesture
                // coming so the detector can see long presses and taps.
                return true;
            }
        });

        BonfireLogger.Log("res 4");
        return view;
    }

    /**
     * Loads the source without autoplay, unless it matches the state saved in onPause.
     */
    public void setSrc(String src) {
        BonfireLogger.Log(src);
        forcePlay = false;
        setSrc(src, forcePlay);
    }

    public void setPost(Post post){
        setPost(post, false);
    }
    
    @Override
    public void setPost(Post post, boolean forcePlay) {
       
        super.setPost(post, forcePlay);
        // Assigned before the source is set, so getSenderType in play() sees this post.
        this.post = post;
        // A null post resets the player and clears the time stamp and post id.
        if(post==null) {
            if(mMediaPlayer!=null) {
                mMediaPlayer.reset();
            }
            timeSince = null;
            postid = null;
        }
        
        else {
            BonfireLogger.Log("setting post");
            List<Media> media = post.getMedia();

            // Only the first media item is played; a post with no media leaves the current source,
            // post id and friend in place.
            if (media.size() > 0) {
                Media m = media.get(0);
                postid = post.getId();
                boolean set = false;
                // Prefers the downloaded file when it exists as a regular file, and otherwise
                // streams from the full URL; either way playback is forced.
                if(m.getFull_path()!=null) {
                    File mypath = new File(m.getFull_path());
                    if(mypath.exists() && mypath.isFile()) {
                        BonfireLogger.Log("setting src to "+m.getFull_path());
                        setSrc(m.getFull_path(), true);
                        set = true;
                    }
                }
                if(!set) {
                    BonfireLogger.Log("setting src to "+m.getFull_url());
                    setSrc(m.getFull_url(), true);
                }
                friend = post.getFriend();
                Gson gson = new Gson();
                BonfireLogger.Log(gson.toJson(post));
            }
            
        }
        updateTimeSince();        
    }
    
    /**
     * Resets the player, zeroes the time stamp, sets the tutorial flag and forces playback of a
     * fixed local file.
     */
    public void showTutorialVideo() {
        if(mMediaPlayer!=null) {
            mMediaPlayer.reset();
        }
        timeSince = 0L;
        isTutorial = true;
        String src = "/data/data/com.mi.blab.dev/files/inbox/7c2560f6-8416-369c-0000-000000008306_f.mp4";
        setSrc(src, true);
        
    }
    
    /**
     * Builds a player only when none exists, so repeated calls from setSrc and
     * onSurfaceTextureAvailable reuse the same one.
     */
    public void createMediaPlayer() {
        if(mMediaPlayer==null) {
            mMediaPlayer = new VideoPlayer(this, scrubber);
        }
    }
    public void setSrc(String src, boolean forceStart) {

        // Stored first so that onSurfaceTextureAvailable can replay this source if the surface
        // arrives later.
        video_src = src;
        if (scrubber != null) {
            scrubber.stop();
            scrubber.setLoadPercent(0.f);
        }
        BonfireLogger.Log("scrubber set up");

        createMediaPlayer();
        BonfireLogger.Log("media player created");

        // Without a surface or player nothing is loaded; the forceStart request is kept for the
        // later surface callback.
        if (videoSurface != null && mMediaPlayer!=null) {

            if (src != null) {
                try {
                    mMediaPlayer.setDataSource(BonfireConsts.getContext(), src);
                } catch (IOException e) {
                    // A failed data source is only logged, and the steps below still run on the
                    // player.
                    BonfireLogger.Log("can't play video");
                }

                BonfireLogger.Log("old src: " + saved_state_src);
                BonfireLogger.Log("new src: " + src);
                // Returning to the saved source restores the playing or paused state and seeks to
                // the saved position, capped at the duration.
                if (src.equals(saved_state_src)) {

                    BonfireLogger.Log("coming back form paused state");
                    BonfireLogger.Log("paused state: " + saved_state_paused);
                    BonfireLogger.Log("position: " + saved_state_position);
                    if (!saved_state_paused) {
                        BonfireLogger.Log("starting video");
                        mMediaPlayer.start();
                    } else {
                        BonfireLogger.Log("pausing video");
                        mMediaPlayer.pause();
                    }
                    mMediaPlayer.seekTo(Math.min(mMediaPlayer.getDuration(),saved_state_position));
                } else if(forceStart) {
                    play();
                }
            }
        } else {

            BonfireLogger.Log("forcePlay = " + forceStart);
            forcePlay = forceStart;
        }

    }

    public void play() {
        play(true);
    }
    /**
     * With a player and a view, this cancels any fade, restores full opacity, starts playback,
     * restarts the scrubber and tracks a PlayFile event with the post id and sender type. Without
     * them it sets forcePlay so playback begins once the surface is ready.
     */
    public void play(boolean tryAgain) {
        if (mMediaPlayer != null && videoView!=null) {
            if(anim!=null) {
                anim.cancel();
                anim = null;
            }
            videoView.setAlpha(1.0f);
            mMediaPlayer.start();
            scrubber.restart(mMediaPlayer);

            BonfireLogger.Log("played");
            JSONObject obj = new JSONObject();
            try {
                obj.put("uid", postid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BlabTracker.getInstance().track("Blab", "PlayFile", getSenderType(), obj);

        } else {
            BonfireLogger.Log("setting forceplay to true in play");
            forcePlay = true;
        }

    }
    /**
     * No user id means a contact, one fixed id means the bot, and any other id means a user.
     */
    private String getSenderType() {
        return (post.getUser_id() == null) ? "Contact" : ("48c959f9-3de0-15f5-0000-000000000823".equals(post.getUser_id()) ? "BlabBot" : "User");
    }

    /**
     * The VIDEO_PREPARED event and the scrubber restart are posted 300 ms later on a handler bound
     * to the calling thread's looper.
     */
    public void onPrepared() {
        BonfireLogger.Log("on prepared being called");
        Handler handler = new Handler();
        Runnable hidePreview = new Runnable()  {
            @Override
            public void run() {
                scene.onEvent(AppConsts.VIDEO_PREPARED);
                scrubber.restart(mMediaPlayer);
            } 
        };
        handler.postDelayed(hidePreview, 300);
        
    }
    /**
     * Only a playing player is paused and tracked; the scrubber is paused in every case.
     */
    public void pause() {
        BonfireLogger.Log("pause is playing");
        if (mMediaPlayer!=null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            JSONObject obj = new JSONObject();
            try {
                obj.put("uid", postid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BlabTracker.getInstance().track("Blab", "PauseFile", getSenderType(), obj);

        }
        scrubber.pause();
    }

    /**
     * Releases and drops the player, so the next setSrc or surface callback creates a fresh one.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
        if (scrubber != null) {
            scrubber.stop();
        }
    }

    /**
     * Uses the view's size at the moment the player reports the video size, so the crop matches
     * the layout at that time.
     */
    public void onVideoSizeChanged(MediaPlayer mp, int sourceWidth, int sourceHeight) {
        BonfireLogger.Log(videoView.getWidth() + " " + videoView.getHeight() + " " + sourceWidth
                + " " + sourceHeight);
        updateTextureViewSize(videoView.getWidth(), videoView.getHeight(), sourceWidth, sourceHeight);
    }

    /**
     * TextureView stretches the frame to fill the view, so multiplying by source/view undoes that
     * stretch and leaves the native size; the shared scale then enlarges both axes by the same
     * factor.
     */
    private void updateTextureViewSize(float viewWidth, float viewHeight, float sourceWidth, float sourceHeight) {

        float myScaleX = sourceWidth / viewWidth;
        float myScaleY = sourceHeight / viewHeight;

        float sourceRatio = sourceWidth / sourceHeight;
        float targetRatio = viewWidth / viewHeight;

        float scale;
        // A source narrower than the view scales by width and a wider one scales by height, so the
        // other axis overflows and is cropped.
        if (sourceRatio < targetRatio) {
            scale = viewWidth / sourceWidth;
        } else {
            scale = viewHeight / sourceHeight;
        }
        
        BonfireLogger.Log(scale + " " + myScaleX + " " + myScaleY);
        // Calculate pivot points, in our case crop from center
        int pivotPointX,pivotPointY;
        pivotPointX = (int) (viewWidth / 2);
        pivotPointY = (int) (viewHeight / 2);

        
        Matrix matrix = new Matrix();
        // View 1080x1920 and source 640x480: scale = 1920/480 = 4, X = 640/1080*4 ≈ 2.37, Y =
        // 480/1920*4 = 1.0, so the height fills and the sides are cropped around the center.
        matrix.setScale(myScaleX*scale, myScaleY*scale, pivotPointX, pivotPointY);

        videoView.setTransform(matrix);
        
    }
    @Override    
    public void onHiddenChanged(boolean hidden){
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scrubber != null) {
            scrubber.pause();
        }

        if (mMediaPlayer != null) {
            // A finished clip keeps its player and reports POP_ALL_VIDEOS instead of saving state.
            if(isFinished()) {
                scene.onEvent(AppConsts.POP_ALL_VIDEOS);
            }
            else {
                BonfireLogger.Log("on pause being called, cleaning up");
                // Because the player is released here, the surface callback must rebuild it, and
                // setSrc then restores playback from these saved values.
                saved_state_paused = !mMediaPlayer.isPlaying();
                saved_state_src = video_src;
                saved_state_position = mMediaPlayer.getCurrentPosition();

                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
        BonfireLogger.Log("pause was called");

    }

    public void onResume() {
        super.onResume();

        BonfireLogger.Log("on resume is called");
        // A texture that survived the pause won't be announced again by the view, so the callback
        // is invoked directly to rebuild the player and reload the source.
        if (videoView.isAvailable()) {
            onSurfaceTextureAvailable(videoView.getSurfaceTexture(), videoView.getWidth(),
                    videoView.getHeight());
        }

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        // A new Surface wraps the texture each time it becomes available; the old one is released.
        if (videoSurface != null) {
            videoSurface.release();
        }
        videoSurface = new Surface(surface);
        createMediaPlayer();

        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(videoSurface);
        }
        BonfireLogger.Log("surface available");
        
        // Replays the last requested source with the stored forcePlay, finishing a setSrc that
        // arrived before the surface.
        setSrc(video_src, forcePlay);
        
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        BonfireLogger.Log("surface size changed");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        BonfireLogger.Log("surface destroyed");
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void forceRedraw() {
        BonfireLogger.Log("about to do force redraw");
        // Seeking to the current position makes the player draw the current frame again; this is
        // done only while playing.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition());
        }

    }

    @Override
    public void setAlpha(int alpha) {
        // the given value is ignored; the video is always fully opaque
        videoView.setAlpha(1.0f);
    }

}
