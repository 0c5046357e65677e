/*
 * A MediaPlayer state wrapper that forwards playback events to a video fragment and a scrubber
 * view. The constructor selects the music audio stream. Prepare, completion and seek-complete
 * events go to both listeners, and buffering updates go to the scrubber only. Errors are logged
 * and reported as unhandled. setScrubber swaps the scrubber and restarts it against this player.
 */
package com.mi.blab.Controllers;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.mi.blab.Fragments.BaseVideoFragment;
import com.mi.blab.MediaPlayerStateWrapper;
import com.mi.blab.Views.ScrubberView;
import com.solnelix.bonfire.BonfireLogger;

public class VideoPlayer extends MediaPlayerStateWrapper
{
    private BaseVideoFragment fragment;
    private ScrubberView scrubber;



    public VideoPlayer(BaseVideoFragment fragment, ScrubberView scrubber)
    {

        this.fragment = fragment;
        this.scrubber = scrubber;
        BonfireLogger.Log("about to set stream music");
        // Set at construction, so the stream type is already in place before any later prepare.
        setAudioStreamType(AudioManager.STREAM_MUSIC);
        BonfireLogger.Log("videoplayer created");

    }




    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        BonfireLogger.Log("on prepared in videoplayer");

        scrubber.onPrepared(this);
        // Only the fragment is guarded: it is notified only once it exists and has a scene, while
        // the scrubber is always notified.
        if(fragment != null && fragment.scene != null) {
            fragment.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        fragment.onCompletion();
        scrubber.onCompletion(this);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        scrubber.onBufferingUpdate(this, percent);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        BonfireLogger.Log("error occured: "+what + " - " + extra);
        // Returning false reports the error as not handled here.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        fragment.onVideoSizeChanged(mediaPlayer, width, height);
    }

    @Override
    protected void onSeekComplete(MediaPlayer mediaPlayer) {
        // Restores the fragment to full opacity once the seek has landed.
        fragment.setAlpha(1);
        scrubber.onSeekComplete(this);
    }

    public void setScrubber(ScrubberView scrubber) {
        this.scrubber = scrubber;
        // The new scrubber is restarted at once, so it reflects this player's current state.
        scrubber.restart(this);
    }
}
