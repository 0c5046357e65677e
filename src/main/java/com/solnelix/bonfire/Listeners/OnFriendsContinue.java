/*
 * One callback that receives friends, contacts and social entries as JSON arrays.
 */
package com.solnelix.bonfire.Listeners;

import org.json.JSONArray;

public interface OnFriendsContinue
{
	public void onFriendsContinue(JSONArray friends, JSONArray contacts, JSONArray social);
}
