package com.mi.blab;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.solnelix.bonfire.BonfireLogger;

import java.io.IOException;

/**
 * Wraps a MediaPlayer and keeps track of its State, so that a call the player's current state does
 * not allow is skipped instead of throwing. setDataSource also starts preparing, and a start or
 * seek asked for while preparing is done once the player is prepared. Subclasses override the
 * on* callbacks.
 */
public class MediaPlayerStateWrapper {

	public enum State {IDLE, ERROR, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, PLAYBACK_COMPLETE, PAUSED}

	private final MediaPlayer mPlayer;
	private State mState = State.IDLE;
	private boolean mStartWhenPrepared;
	private int mSeekWhenPrepared = -1;

	public MediaPlayerStateWrapper() {
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mState = State.PREPARED;
				if (mSeekWhenPrepared >= 0) {
					seekTo(mSeekWhenPrepared);
				}
				if (mStartWhenPrepared) {
					start();
				}
				MediaPlayerStateWrapper.this.onPrepared(mp);
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// An unhandled error also ends here; the player stays in its error state.
				if (mState != State.ERROR) {
					mState = State.PLAYBACK_COMPLETE;
				}
				MediaPlayerStateWrapper.this.onCompletion(mp);
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mState = State.ERROR;
				return MediaPlayerStateWrapper.this.onError(mp, what, extra);
			}
		});
		mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				MediaPlayerStateWrapper.this.onBufferingUpdate(mp, percent);
			}
		});
		mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return MediaPlayerStateWrapper.this.onInfo(mp, what, extra);
			}
		});
		mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				MediaPlayerStateWrapper.this.onVideoSizeChanged(mp, width, height);
			}
		});
		mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				MediaPlayerStateWrapper.this.onSeekComplete(mp);
			}
		});
	}

	public State getState() {
		return mState;
	}

	private boolean in(State... states) {
		for (State s : states) {
			if (mState == s) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets a file path or URL (resetting a player that already had a source) and starts preparing
	 * it in the background.
	 */
	public void setDataSource(Context context, String path) throws IOException {
		if (mState != State.IDLE) {
			reset();
		}
		mPlayer.setDataSource(context, Uri.parse(path));
		mState = State.INITIALIZED;
		mPlayer.prepareAsync();
		mState = State.PREPARING;
	}

	public void setSurface(Surface surface) {
		mPlayer.setSurface(surface);
	}

	public void setAudioStreamType(int streamType) {
		mPlayer.setAudioStreamType(streamType);
	}

	public void start() {
		if (in(State.PREPARED, State.STARTED, State.PAUSED, State.PLAYBACK_COMPLETE)) {
			mPlayer.start();
			mState = State.STARTED;
			mStartWhenPrepared = false;
		} else if (in(State.INITIALIZED, State.PREPARING)) {
			mStartWhenPrepared = true;
		} else {
			BonfireLogger.Log("start ignored in state " + mState);
		}
	}

	public void pause() {
		if (in(State.STARTED, State.PAUSED)) {
			mPlayer.pause();
			mState = State.PAUSED;
		}
		// A pause before the player is prepared cancels the start it was waiting for.
		mStartWhenPrepared = false;
	}

	public void stop() {
		if (in(State.PREPARED, State.STARTED, State.STOPPED, State.PAUSED, State.PLAYBACK_COMPLETE)) {
			mPlayer.stop();
			mState = State.STOPPED;
		}
		mStartWhenPrepared = false;
	}

	public void seekTo(int msec) {
		if (in(State.PREPARED, State.STARTED, State.PAUSED, State.PLAYBACK_COMPLETE)) {
			mPlayer.seekTo(msec);
			mSeekWhenPrepared = -1;
		} else if (in(State.INITIALIZED, State.PREPARING)) {
			mSeekWhenPrepared = msec;
		}
	}

	public void reset() {
		mPlayer.reset();
		mState = State.IDLE;
		mStartWhenPrepared = false;
		mSeekWhenPrepared = -1;
	}

	/** After release no call is allowed any more; ERROR makes the wrapper skip them. */
	public void release() {
		mPlayer.release();
		mState = State.ERROR;
		mStartWhenPrepared = false;
	}

	public boolean isPlaying() {
		return mState == State.STARTED && mPlayer.isPlaying();
	}

	public int getCurrentPosition() {
		return in(State.PREPARED, State.STARTED, State.PAUSED, State.STOPPED, State.PLAYBACK_COMPLETE) ? mPlayer.getCurrentPosition() : 0;
	}

	/** 0 until the player is prepared. */
	public int getDuration() {
		return in(State.PREPARED, State.STARTED, State.PAUSED, State.STOPPED, State.PLAYBACK_COMPLETE) ? mPlayer.getDuration() : 0;
	}

	public void onPrepared(MediaPlayer mp) {
	}

	public void onCompletion(MediaPlayer mp) {
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	protected void onSeekComplete(MediaPlayer mp) {
	}
}
