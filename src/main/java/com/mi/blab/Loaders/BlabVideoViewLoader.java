package com.mi.blab.Loaders;

import android.content.Context;

import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.dao.Post;

import de.greenrobot.dao.query.LazyList;

/**
 * Loads the inbox of one friend for the video player. A replaced list is closed.
 */
public class BlabVideoViewLoader extends BlabLoader<LazyList<Post>> {
	private Long friend_id;

	public BlabVideoViewLoader(Context context, Long friend_id) {
		super(context, -1, null);
		this.friend_id = friend_id;
	}

	@Override
	public LazyList<Post> loadInBackground() {
		// HomeVideos starts this loader before any friend is chosen
		if (friend_id == null) {
			return null;
		}
		return new BlabInterface().getMemberInboxForFriendId(friend_id);
	}
}
