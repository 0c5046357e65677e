package com.mi.blab.Loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.dao.Friend;

import de.greenrobot.dao.query.LazyList;

/**
 * Loads one list of the contact grid, chosen by the loader id; the filter narrows friends and
 * contacts by name. A replaced list is closed.
 */
public class BlabLoader extends AsyncTaskLoader<LazyList<?>> {
	public static final int FRIENDS_LOADER = 0;
	public static final int CONTACTS_LOADER = 1;
	public static final int INBOX_LOADER = 2;
	public static final int OUTBOX_LOADER = 3;

	private int loader_id;
	private String filter;
	private LazyList<?> list;

	public BlabLoader(Context context, int loader_id, String filter) {
		super(context);
		this.loader_id = loader_id;
		this.filter = filter;
	}

	@Override
	public LazyList<?> loadInBackground() {
		BlabInterface blab = new BlabInterface();
		switch (loader_id) {
			case FRIENDS_LOADER:
				return blab.getFriends(filter, false);
			case CONTACTS_LOADER:
				LazyList<Friend> friends = blab.getFriends();
				LazyList<?> contacts = blab.getContacts(friends, filter, false);
				friends.close();
				return contacts;
			case INBOX_LOADER:
				return blab.getMemberInbox();
			case OUTBOX_LOADER:
				return blab.getMemberOutbox();
		}
		return null;
	}

	@Override
	public void deliverResult(LazyList<?> data) {
		if (isReset()) {
			if (data != null) {
				data.close();
			}
			return;
		}
		LazyList<?> old = list;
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
	public void onCanceled(LazyList<?> data) {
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
