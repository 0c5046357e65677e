/*
 * Extends HomeVideo with its own touch routing. Each touch on the root view either seeks by its
 * horizontal position or goes to a gesture detector that handles long press and single tap. Back
 * is claimed only while the fragment is added and visible.
 */
package com.mi.blab.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mi.blab.AppConsts;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.Post;
import com.solnelix.bonfire.BonfireConsts;

/**
 * Plays one post (History, ViralTutorial). Back and the close button send POP_ALL_VIDEOS without
 * payload; a long press sends it with the sender's Friend, the reply target; like sends
 * LIKE_TAPPED.
 */
public class SingleVideo extends HomeVideo {

	private GestureDetector detector;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		detector = new GestureDetector(BonfireConsts.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				// A missing post, or a post with no friend, makes the long press do nothing.
				Friend friend = getPost() == null ? null : getPost().getFriend();
				if (friend != null && scene != null) {
					scene.onEvent(AppConsts.POP_ALL_VIDEOS, friend);
				}
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return handleSingleTap(e);
			}
		});
		v.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// the bottom tenth seeks, as in HomeVideo
				if (mMediaPlayer != null && event.getY() > view.getHeight() * 9 / 10) {
					// Maps x across the width onto the clip. For example, on a 1080-wide view with
					// a 20000 ms clip, x = 270 seeks to 20000 * 270 / 1080 = 5000 ms.
					mMediaPlayer.seekTo((int) (mMediaPlayer.getDuration() * event.getX() / view.getWidth()));
				} else {
					detector.onTouchEvent(event);
				}
				// Every touch is consumed, so the detector receives whole gestures from down to
				// up.
				return true;
			}
		});
		return v;
	}

	public void setPost(Post post, boolean play, Context context) {
		setPost(post, play);
	}

	@Override
	public boolean onBackPressed() {
		// When the fragment is detached or hidden, this returns false so that back is handled
		// elsewhere.
		if (isAdded() && !isHidden() && scene != null) {
			scene.onEvent(AppConsts.POP_ALL_VIDEOS);
			return true;
		}
		return false;
	}
}
