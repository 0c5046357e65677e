/*
 * Draws a horizontal progress bar for a VideoPlayer: a coloured bar up to the played position and
 * a grey bar from there to the buffered position, each held as a pixel offset into the view's
 * width. restart, onPrepared and onSeekComplete pass in the player and call setupSeekListener,
 * which reads the duration and, while playback runs, posts progressUpdater on a Handler. The
 * played bar then advances about once per pixel of width. If this runs before layout, should_start
 * is set and onLayout starts it once the width is known; pause and stop remove the pending
 * updater.
 */
package com.mi.blab.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.mi.blab.Controllers.VideoPlayer;
import com.mi.blab.MediaPlayerStateWrapper;
import com.mi.blab.R;
import com.solnelix.bonfire.BonfireLogger;

public class ScrubberView extends View {

    private VideoPlayer mMediaPlayer;
    /**
     * Milliseconds per pixel of width, for example 60000 ms over 1200 px gives a 50 ms poll
     * interval.
     */
    private int updateDuration;
    /**
     * Right edge of the played bar in pixels; load_end is the right edge of the buffered bar.
     */
    private int play_end = 0;
    private int load_end = 0;
    private Handler handler;
    private int width;
    private int current_pos = 0;
    private Paint play_paint;
    private Paint load_paint;
    private Runnable progressUpdater;
    private boolean should_start;
    private int top;
    private int bottom;
    private int height;
    private int duration;

    public ScrubberView(Context context) {
        this(context, null);
    }

    public ScrubberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrubberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setWillNotDraw( false );

        play_paint = new Paint();
        load_paint = new Paint();

        int playColor = context.getResources().getColor(R.color.playback_blue);
        play_paint.setColor( playColor );
        play_paint.setStyle(Paint.Style.FILL);
        int loadColor = context.getResources().getColor(R.color.grey);
        load_paint.setStyle(Paint.Style.FILL);
        load_paint.setColor(loadColor);

        progressUpdater = new Runnable() {
            @Override public void run() {
                // If the player is neither playing nor paused, the bar shows full on completion
                // and empty otherwise, and the updater is not posted again.
                if ( !mMediaPlayer.isPlaying()
                        && mMediaPlayer.getState() != MediaPlayerStateWrapper.State.PAUSED) {
                    if ( mMediaPlayer.getState()
                            == MediaPlayerStateWrapper.State.PLAYBACK_COMPLETE )
                        setPlayPercent( 1F );
                    else
                        setPlayPercent( 0F );

                } else {
                    // The long cast keeps the product in range: 1080 px times a 3,000,000 ms
                    // position is about 3.24e9, which would overflow an int.
                    if (duration>0)
                        current_pos = (int) ((long) width * mMediaPlayer.getCurrentPosition() / duration);
                    else
                        current_pos = 0;
                    setPlayPercent( (float) current_pos / width );

                    // The updater re-posts itself, so polling continues until the player pauses or
                    // stops playing, or pause or stop removes it.
                    if( mMediaPlayer.getState() != MediaPlayerStateWrapper.State.PAUSED)
                        handler.postDelayed(this, updateDuration);
                }
            }
        };

        handler = new Handler();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        BonfireLogger.Log("laying out scrubber view");
        width = right-left;
        height = bottom-top;
        this.top = top;
        this.bottom = bottom;
        // Completes a setupSeekListener call that came before the width was known.
        if (should_start)
            restart(mMediaPlayer);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, play_end, height, play_paint);
        // At full play the played bar covers the whole width, so the buffered bar is skipped.
        if ( play_end < width )
            canvas.drawRect(play_end, 0, load_end, height, load_paint);
    }

    /**
     * When the bar grows, only the new strip is redrawn; when it shrinks or stays equal, the whole
     * view is redrawn.
     */
    private void invalidateSection( int start_x, int end_x ) {
        if( start_x < end_x )
            invalidate( start_x, top, end_x, bottom );
        else
            invalidate();
    }

    /**
     * Takes a fraction from 0 to 1: 0.5 on a 400 px view gives play_end 200. Returns whether the
     * edge moved by at least one pixel.
     */
    public boolean setPlayPercent( float play ) {
        int previous_end = play_end;
        play_end = (int) (width * play);
        invalidateSection( previous_end, play_end );
        return previous_end != play_end;
    }

    public void setLoadPercent( float load ) {
        int previous_end = load_end;
        load_end = (int) (width * load);
        invalidateSection( previous_end, load_end );
    }

    protected void setupSeekListener() {
        BonfireLogger.Log("inside setup seek listener");
        // Without a width, the position cannot be mapped to pixels and the poll interval cannot be
        // computed, so the start is deferred.
        if (width == 0)
        {
            should_start = true;
        }
        else if( mMediaPlayer  != null) {
            // Removing any pending updater first keeps a second restart from running two polling
            // loops.
            handler.removeCallbacks(progressUpdater);
            duration = mMediaPlayer.getDuration();
            updateDuration = duration/ width;
            BonfireLogger.Log("about to check current possition then isplaying");
            if (duration>0)
                current_pos = (int) ((long) width * mMediaPlayer.getCurrentPosition() / duration);
            // When not playing, the bar is drawn once at the current position and no polling
            // starts.
            if ( mMediaPlayer.isPlaying() )
                handler.post(progressUpdater);
            else
                setPlayPercent((float) current_pos / width);
        }
    }

    public void restart() {
        restart(null);
    }

    public void restart(VideoPlayer mp) {
        if (mp!=null)
            mMediaPlayer = mp;
        invalidate();
        setupSeekListener();
    }

    public void pause() {
        // Clearing should_start keeps a later layout pass from restarting the updater.
        should_start = false;
        handler.removeCallbacks(progressUpdater);
    }

    public void stop() {
        should_start = false;
        handler.removeCallbacks(progressUpdater);
        current_pos = 0;
        setPlayPercent(0);
        // Drops the player, so a later restart without an argument has no player to poll.
        mMediaPlayer = null;
    }

    public void onBufferingUpdate(VideoPlayer mp, int percent) {
        mMediaPlayer = mp;
        // percent runs 0 to 100: 45 on a 1000 px view gives a buffered edge at 450 px.
        setLoadPercent(percent / 100f);
    }

    public void onPrepared(VideoPlayer mp) {
        restart(mp);
    }

    public void onSeekComplete(VideoPlayer mp) {
        restart(mp);
    }

    public void onCompletion(VideoPlayer videoPlayer) {
        // Marks the bar full without reading the player's position.
        setPlayPercent( 1F );
    }
}
