/*
 * Supplies the views for a strip of chat participants, in one of two modes chosen once in the
 * id-and-context constructor. If the loaded friend has no group client id, the adapter has exactly
 * two positions: the signed-in member, then that friend. Otherwise it loads the member's own id,
 * the group, and the group's users and server contacts, and numbers them users first, then server
 * contacts. The friend field serves as the mode flag: getCount and getView check it to pick a
 * branch. getView recycles a single inflated layout and resets the image, badge and count state
 * before filling it.
 */
package com.mi.blab.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mi.blab.DAO;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.Views.BadgeView;
import com.mi.blab.Views.ContactImageView;
import com.mi.blab.Views.PersonImageView;
import com.mi.blab.dao.BlabGroup;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.ContactDao;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.FriendDao;
import com.mi.blab.dao.ServerContact;
import com.mi.blab.dao.User;
import com.solnelix.bonfire.BonfireLogger;

import java.util.List;

public class PeopleCarouselPagerAdapter extends BaseAdapter {
	private BlabInterface blab;

    private static final int COUNT = 15;


    /**
     * Overwritten on every getView call, so it holds only the count view of the row bound most
     * recently.
     */
    private TextView count;
    /**
     * Like count, this refers only to the badge of the most recently bound row.
     */
    private BadgeView badge;
    private List<User> users;
    private List<ServerContact> contacts;
    private BlabGroup group;
    private Friend friend;
    /**
     * Set only in group mode, and compared with each user's id so the member's own entry is
     * labelled "Me".
     */
    private String meId;
    private Context mContext;
    private View.OnClickListener listener;

    public PeopleCarouselPagerAdapter() {
        blab = null;
        friend = null;
    }
    
    /**
     * The local friend shadows the field, and the field is assigned only in the one-to-one case,
     * so group mode leaves it null. friendId must load a row, because the result is dereferenced
     * without a null check.
     */
    public PeopleCarouselPagerAdapter(long friendId, Context context) {

    	blab = new BlabInterface();
        FriendDao blabFriendDao = DAO.getInstance().getFriendDao();
        Friend friend = blabFriendDao.load(friendId);
        if(friend.getGroup_client_id() == null)
        {
            this.friend = friend;
        }
        else
        {
            //group chat
            meId = blab.getMemberMeId();
            group = blab.getGroupByClientId(friend.getGroup_client_id());
            // When no group matches the client id, this empty id is what gets passed to both
            // member queries.
            String groupId = "";
            if(group != null)
                groupId = group.getId();
            users = blab.getUsersWithGroup(groupId, "");
            contacts = blab.getServerContactsWithGroup(groupId, "");
            BonfireLogger.Log("groupId: " + groupId);
            // These size calls need both lists to be non-null, and getCount relies on the same
            // thing.
            BonfireLogger.Log("user count: " + users.size());
            BonfireLogger.Log("contacts count: " + contacts.size());

        }
        // getView needs this context to reach the layout inflater service.
        mContext = context;
    }

    @Override
    public int getCount() {
        if(friend != null)
        {
            return 2;
        }
        else
        {
            // With 3 users and 2 server contacts this returns 5: positions 0–2 are users and 3–4
            // are server contacts.
            return users.size() + contacts.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressWarnings("deprecation")
	@Override
    public View getView(int i, View view, ViewGroup viewGroup) {

    	// A recycled row is reused as it is, so every part set below is reset first to clear the
    	// previous position's state.
    	if(view == null) {
			final LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.view_contact, null);

		}
        
    	
    	
    	final ContactImageView contactImageView = (ContactImageView)view.findViewById(R.id.contact_image_view);
    	final PersonImageView personImageView = (PersonImageView) view.findViewById(R.id.person_image_view);
        personImageView.removeAlpha();
    	final TextView name = (TextView)view.findViewById(R.id.name);
        final View hide = view.findViewById(R.id.image);
        // Hidden on every bind, so a value left by an earlier row cannot show through.
        hide.setVisibility(View.GONE);
        badge = (BadgeView)view.findViewById(R.id.badge);
        count = (TextView)view.findViewById(R.id.count);
        count.setVisibility(View.GONE);

        // Rows always start with no badge; nothing in this adapter sets any other state.
        badge.setState(BadgeView.NO_MESSAGES);
        personImageView.reset();
        if(friend != null)
        {
            switch (i)
            {
                case 0:
                    // Position 0 is always the signed-in member and position 1 is the friend; any
                    // other index leaves the reset row empty.
                    contactImageView.setUser(blab.getMember());
                    contactImageView.setText("me");
                    name.setText("Me");
                    break;
                case 1:
                    contactImageView.setFriend(friend);
                    name.setText(friend.getUser_name());
                    break;
                default:
                    break;
            }
        }
        else
        {
            // Indexes below users.size() are users. The rest are offset into contacts, so with 3
            // users, index 4 maps to contact 1.
            if(i < users.size())
            {
                //group has a user at i
                User user = users.get(i);
                boolean haveContact = false;
                // Compares the server user id with the member's own id. The member's record
                // replaces this user's data.
                if(user.getId().equals(meId))
                {
                    name.setText("Me");
                    contactImageView.setUser(blab.getMember());
                }
                else
                {
                    // A lookup id points to a local address-book Contact, and that contact's full
                    // name is preferred over the server user name.
                    if (user.getLookup_id() != null) {
                        ContactDao blabContactDao = DAO.getInstance().getContactDao();
                        Contact contact = blabContactDao.load(user.getLookup_id());

                        if (contact != null) {
                            contactImageView.setContact(contact);
                            haveContact = true;
                            name.setText(contact.getFull_name());
                        }
                    }
                    if (!haveContact) {
                        contactImageView.setUser(user);
                        contactImageView.setName(user.getUser_name());
                        name.setText(user.getUser_name());
                    }
                }
            }
            else
            {
                //group should have a contact at position i - users.size();
                //set the contact of the contactImageView
                int contactPosition = i - users.size();
                // Guards against indexes past the combined count, which would otherwise leave the
                // row in its reset state.
                if(contactPosition < contacts.size())
                {
                    ServerContact serverContact = contacts.get(contactPosition);
                    boolean haveContact = false;
                    if(serverContact.getLookup_id() != null)
                    {
                        // Unlike the user branch, this contact comes from the server contact
                        // itself rather than from a DAO lookup.
                        Contact contact = serverContact.getContact();
                        if(contact != null)
                        {
                            contactImageView.setContact(contact);
                            haveContact = true;
                            name.setText(contact.getFull_name());
                        }
                    }
                    if(!haveContact)
                    {
                        //fall back to the server contact's name.
                        contactImageView.setName(serverContact.getFull_name());
                        name.setText(serverContact.getFull_name());

                    }
                }
            }
        }
    	
    	
    	// Runs after all setters, so the initials text is always blank in the returned view.
    	personImageView.initials.setText("");    	
    	return view;
    }

    
    
}
