/*
 * Background loader for one of four LazyList queries from BlabInterface, chosen by the id given at
 * construction. It caches the last delivered list and closes each list it replaces, drops or
 * cancels.
 */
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
public class BlabLoader<D extends LazyList<?>> extends AsyncTaskLoader<D> {
	public static final int FRIENDS_LOADER = 0;
	public static final int CONTACTS_LOADER = 1;
	public static final int INBOX_LOADER = 2;
	public static final int OUTBOX_LOADER = 3;

	private int loader_id;
	private String filter;
	private D list;

	public BlabLoader(Context context, int loader_id, String filter) {
		super(context);
		this.loader_id = loader_id;
		this.filter = filter;
	}

	@SuppressWarnings("unchecked")
	@Override
	public D loadInBackground() {
		BlabInterface blab = new BlabInterface();
		switch (loader_id) {
			case FRIENDS_LOADER:
				return (D) blab.getFriends(filter, false);
			case CONTACTS_LOADER:
				// The friends list only feeds the contacts query, so it is closed before
				// returning.
				LazyList<Friend> friends = blab.getFriends();
				LazyList<?> contacts = blab.getContacts(friends, filter, false);
				friends.close();
				return (D) contacts;
			case INBOX_LOADER:
				return (D) blab.getMemberInbox();
			case OUTBOX_LOADER:
				return (D) blab.getMemberOutbox();
		}
		// An id outside the four constants yields null.
		return null;
	}

	@Override
	public void deliverResult(D data) {
		if (isReset()) {
			if (data != null) {
				data.close();
			}
			return;
		}
		// The old list is closed only after the new one is delivered, so the receiver never holds
		// a closed list.
		D old = list;
		list = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
		// onStartLoading redelivers the cached list itself, and this identity check keeps that
		// list open.
		if (old != null && old != data) {
			old.close();
		}
	}

	@Override
	protected void onStartLoading() {
		if (list != null) {
			deliverResult(list);
		}
		// Reloads when the content changed or nothing is cached; a cached list is still shown
		// first.
		if (takeContentChanged() || list == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(D data) {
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
