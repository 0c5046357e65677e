package com.mi.blab.Adapters;

import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.ServerContact;
import com.mi.blab.dao.User;

import java.util.List;

/**
 * Carries the lists of one filter pass (GroupEditAdapter's four, PeopleAdapter's two) from performFiltering to publishResults.
 */
class PersonsList {
    public List<ServerContact> serverContact_list;
    public List<User> user_list;
    public List<Contact> contact_list;
    public List<Friend> friend_list;
    public List<Friend> friends_list;
    public List<Contact> contacts_list;
    final GroupEditAdapter owner;

    PersonsList() {
        this(null);
    }

    PersonsList(GroupEditAdapter owner) {
        this.owner = owner;
    }
}
