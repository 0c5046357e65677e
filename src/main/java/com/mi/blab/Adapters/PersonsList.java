package com.mi.blab.Adapters;

import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.ServerContact;
import com.mi.blab.dao.User;

import java.util.List;

/**
 * Carries the four lists of one filter pass from performFiltering to publishResults.
 */
class PersonsList {
    public List<ServerContact> serverContact_list;
    public List<User> user_list;
    public List<Contact> contact_list;
    public List<Friend> friend_list;
    final GroupEditAdapter owner;

    PersonsList(GroupEditAdapter owner) {
        this.owner = owner;
    }
}
