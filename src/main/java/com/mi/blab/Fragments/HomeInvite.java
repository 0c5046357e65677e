/*
 * An invite screen that lists contacts and sends invites to the ones the user picks. Taps on rows
 * and the select-all button go through toggleContact, which updates the shared selected list and
 * pushes the whole list into the adapter so rows can show their state. Typing in the search view
 * hides the intro text and filters the adapter. The invite button hands the selected contacts to
 * BlabInterface on a background executor and closes the screen without waiting for the send.
 */
package com.mi.blab.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import butterknife.ButterKnife;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.mi.blab.Adapters.InviteContactsAdapter;
import com.mi.blab.BaseActivity;
import com.mi.blab.BlabTracker;
import com.mi.blab.BlabUtil;
import com.mi.blab.Controllers.SearchViewController;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.Scene;
import com.mi.blab.dao.Contact;
import com.solnelix.bonfire.BonfireConsts;

import java.util.ArrayList;

public class HomeInvite extends BaseActivity implements Scene, SearchView.OnQueryTextListener {
	
    private EditText search;
    
	private Button invite;
	private View search_bar;
	private View invite_text;
	private SearchViewController searchController;
	private ListView contactList;
	private InviteContactsAdapter adapter;
	/**
	 * The contacts picked for inviting, in the order they were picked; it is the list that both
	 * the adapter's selection and the invite send use.
	 */
	private ArrayList<Contact> selected;
	private BlabInterface blab;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	BonfireConsts.setActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        ButterKnife.inject(this);
        adapter = new InviteContactsAdapter(this);
        contactList = (ListView) findViewById(R.id.contact_list);
        contactList.setAdapter(adapter);
        invite_text = findViewById(R.id.invite_text);
        search_bar = findViewById(R.id.search_bar_container);
        searchController = new SearchViewController(search_bar, search_bar, this);
        search = (EditText) findViewById(R.id.search);
        blab = new BlabInterface();
        selected = new ArrayList<Contact>();
        // Back just closes the screen, sending nothing.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// This walks every row the adapter reports now, with force set, so contacts that
            	// are already selected stay selected and select-all never deselects anything.
            	for (int i = 0; i < adapter.getCount(); i++) {
            		toggleContact(adapter.getItem(i), true);
            	}
            	// toggleContact only calls setSelection, so one refresh after the loop redraws all
            	// the rows at once.
            	adapter.notifyDataSetChanged();
            	BlabTracker.getInstance().track("Invite", "Click", "Select All");
            }
        });
        invite = (Button) findViewById(R.id.invite);
        invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		        // With nothing selected the button does nothing.
		        if (selected.size() == 0) {
		        	return;
		        }
		        // The send runs off the UI thread, and runtime exceptions are logged so they do
		        // not escape the executor.
		        BackgroundExecutor.execute(new Runnable() {
		            public void run() {
		                try {
		                	for (int i = 0; i < selected.size(); i++) {
				    			Contact contact = selected.get(i);
				    			contact.getOrderedPhones();
				    		}
		                	// The flag is true only below 16 contacts. For example, 15 gives true
		                	// and 16 gives false.
		                	blab.sendInvites(selected, (selected.size() < 16));
		                	// The count is logged with the event, so selecting 3 contacts tracks a
		                	// value of 3.
		                	BlabTracker.getInstance().track("Invite", "Created", "", selected.size());
		                } catch (RuntimeException e) {
		                  // log the exception and carry on
		                  Log.e("HomeInvite", "A runtime exception was thrown while executing code in a runnable", e);
		                }
		              }
		            });
		        // The screen closes as soon as the work is queued, not after the invites are sent.
		        finish();
			}
        	
        });
        // A tap on a row toggles that contact; for example, tapping a selected contact removes it.
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
    			Contact contact = adapter.getItem(position);
    			toggleContact(contact);
    		}
        });
        
    }
    
    private void toggleContact(Contact contact) {
    	toggleContact(contact, false);
    }
    
    /**
     * Toggles a contact from the selected list
     * 
     * @param contact Contact to toggle.
     * @param force   If true, force the contact to be selected (if it already isn't selected). 
     */
    private void toggleContact(Contact contact, boolean force) {
    	// Whether a contact is present is decided by contains, so Contact equality determines if a
    	// second tap finds it. With a present contact, force true keeps it and false removes it; a
    	// missing contact is added in either case.
    	if (selected.contains(contact)) {
			if (!force) {
				selected.remove(contact);
			}
		} else {
			selected.add(contact);
		}
		// The adapter receives the full list on every call, not just the contact that changed.
		adapter.setSelection(selected);
		// Alpha is visual only; with nothing selected a tap on invite does nothing.
		if (selected.size() > 0)
			invite.setAlpha(1.0f);
		else
			invite.setAlpha(0.3f);
    }

	/**
	 * Scene callbacks; this screen ignores both kinds of event.
	 */
	public void onEvent(int eid) {
	}

	public void onEvent(int eid, Object object) {
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    BlabUtil.checkForCrashes(this);
	    BlabTracker.getInstance().track("View", "Home", "Invite");
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit handling to the search view, since filtering already
		// happens as the text changes.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// The intro text is hidden on the first text change, and nothing in this class shows it
		// again.
		if (invite_text.getVisibility() != View.GONE) {
			invite_text.setVisibility(View.GONE);
		}
		adapter.getFilter().filter(newText);
		// The text is passed to the adapter's filter, and true marks the change as handled.
		return true;
	}
     
}
