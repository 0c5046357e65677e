/*
 * Tests the wrapper's state machine on top of Robolectric's shadow player. Each clip is registered
 * as 1000 ms long with a 50 ms preparation delay, and the subclass logs onPrepared and
 * onCompletion into calls. The tests cover a start asked for while preparing, a pause that cancels
 * that start, and an error after which further calls have no effect.
 */
package com.mi.blab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.mi.blab.MediaPlayerStateWrapper.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerStateWrapperTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final StringBuilder calls = new StringBuilder();
	/**
	 * Overriding both callbacks records the order in which they fire, for example "prepared
	 * completed ".
	 */
	private final MediaPlayerStateWrapper player = new MediaPlayerStateWrapper() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			calls.append("prepared ");
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			calls.append("completed ");
		}
	};

	/**
	 * Registers the path as a data source of 1000 ms with a 50 ms preparation delay, so
	 * setDataSource on it prepares after 50 ms of looper time.
	 */
	private ShadowMediaPlayer.MediaInfo clip(String path) {
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 50);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.parse(path)), info);
		return info;
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void startAskedWhilePreparingPlaysOncePreparedThenCompletes() throws Exception {
		clip("/clips/a.mp4");
		clip("/clips/b.mp4");
		player.setDataSource(ctx, "/clips/a.mp4");
		// start and seekTo arrive while the player is still preparing; until it is prepared the
		// wrapper reports not playing and a duration of 0.
		player.start();
		player.seekTo(300);
		assertEquals(State.PREPARING, player.getState());
		assertFalse(player.isPlaying());
		assertEquals(0, player.getDuration());

		// 60 ms passes the 50 ms delay, so the queued start and seek apply and the position is at
		// least 300.
		idle(60);
		assertEquals(State.STARTED, player.getState());
		assertTrue(player.isPlaying());
		assertTrue(player.getCurrentPosition() >= 300);
		player.pause();
		assertEquals(State.PAUSED, player.getState());
		player.start();
		// 1000 ms more plays past the 1000 ms end of the clip from a position of at least 300, so
		// playback completes.
		idle(1000);
		assertEquals(State.PLAYBACK_COMPLETE, player.getState());
		assertEquals("prepared completed ", calls.toString());

		// a used player takes a new source without a reset by the caller
		player.setDataSource(ctx, "/clips/b.mp4");
		// From PLAYBACK_COMPLETE, setting the new source puts the wrapper straight into PREPARING.
		assertEquals(State.PREPARING, player.getState());
	}

	@Test
	public void pauseBeforePreparedCancelsTheStart() throws Exception {
		clip("/clips/c.mp4");
		player.setDataSource(ctx, "/clips/c.mp4");
		player.start();
		player.pause();
		idle(60);
		// The pause before preparation cancels the queued start, so after 60 ms the state is
		// PREPARED rather than STARTED.
		assertEquals(State.PREPARED, player.getState());
		assertFalse(player.isPlaying());
	}

	@Test
	public void unhandledErrorLeavesErrorStateAndCallsAreSkipped() throws Exception {
		// The error fires 200 ms into playback; idling 300 ms covers the 50 ms preparation plus
		// those 200 ms.
		clip("/clips/d.mp4").scheduleErrorAtOffset(200, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		player.setDataSource(ctx, "/clips/d.mp4");
		player.start();
		idle(300);
		assertEquals(State.ERROR, player.getState());
		// With no listener handling it, MediaPlayer follows the error with onCompletion, hence the
		// logged "completed ".
		assertEquals("prepared completed ", calls.toString());
		// In ERROR, start and seekTo change nothing, isPlaying stays false and getDuration reports
		// 0.
		player.start();
		player.seekTo(0);
		assertFalse(player.isPlaying());
		assertEquals(0, player.getDuration());
	}
}
