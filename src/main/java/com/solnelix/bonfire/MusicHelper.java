/*
 * Plays one audio track at a time, looping, from a URL. play stops any current player, creates a
 * new one, records an MD5 token of the URL in current and starts a background task. That task
 * fetches the file through BonfireUtil and prepares the player, and when it finishes the player
 * starts only if its URL's token still matches current; otherwise stop runs.
 */
package com.solnelix.bonfire;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

public class MusicHelper {
	private MediaPlayer mediaPlayer = null;
	private AsyncTask<String, Void, String> playTask;
	private String TAG = "MUSICHELPER";
	protected String current;

	private void init() {
		mediaPlayer = new MediaPlayer();
	  mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}
	
	public void play(String url){
		stop();
		init();
		// This token is how a finished task recognises whether it is still the latest request.
		current = BonfireUtil.stringToMd5(url);
		playTask = new playMusic().execute(url);
	}
	
	public void stop(){
		try {
			if (mediaPlayer != null){
				// stop throws on a player still loading or that failed to load; it is released all the same
				try {
					mediaPlayer.stop();
				} catch (IllegalStateException e) {e.printStackTrace();}
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {e.printStackTrace();}
		try {
			// On the first call playTask is still null; the resulting exception is caught along
			// with any other.
			playTask.cancel(true);
		} catch (Exception e) {e.printStackTrace();}
	}

	class playMusic extends AsyncTask<String, Void, String> {
		// the player made for this request; a later play() replaces the field, not this
		private final MediaPlayer player = mediaPlayer;

		protected String doInBackground(String... params) {
			String url = params[0];
			String result = null;
				try {
				  File f = BonfireUtil.getFileFromUrl(url);
				  String mp3_path = f.getAbsolutePath();
				  player.setDataSource(mp3_path);
				  player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Restarting on completion makes the track loop until stop releases
							// the player.
							mp.start();
						}
					});
					player.prepare();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					// A null result tells onPostExecute that preparation failed.
					return result;
				} catch (SecurityException e) {
					e.printStackTrace();
					return result;
				} catch (IllegalStateException e) {
					e.printStackTrace();
					return result;
				} catch (IOException e) {
					e.printStackTrace();
					return result;
				} catch (NullPointerException e) {
					e.printStackTrace();
					return result;
				}
				result = BonfireUtil.stringToMd5(url);
			
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The player starts only if this task's URL is still the current request; any other
			// outcome calls stop().
			if (result != null && current.equals(result)){
			  player.start();
			} else {
				stop();
			}
		}
	}
}
