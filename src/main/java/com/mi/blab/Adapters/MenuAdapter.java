/*
 * Feeds a fixed side menu of seven rows whose positions are the constants declared here. getView
 * picks each row's label by position. Every row uses a string resource except the profile row,
 * which shows the member's user name in upper case.
 */
package com.mi.blab.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mi.blab.Holders.MenuItemHolder;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;

public class MenuAdapter extends BaseAdapter {

	/**
	 * These values are row positions and must stay 0 to 6 to match getCount.
	 */
	public static final int PROFILE = 0;
	public static final int CONTACTS = 1;
	public static final int ADD_GROUP = 2;
	public static final int INVITE = 3;
	public static final int FAQ = 4;
	public static final int FEEDBACK = 5;
	public static final int RATE = 6;

	private final Context mContext;
	private final BlabInterface blab;

	public MenuAdapter(Context context) {
		mContext = context;
		blab = new BlabInterface();
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item object; callers act on the position and compare it with the
		// constants.
		return null;
	}

	@Override
	public int getCount() {
		return 7;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		MenuItemHolder viewHolder = null;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.menu_item, parent, false);
			viewHolder = new MenuItemHolder(v);
		} else {
			viewHolder = (MenuItemHolder) v.getTag();
		}
		String text = "";
		switch (position) {
		case PROFILE:
			// build blab member name to show in menu
			text = blab.getMember().getUser_name().toUpperCase();
			break;
		case CONTACTS:
			text = mContext.getString(R.string.menu_contacts);
			break;
		case ADD_GROUP:
			text = mContext.getString(R.string.create_group_single_line);
			break;
		case INVITE:
			text = mContext.getString(R.string.menu_invite);
			break;
		case FAQ:
			text = mContext.getString(R.string.menu_faq);
			break;
		case FEEDBACK:
			text = mContext.getString(R.string.menu_feedback);
			break;
		case RATE:
			text = mContext.getString(R.string.menu_rate);
			break;
		// Unreachable while getCount is 7; it would leave the label empty.
		default:
			break;
		}
		if (viewHolder.text != null)
			viewHolder.text.setText(text);

		v.setTag(viewHolder);
		return v;
	}

}
