package com.mi.blab.Loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.dao.Post;

import de.greenrobot.dao.query.LazyList;

/**
 * Loads the inbox of one friend for the video player. A replaced list is closed.
 */
public class BlabVideoViewLoader extends AsyncTaskLoader<LazyList<Post>> {
	private Long friend_id;
	private LazyList<Post> list;

	public BlabVideoViewLoader(Context context, Long friend_id) {
		super(context);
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

	@Override
	public void deliverResult(LazyList<Post> data) {
		if (isReset()) {
			if (data != null) {
				data.close();
			}
			return;
		}
		LazyList<Post> old = list;
		list = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
		if (old != null && old != data) {
			old.close();
		}
	}

	@Override
	protected void onStartLoading() {
		if (list != null) {
			deliverResult(list);
		}
		if (takeContentChanged() || list == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(LazyList<Post> data) {
		if (data != null) {
			data.close();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (list != null) {
			list.close();
		}
		list = null;
	}
}
