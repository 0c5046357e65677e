package com.mi.blab.Adapters;

import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;

import java.util.List;

/**
 * Carries both filter result lists through the single FilterResults.values slot.
 */
class PersonsList {
	public List<Friend> friends_list;
	public List<Contact> contacts_list;
}
