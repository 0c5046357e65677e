/*
 * Checks that MusicHelper plays the track requested last. The first request is still loading when
 * the second one arrives. A local HttpServer serves three bytes for any path. A wrapped context
 * makes getExternalCacheDir block the first load until the second play call has been made.
 * ShadowMediaPlayer is set up to throw on invalid-state calls and to record every player in
 * creation order, and the second player must reach STARTED.
 */
package com.solnelix.bonfire;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MusicHelperTest {
	private HttpServer http;

	@After
	public void tearDown() {
		// Restores the application context that the test replaced with its blocking wrapper.
		BonfireConsts.setContext(RuntimeEnvironment.getApplication());
		http.stop(0);
	}

	@Test
	public void aTrackPlayedWhileTheLastOneLoadsIsTheOneThatPlays() throws Exception {
		http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/", (HttpExchange ex) -> {
			// Replies with a fixed 3-byte body for any path.
			ex.sendResponseHeaders(200, 3);
			ex.getResponseBody().write(new byte[] { 1, 2, 3 });
			ex.close();
		});
		http.start();
		String url = "http://localhost:" + http.getAddress().getPort();
		// the first track's load waits, as a slow download would, until the second is asked for
		CountDownLatch loading = new CountDownLatch(1), next = new CountDownLatch(1);
		BonfireConsts.setContext(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public File getExternalCacheDir() {
				// The first call counts down loading and then blocks until next is released. Once
				// next reaches zero, later calls pass straight through. An interrupt is ignored,
				// and the loop waits again while next is still held.
				for (loading.countDown(); next.getCount() > 0;) {
					try {
						next.await();
					} catch (InterruptedException e) {
					}
				}
				return super.getExternalCacheDir();
			}
		});
		// players that throw where a device's player does, e.g. on a second setDataSource
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// EMULATE makes a player throw on a call that is invalid in its current state, as a
			// device player does.
			shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
			players.add(player);
		});
		// Gives every source a duration of 1000 ms and no preparation delay, so preparing does not
		// hold up the test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));

		MusicHelper music = new MusicHelper();
		music.play(url + "/first.mp3");
		// Waiting here ensures the first load is blocked inside getExternalCacheDir before the
		// second track is requested.
		loading.await();
		music.play(url + "/second.mp3");
		// Releases the first load only after the second request, so the two loads overlap.
		next.countDown();
		// players.get(1) is the second player created. The loop idles the main looper for up to
		// 500 rounds of 10 ms until that player starts.
		for (int i = 0; i < 500 && shadowOf(players.get(1)).getState() != State.STARTED; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(State.STARTED, shadowOf(players.get(1)).getState());
	}
}
