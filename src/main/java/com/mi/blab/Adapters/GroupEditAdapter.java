/*
 * Lists people while a group is being edited: its member users and its server contacts, plus, only
 * for the group's creator, friends who belong to no group and popular contacts. The lists come
 * from BlabInterface in the constructor and are reloaded for each search by the filter. getItem
 * and getCount treat the lists as one sequence in the order users, server contacts, friends,
 * contacts. The current member is moved to the top of the users, and getView gives that row a
 * leave control and, for the creator, puts a selection icon on every other row based on the
 * selection lists set from outside.
 */
package com.mi.blab.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.mi.blab.Holders.GroupPersonViewHolder;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.dao.BlabGroup;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.ServerContact;
import com.mi.blab.dao.User;
import com.solnelix.bonfire.BonfireLogger;

import java.util.ArrayList;
import java.util.List;

public class GroupEditAdapter extends BaseAdapter implements Filterable {


    private Context mContext;
    private final BlabGroup group;
    /**
     * Fixed at construction. getItem, getCount and performFiltering repeat the same
     * meId-versus-group-creator check instead of reading this field.
     */
    private final boolean creator;
    /**
     * Public and replaced by each filter pass. contact_list and friend_list stay null unless the
     * current member created the group.
     */
    public List<ServerContact> serverContact_list;
    public List<User> user_list;
    public List<Contact> contact_list;
    public List<Friend> friend_list;
    private final String meId;

    /**
     * Set only through the setters below. Null means nothing selected, and membership is tested
     * with contains, so the DAO types' equals decides it.
     */
    private ArrayList<Friend> friend_selection;
    private ArrayList<Contact> contact_selection;
    private ArrayList<ServerContact> serverContact_selection;

    private ArrayList<User> user_selection;

    private BlabInterface blab;

    public GroupEditAdapter(Context context, BlabGroup group) {
        mContext = context;
        blab = new BlabInterface();
        this.group = group;
        this.serverContact_list = this.blab.getServerContactsWithGroup(group.getId(), "");
        this.user_list = this.blab.getUsersWithGroup(group.getId(), "");
        this.meId = blab.getMemberMeId();

        // Moves the current member to index 0. The break is required: removing from the list
        // inside a for-each and then iterating again would throw ConcurrentModificationException.
        for (User user : this.user_list) {
            if (user.getId().equals(this.meId)) {
                this.user_list.remove(user);
                this.user_list.add(0, user);
                break;
            }
        }
        creator = this.meId.equals(group.getUser_id());
        BonfireLogger.Log("creator: " + this.meId);
        BonfireLogger.Log("creator: " + group.getUser_id());
        if (creator) {
            BonfireLogger.Log("I am the creator");
            contact_list = this.blab.getPopularContacts(true);
            friend_list = this.blab.getFriendsWithoutGroups();
        } else {
            BonfireLogger.Log("I am not the creator");
        }
    }

    /**
     * Each selection setter invalidates the data so every visible row redraws its icon.
     */
    public void setUser_selection(ArrayList<User> selection) {
        this.user_selection = selection;
        notifyDataSetInvalidated();
    }

    public void setContact_selection(ArrayList<Contact> selection) {
        this.contact_selection = selection;
        notifyDataSetInvalidated();
    }

    public void setFriend_selection(ArrayList<Friend> selection) {
        this.friend_selection = selection;
        notifyDataSetInvalidated();
    }

    public void setServerContact_selection(ArrayList<ServerContact> selection) {
        this.serverContact_selection = selection;
        notifyDataSetInvalidated();
    }

    @Override
    public Object getItem(int i) {
        // Maps one flat index onto the lists. For example, with 2 users, 3 server contacts, 4
        // friends and 5 contacts, i 0 to 1 are users, 2 to 4 are server contacts (i - 2), 5 to 8
        // are friends (i - 5) and 9 to 13 are contacts (i - 9).
        int prev_size = 0;
        if (this.user_list != null) {
            prev_size = this.user_list.size();
        }
        Object item = null;
        if (this.user_list != null && i < this.user_list.size()) {
            item = this.user_list.get(i);
        } else if (this.serverContact_list != null
                && i - prev_size < this.serverContact_list.size()) {
            item = this.serverContact_list.get(i - prev_size);
        } else if (this.meId.equals(this.group.getUser_id())) {
            if (this.serverContact_list != null) {
                prev_size += this.serverContact_list.size();
            }
            if (this.friend_list != null && i - prev_size < this.friend_list.size()) {
                return this.friend_list.get(i - prev_size);
            }
            if (this.friend_list != null) {
                prev_size += this.friend_list.size();
            }
            if (contact_list != null && i - prev_size < contact_list.size()) {
                return contact_list.get(i - prev_size);
            }
        }
        // Null when i is past every list; getView then returns the view without filling it.
        return item;
    }


    @Override
    public int getCount() {
        // Must count the same lists, under the same creator rule, as getItem; otherwise positions
        // would map to null or be left out.
        int count = 0;
        if (this.user_list != null) {
            count += this.user_list.size();
        }
        if (this.serverContact_list != null) {
            count += this.serverContact_list.size();
        }
        if (this.meId.equals(this.group.getUser_id())) {
            if (friend_list != null) {
                count += friend_list.size();
            }
            if (contact_list != null) {
                count += contact_list.size();
            }
        }
        return count;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GroupPersonViewHolder holder;
        // -1 means no selection icon was chosen for this row.
        int imageResId = -1;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.view_groupedit_contact, viewGroup, false);

            holder = new GroupPersonViewHolder(view);

            view.setTag(holder);
        } else {
            holder = (GroupPersonViewHolder) view.getTag();
        }

        Object object = getItem(i);
        if (object != null) {
            String full_name = null;
            // A recycled row may still show the previous person's leave control, image and icon,
            // so all are cleared before filling.
            holder.leave.setVisibility(View.GONE);
            if (holder.person_image_view != null) {
                holder.person_image_view.reset();
            }
            holder.checkbox.setImageBitmap(null);
            holder.reset();
            if (object instanceof User) {
                User user = (User) object;
                full_name = user.getUser_name();
                holder.user = user;
                holder.contact = null;
                BonfireLogger.Log("meid: " + meId + " - user: " + user.getId());
                // The current member's own row gets the leave control and never a selection icon.
                if (meId != null && meId.equals(user.getId())) {
                    BonfireLogger.Log("setting visible");
                    holder.leave.setVisibility(View.VISIBLE);
                } else {
                    if (this.creator) {
                        // For users and server contacts, a selected entry shows add_box and an
                        // unselected one shows check_box; for friends and contacts below, the
                        // mapping is the reverse.
                        if (user_selection != null && user_selection.contains(user)) {
                            imageResId = R.drawable.add_box;
                        } else {
                            imageResId = R.drawable.check_box;
                        }
                    }
                }
                holder.person_image_view.setUser(user);
            } else if (object instanceof ServerContact) {
                ServerContact serverContact = (ServerContact) object;
                full_name = serverContact.getFull_name();
                holder.person_image_view.setContact(serverContact);
                holder.serverContact = serverContact;
                if (this.creator) {
                    if (serverContact_selection != null
                            && serverContact_selection.contains(serverContact)) {
                        imageResId = R.drawable.add_box;
                    } else {
                        imageResId = R.drawable.check_box;
                    }
                }

            } else if (object instanceof Friend) {
                Friend friend = (Friend) object;
                full_name = friend.getUser_name();
                holder.person_image_view.setFriend(friend);
                if (this.creator) {
                    if (friend_selection != null && friend_selection.contains(friend)) {
                        imageResId = R.drawable.check_box;
                    } else {
                        imageResId = R.drawable.add_box;
                    }
                }
                holder.friend = friend;
            } else if (object instanceof Contact) {
                Contact contact = (Contact) object;
                full_name = contact.getFull_name();
                holder.person_image_view.setContact(contact);
                if (this.creator) {
                    if (contact_selection != null && contact_selection.contains(contact)) {
                        imageResId = R.drawable.check_box;
                    } else {
                        imageResId = R.drawable.add_box;
                    }
                }
                holder.contact = contact;
            }
            // Icons are drawn only for the creator; other members see rows with the cleared
            // checkbox.
            if (this.creator && imageResId != -1) {
                BonfireLogger.Log("setting image drawable as creator");
                holder.checkbox.setImageDrawable(mContext.getResources().getDrawable(imageResId));
            }
            holder.name.setText(full_name);


        }
        return view;
    }

    @SuppressWarnings("unchecked")
    public Filter getFilter() {
        Filter filter = new Filter() {

            @Override
            protected void publishResults(CharSequence prefix, FilterResults results) {
                // publishResults runs on the UI thread, so all four lists are swapped in together
                // before the change is announced.
                PersonsList personsList = (PersonsList) results.values;
                serverContact_list = personsList.serverContact_list;
                user_list = personsList.user_list;
                // Repeats the constructor's move of the current member to the top. The break keeps
                // the removal from breaking the iteration.
                for (User user : user_list) {
                    if (user.getId().equals(meId)) {
                        user_list.remove(user);
                        user_list.add(0, user);
                        break;
                    }
                }
                // For a non-creator these come back null from the filter pass, so friends and
                // contacts stay hidden.
                friend_list = personsList.friend_list;
                contact_list = personsList.contact_list;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                String prefix_string = null;
                if (prefix != null) {
                    prefix_string = prefix.toString();
                }
                PersonsList personsList = new PersonsList(GroupEditAdapter.this);
                personsList.serverContact_list = blab.getServerContactsWithGroup(group.getId(),
                        prefix_string);
                personsList.user_list = blab.getUsersWithGroup(group.getId(), prefix_string);
                // Candidate friends and contacts are fetched only for the creator, matching what
                // getItem and getCount expose.
                if (meId.equals(group.getUser_id())) {
                    personsList.contact_list = blab.getPopularContacts(prefix_string, true);
                    personsList.friend_list = blab.getFriendsWithoutGroups(prefix_string);
                }
                results.values = personsList; // has the filtered values
                return results;
            }
        };

        return filter;
    }
}
