/*
 * Holds one member's id, JSON data, selection flag and type, together with the views that display
 * that member.
 */
package com.solnelix.bonfire.Holder;

import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

public class FriendHolder
{
	public String member_id;
	public JSONObject member;
	public boolean selected;
	public TextView name;
	public ImageView thumbnail;
	public TextView unread_counter;
	public ImageView sms_image;
	public ImageView overlay;
	public String _type;
}
