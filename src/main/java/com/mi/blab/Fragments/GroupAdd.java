/*
 * Lets the user pick friends and phone contacts for a new group, name it in a dialog, and save it.
 * Each list tap toggles an entry in one of two selection lists that are shared by reference with
 * the adapter. checkDone dims or restores the done button and also gates saving. The name dialog
 * must succeed before a group can be saved. createGroup then stores a local Friend entry carrying
 * the group title, sends the group on a background thread and records the member counts. Tutorial
 * hints and onboarding tiles are driven by default shared-preference flags that hideHint clears.
 */
package com.mi.blab.Fragments;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.mi.blab.Adapters.PeopleAdapter;
import com.mi.blab.BaseActivity;
import com.mi.blab.BlabTracker;
import com.mi.blab.BlabUtil;
import com.mi.blab.Consts;
import com.mi.blab.Controllers.SearchViewController;
import com.mi.blab.Holders.PersonViewHolder;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.Scene;
import com.mi.blab.Views.BlabHeader;
import com.mi.blab.dao.BlabGroup;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;
import com.solnelix.bonfire.DisplayHelper;

import java.util.ArrayList;

public class GroupAdd extends BaseActivity implements Scene, SearchView.OnQueryTextListener {
	
	private EditText search;
	private ListView list;
	private Button done;
	private Button back;
	/**
	 * Tutorial overlay shown by showHint once a name is accepted and hidden on the first list tap
	 * or a tap on itself.
	 */
	private View hint;
	private View groupOnboarding;
	private View familyTile;
	private View friendsTile;
	private View nightsTile;
	private View coworkersTile;
	private BlabHeader header;
	private TextView header_text;
	private FragmentManager fm;
	private BlabInterface blab;
	private PeopleAdapter adapter;
	private SearchViewController searchController;
	private View search_bar;
	private AlertDialog alert;
	
	// User interaction
	private ArrayList<Contact> contact_selection;
	private ArrayList<Friend> friend_selection;
	/**
	 * Set by showHint; when true, a successful save turns on the "show_group_send_tutorial" flag
	 * for a later screen.
	 */
	private boolean inTutorial = false;
	/**
	 * Stays null until the name dialog accepts a non-empty title that no existing friend uses; the
	 * done button depends on it.
	 */
	private String name;
	
	@Override public void onCreate(Bundle savedInstanceState) {
		// Registered before anything else because showNameGroup builds its dialog from
		// BonfireConsts.getActivity() rather than from this.
		BonfireConsts.setActivity(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_group_add);
		
		ButterKnife.inject(this);
		
		blab = new BlabInterface();
		
		search_bar = findViewById(R.id.search_bar_container);
		
		searchController = new SearchViewController(findViewById(R.id.group_add_view), search_bar, this);
		
		search = (EditText)findViewById(R.id.search);
		list = (ListView)findViewById(R.id.friendList);
		done = (Button)findViewById(R.id.done);
		back = (Button)findViewById(R.id.back);
		hint = findViewById(R.id.hint);
		groupOnboarding = findViewById(R.id.group_onboarding);
		familyTile = findViewById(R.id.family_tile);
		friendsTile = findViewById(R.id.friends_tile);
		nightsTile = findViewById(R.id.nights_tile);
		coworkersTile = findViewById(R.id.coworkers_tile);
		header = (BlabHeader)findViewById(R.id.blab_header);
		header_text = (TextView)findViewById(R.id.header);
		header_text.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	showNameGroup();
		    }
		});
		done.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// With no name yet, done only reopens the dialog. With a name but nothing
	        	// selected, checkDone returns false and the tap does nothing.
	        	if (name == null) {
	        		showNameGroup();
	        	} else if (checkDone()) {
	        		createGroup(name);
	        		if (inTutorial){
	        			SharedPreferences sp = PreferenceManager
	                             .getDefaultSharedPreferences(GroupAdd.this);
	        			SharedPreferences.Editor edit = sp.edit();
						edit.putBoolean("show_group_send_tutorial", true);
						edit.commit();
	        		}
	        		finish();
	        	}
	        }
	    });
		back.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	finish();
	        }
	    });
		
		adapter = new PeopleAdapter(this);
		contact_selection = new ArrayList<Contact>(); 
		friend_selection = new ArrayList<Friend>();
		
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	PersonViewHolder holder = (PersonViewHolder)view.getTag();
	        	hideHint();
	        	if (holder.friend != null){
	        		toggleFriend(holder.friend);
	        	}
	        	if (holder.contact != null){
	        		toggleContact(holder.contact);
	        	}
	        	// Rebinds only the tapped row with its own view, so the new selection mark shows
	        	// without refreshing the whole list.
	        	adapter.getView(position, view, list);
	        }
	    });
	}
	
	/**
	 * Builds the group-name dialog. The positive button is given a null listener and its click
	 * handler is replaced in onShow, because the button exists only once the dialog is shown. This
	 * lets invalid input keep the dialog open instead of closing it.
	 */
	public void showNameGroup() {
		if (groupOnboarding != null){
	    	groupOnboarding.setVisibility(View.INVISIBLE);
	    }
        final EditText input = new EditText(this);	 
        input.setHint(R.string.group_name);
        if (name != null) {
        	input.setText(name);
        }
        alert = new AlertDialog.Builder(BonfireConsts.getActivity())
        	    .setView(input)
            	.setTitle(R.string.name_group)
        	    .setPositiveButton(R.string.done, null)
        	    .create();
        
    	alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                DisplayHelper.showKeyboard(input);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                    	String name = input.getText().toString();
                    	// An empty title turns the dialog title into an error and the text red,
                    	// and leaves the dialog open.
                    	if (name == null || name.isEmpty()){
                    		alert.setTitle(R.string.invalid_name);
                    		input.setTextColor(getResources().getColor(R.color.red));
                    		return;
                    	}
                    	BonfireLogger.Log("about to look up group");
                    	
                    	// Groups are stored as Friend entries whose user name is the group title,
                    	// so a title matching any existing friend's user name is refused.
                    	if (blab.doesFriendExistByUsername(name)){
                    		alert.setTitle(R.string.name_taken);
    						input.setTextColor(getResources().getColor(R.color.red));
                    	} else {
	                    	header.setText(name);
	                        alert.dismiss();
	                        // Assigns the field explicitly, because the local variable above
	                        // shadows it.
	                        GroupAdd.this.name = name;
	                        showHint();
                    	}

                    }
                });
            }
        });
        alert.show();
	}
	
	/**
	 * Clears both the hint flag and the onboarding flag together. After the first selection tap,
	 * neither the hint in showHint nor the tiles in onResume appear again.
	 */
	public void hideHint(){
		SharedPreferences sp = PreferenceManager
                 .getDefaultSharedPreferences(this);

		sp.edit()
                 .putBoolean("show_group_tutorial", false)
                 .putBoolean("show_group_onboarding", false)
                 .commit();
		hint.setVisibility(View.GONE);
	}
	
	public void showHint(){
		SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(this);
		// TESTING_TUTORIAL forces the hint on. Otherwise it shows only while the flag is unset or
		// true and SKIP_TUTORIAL is off.
		if (Consts.TESTING_TUTORIAL || (sp.getBoolean("show_group_tutorial", true) && !Consts.SKIP_TUTORIAL)){
			inTutorial = true;
			hint.setVisibility(View.VISIBLE);
			hint.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	hideHint();
		        }
		    });
		}
	}
	
	/**
	 * Contains and remove rely on Contact equality. A second tap on the same contact removes it
	 * again.
	 */
	public void toggleContact(Contact contact){
		if (contact_selection.contains(contact)){
			contact_selection.remove(contact);
		} else {
			contact_selection.add(contact);
		}
		// Hands the adapter the same list instance so rows can render their selected state.
		adapter.addContactSelection(contact_selection);
		checkDone();
	}
	public void toggleFriend(Friend friend){
		if (friend_selection.contains(friend)){
			friend_selection.remove(friend);
		} else {
			friend_selection.add(friend);
		}
		adapter.addFriendSelection(friend_selection);
		checkDone();
	}
	
	/**
	 * A dimmed done button stays clickable; callers rely on the returned value to block saving
	 * with an empty selection.
	 */
	public boolean checkDone(){
		boolean success = true;
		if (contact_selection.size() <= 0 && friend_selection.size() <= 0){
			done.setAlpha(0.3f);
			success = false;
		} else {
			done.setAlpha(1);
		}
		return success;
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
	        // Filters the adapter's rows as the search text changes; returning true marks the
	        // change as handled.
	        adapter.getFilter().filter(newText);
	        return true;
	}

	/**
	 * Runs off the UI thread and reads the selection lists directly, after the done handler has
	 * already called finish().
	 */
	public void createGroup(final String name) {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
			    try {
			    	BlabGroup group = new BlabGroup();
			    	group.setTitle(name);
			    	group.setFriends(friend_selection);
			    	group.setContacts(contact_selection);
			    	// One timestamp is used both as the group's client id and as the Friend
			    	// entry's group_client_id and updated time. GroupEdit later finds both records
			    	// by this id.
			    	long client_id = System.currentTimeMillis();
			    	group.setClient_id(client_id);
			    	Friend friend = new Friend();
			    	friend.setGroup_client_id(client_id);
			    	friend.setUpdated_at(client_id);
			    	friend.setUser_name(name);
			    	friend.save();
			    	blab.createGroup(group);
			    	int total = 0;
			    	int contacts = 0;
			    	if (friend_selection != null){
			    		total += friend_selection.size();
			    	}
			    	if (contact_selection != null){
			    		total += contact_selection.size();
			    		contacts += contact_selection.size();
			    	}
					BlabTracker.getInstance().track("Group", "Create", "Total", total);
					BlabTracker.getInstance().track("Group", "Create", "Contact", contacts);
					// User is derived as total minus contacts, which equals the friend count. For
					// example, 3 friends and 2 contacts track Total 5, Contact 2 and User 3.
					BlabTracker.getInstance().track("Group", "Create", "User", (total-contacts));
					
			    } catch (RuntimeException e) {
			        Log.e("GroupAdd", "A runtime exception was thrown while executing code in a runnable", e);
			    }
			}
		});
	}
	
	@Override
	public void onResume(){
		super.onResume();
		BlabUtil.checkForCrashes(this);
		BlabUtil.checkForUpdates(this);
		BlabTracker.getInstance().track("View", "Home", "AddGroups");
		SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(this);
		// Onboarding tiles appear under the same flag rules as the hint. Each tile only tracks its
		// category and opens the name dialog; the category is not stored on the group.
		if (Consts.TESTING_TUTORIAL || (sp.getBoolean("show_group_onboarding", true) && !Consts.SKIP_TUTORIAL)){
			if (groupOnboarding != null){
		    	groupOnboarding.setVisibility(View.VISIBLE);
		    	familyTile.setOnClickListener(new View.OnClickListener() {
    		        @Override
    		        public void onClick(View v) {
    		        	BlabTracker.getInstance().track("Choose", "Group", "Family");
    		        	showNameGroup();
    		        }
    		    });
		    	friendsTile.setOnClickListener(new View.OnClickListener() {
    		        @Override
    		        public void onClick(View v) {
    		        	BlabTracker.getInstance().track("Choose", "Group", "Friends");
    		        	showNameGroup();
    		        }
    		    });
		    	nightsTile.setOnClickListener(new View.OnClickListener() {
    		        @Override
    		        public void onClick(View v) {
    		        	BlabTracker.getInstance().track("Choose", "Group", "Nights Out");
    		        	showNameGroup();
    		        }
    		    });
		    	coworkersTile.setOnClickListener(new View.OnClickListener() {
    		        @Override
    		        public void onClick(View v) {
    		        	BlabTracker.getInstance().track("Choose", "Group", "Coworkers");
    		        	showNameGroup();
    		        }
    		    });
		    }
		} else {
			// Without onboarding, the name dialog opens by itself on resume, unless a name is
			// already set or the dialog is already on screen. This avoids stacking a second
			// dialog.
			if (name == null && (alert == null || !alert.isShowing())) {
				showNameGroup();
			}
		}
	}
}
