/*
 * Edits an existing group identified by the "group_client_id" intent extra. The extra loads both
 * the local Friend entry holding its title and the BlabGroup itself. Only the group's creator can
 * mark rows: friends and contacts to add, and existing users and server contacts to remove. Any
 * member tapping their own row is offered to leave. On done, a changed title is validated and
 * saved locally first. Then, if the network is available, the additions and removals are sent on a
 * background thread, after which the groups are reloaded.
 */
package com.mi.blab.Fragments;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import butterknife.ButterKnife;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.mi.blab.Adapters.GroupEditAdapter;
import com.mi.blab.BaseActivity;
import com.mi.blab.BlabErrorManager;
import com.mi.blab.BlabTracker;
import com.mi.blab.BlabUtil;
import com.mi.blab.Controllers.SearchViewController;
import com.mi.blab.Holders.GroupPersonViewHolder;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.Scene;
import com.mi.blab.dao.BlabDao;
import com.mi.blab.dao.BlabGroup;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.ServerContact;
import com.mi.blab.dao.User;
import com.solnelix.bonfire.BonfireConsts;

import java.util.ArrayList;

public class GroupEdit extends BaseActivity implements Scene, SearchView.OnQueryTextListener {
	
	private EditText search;
	private ListView list;
	private Button done;
	private Button back;
	private EditText header;
	private FragmentManager fm;
	private BlabInterface blab;
	private GroupEditAdapter adapter;
	private SearchViewController searchController;
	private View search_bar;

	private Friend friend;

	/**
	 * Id of the current member, compared with the group's creator id and with each user row to
	 * detect the member's own row.
	 */
	private String meId;
	private BlabGroup group;
	
	// User interaction
	private ArrayList<Contact> contact_selection = new ArrayList<Contact>();
	private ArrayList<Friend> friend_selection = new ArrayList<Friend>();
	private ArrayList<User> user_selection = new ArrayList<User>();
	private ArrayList<ServerContact> serverContact_selection = new ArrayList<ServerContact>();
	/**
	 * Gates every selection toggle in the row click handler.
	 */
	private boolean creator = false;

	@Override public void onCreate(Bundle savedInstanceState) {
		BonfireConsts.setActivity(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_group_edit);
		
		ButterKnife.inject(this);
		
		blab = new BlabInterface();
		meId = blab.getMemberMeId();
		
		search_bar = findViewById(R.id.search_bar_container);
		
		searchController = new SearchViewController(findViewById(R.id.group_add_view), search_bar, this);
		
		search = (EditText)findViewById(R.id.search);
		list = (ListView)findViewById(R.id.friendList);
		done = (Button)findViewById(R.id.done);
		back = (Button)findViewById(R.id.back);
		
		done.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// The rename runs only when the header text differs from the stored title. An
	        	// unchanged title skips validation entirely.
	        	if (friend != null && friend.getUser_name() != null && !friend.getUser_name().equals(header.getText().toString())){
		        	String name = String.valueOf(header.getText());
		        	if (name == null || name.isEmpty()){
	            		BlabErrorManager.getInstance().showError(GroupEdit.this, getResources().getString(R.string.invalid_name), R.color.red);
	            		return;
	            	}
		        	
		        	// The title must not match any existing friend's user name, the same rule used
		        	// when groups are created.
		        	if (blab.doesFriendExistByUsername(name)){
		        		BlabErrorManager.getInstance().showError(GroupEdit.this, getResources().getString(R.string.name_taken), R.color.red);
		        		return;
	            	} 
		        	
		        	friend.setUser_name(name);
		    		friend.save(true);
		    		BlabTracker.getInstance().track("Group", "Change", "LocalTitle", group.getId());
	        	}
	        	
	        	// Without a network, any rename above is already saved locally, but no selections
	        	// are sent and the screen stays open.
	        	if (BlabUtil.isNetworkAvailable(GroupEdit.this)) {
	    			saveSelections();
	    			finish();
	    		} else {
	    			BlabErrorManager.getInstance().showError(GroupEdit.this, getResources().getString(R.string.no_network), R.color.red);
	    		}
	        	
	        }
	    });
		back.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	finish();
	        }
	    });
		// A missing extra yields -1, which is used as the lookup id for both records.
		Long group_client_id = getIntent().getLongExtra("group_client_id", -1L);
		friend = blab.getFriendByGroupClientId(group_client_id);
		group = blab.getGroupByClientId(group_client_id);
		// A group whose creation never reached the server has nothing to edit yet.
		if (group == null) {
			finish();
			return;
		}
		// Only the creator can select. For everyone else the lists stay empty and taps on other
		// members' rows change nothing.
		if (meId != null && group != null && meId.equals(group.getUser_id())){
			serverContact_selection = new ArrayList<ServerContact>();
			contact_selection = new ArrayList<Contact>();
			friend_selection = new ArrayList<Friend>();
			user_selection = new ArrayList<User>();
			creator = true;
		}
		
		adapter = new GroupEditAdapter(this, group);
		
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	GroupPersonViewHolder holder = (GroupPersonViewHolder)view.getTag();
	        	// The first non-null holder field decides the row type, in this order: user,
	        	// server contact, friend, contact. User and server contact rows are current
	        	// members, queued for removal. Friend and contact rows are queued for addition.
	        	if (holder.user != null){
	        		if (holder.user.getId().equals(meId)){
	        			AlertDialog alert = new AlertDialog.Builder(BonfireConsts.getActivity())
			        	    .setTitle(R.string.leave_group)
			        	    .setMessage(R.string.are_you_sure_leave)
			        	    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			        	        public void onClick(DialogInterface dialog, int whichButton) {
			        	            BlabTracker.getInstance().track("Group", "Leave", "", 0L, group.getId());
			        	            removeGroup(group);
			        	        }})
			        	    .setNegativeButton(R.string.no, null).create();
			        	alert.show();
			        	// Returns before the row is rebound, because leaving changes no selection.
			        	return;
	        		} else if (creator) {
	        			// Any creator toggle, including one that deselects, brightens done. The
	        			// button is never dimmed again here.
	        			done.setAlpha(1);
	        			if (user_selection.contains(holder.user)) {
		        			user_selection.remove(holder.user);
		        		} else {
		        			user_selection.add(holder.user);
		        		}
		        		adapter.setUser_selection(user_selection);
	        		}
	        	} else if (holder.serverContact != null){
        			if (creator){
        				done.setAlpha(1);
	        			if (serverContact_selection.contains(holder.serverContact)){
	        				serverContact_selection.remove(holder.serverContact);
		        		} else {
		        			serverContact_selection.add(holder.serverContact);
		        		}
	        			adapter.setServerContact_selection(serverContact_selection);
        			}
	        	} else if (holder.friend != null){
	        			if (creator){
	        				done.setAlpha(1);
		        			if (friend_selection.contains(holder.friend)){
		        				friend_selection.remove(holder.friend);
			        		} else {
			        			friend_selection.add(holder.friend);
			        		}
	        				adapter.setFriend_selection(friend_selection);
	        			} 	
		        	} else if (holder.contact != null){
	        			if (creator){
	        				done.setAlpha(1);
		        			if (contact_selection.contains(holder.contact)){
		        				contact_selection.remove(holder.contact);
			        		} else {
			        			contact_selection.add(holder.contact);
			        		}
	        				adapter.setContact_selection(contact_selection);
	        			} 	
		        	} 	
	        	// Rebinds only the tapped row with its own view so its selection mark updates.
	        	adapter.getView(position, view, list);
	        }
	    });
		
		header = (EditText)findViewById(R.id.header);
		header.setText(friend.getUser_name());
		// Puts the cursor at the end of the loaded title.
		header.setSelection(header.getText().length());
		
		header.addTextChangedListener(new TextWatcher() {
	         public void  afterTextChanged (Editable s) {
	        	 // Any edit to the title brightens done, even one that restores the original text.
	        	 done.setAlpha(1);
	         }
	         public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	         public void onTextChanged (CharSequence s, int start, int before, int count) {}
	    });
		
	}

	/**
	 * Leaving deletes the local Friend entry, sets STATUS_PENDING_DELETE on the group, saves it,
	 * and closes the screen.
	 */
	public void removeGroup(BlabGroup group){
		friend.delete();
		group.set_status(BlabDao.STATUS_PENDING_DELETE);
		group.save(true);
		finish();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		BlabUtil.checkForCrashes(this);
		BlabUtil.checkForUpdates(this);
		BlabTracker.getInstance().track("View", "Home", "GroupEdit");
	}
	
	@Override
	public void onEvent(int eid) {
	}

	@Override
	public void onEvent(int eid, Object object) {
	}

	@Override public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override public boolean onQueryTextChange(String newText) {
        adapter.getFilter().filter(newText);
        return true;
	}
	
	/**
	 * Runs after the done handler has called finish(), reading the selection lists on a background
	 * thread.
	 */
	private void saveSelections() {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Additions are sent in one addToGroup call, and only when at least one friend
					// or contact is selected.
					if (friend_selection.size() > 0 || contact_selection.size() > 0 ){
						group.setFriends(friend_selection);
						group.setContacts(contact_selection);
						blab.addToGroup(group);
						int count = 0;
						if (friend_selection != null){
							count += friend_selection.size();
						}
						if (contact_selection != null){
							count += contact_selection.size();
						}
						BlabTracker.getInstance().track("Group", "Change", "Added", count, group.getId());
					}
					// Removals go one member at a time by group id and member id.
					for (User user : user_selection){
						blab.removeFromGroup(group.getId(), user.getId());
					}
					for (ServerContact contact : serverContact_selection){
						blab.removeFromGroup(group.getId(), contact.getId());
					}
					
					int count = 0;
					if (user_selection != null){
						count += user_selection.size();
					}
					if (serverContact_selection != null){
						count += serverContact_selection.size();
					}
					// The removed count is tracked only when non-zero; for example, 2 users plus 1
					// server contact track Removed 3.
					if (count > 0){
						BlabTracker.getInstance().track("Group", "Change", "Removed", count, group.getId());
					}
					// Reloads the groups so local data reflects the changes just sent.
					blab.getGroups(true);
					
				} catch (RuntimeException e) {
			        Log.e("GroupEdit", "A runtime exception was thrown while executing code in a runnable", e);
			    }
			}
		});
	}
}
