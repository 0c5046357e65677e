/*
 * Activity that lists entries through AllAdapter and lets each row be tapped to open a group or
 * change a status. onCreate stores this activity in BonfireConsts, finds the views by hand and
 * wires the back button and the row click handler. The click handler writes new statuses to the
 * row's friend and contact, saves them, tracks the change and redraws only that row. onResume runs
 * crash and update checks on every resume, and uses justCreated to choose between a background
 * group fetch and a local reload. Text typed into the search view filters the adapter.
 */
package com.mi.blab.Fragments;

import android.app.FragmentManager;
import android.content.Intent;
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
import com.mi.blab.Adapters.AllAdapter;
import com.mi.blab.BaseActivity;
import com.mi.blab.BlabTracker;
import com.mi.blab.BlabUtil;
import com.mi.blab.Controllers.SearchViewController;
import com.mi.blab.Holders.PersonViewHolder;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.Scene;
import com.mi.blab.dao.BlabDao;
import com.mi.blab.dao.Contact;
import com.solnelix.bonfire.BonfireConsts;

public class AllContacts
        extends BaseActivity implements Scene, SearchView.OnQueryTextListener
{

    private EditText search;
    private AllAdapter adapter;
    private boolean justCreated = false;

    private View search_bar;

    private ListView list;
    private Button done;
    private Button back;
    private BlabInterface blab;

    private FragmentManager fm;


    private SearchViewController searchController;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate and before any view is built, so this activity is already
        // the one stored in BonfireConsts while the rest of onCreate runs.
        BonfireConsts.setActivity(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_all_contacts);
        ButterKnife.inject(this);


        blab = new BlabInterface();
        search_bar = findViewById(R.id.search_bar_container);

        // This activity is passed as the third argument, and it implements
        // SearchView.OnQueryTextListener through onQueryTextChange below.
        this.searchController = new SearchViewController(findViewById(R.id.group_add_view), search_bar, this);


        search = (EditText) findViewById(R.id.search);

        list = (ListView) findViewById(R.id.friendList);


        done = (Button) findViewById(R.id.done);
        back = (Button) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllContacts.this.finish();
            }
        });

        adapter = new AllAdapter(this);

        list.setAdapter(adapter);

        // Each row's tag must be a PersonViewHolder. Groups open GroupEdit. Other friends and
        // their contacts toggle between hidden (STATUS_DELETED) and shown (STATUS_ACTIVE).
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Either holder.friend or holder.contact may be null. The friend branch runs
                // first, and the contact branch then handles a contact held by the row or one
                // borrowed from the friend.
                PersonViewHolder holder = (PersonViewHolder) view.getTag();
                Contact contact = holder.contact;
                if (holder.friend != null) {
                    //if this is a group than go to group edit page --- edit group edit page
                    if (holder.friend.getGroup_client_id() != null) {
                        Intent myIntent = new Intent(AllContacts.this, GroupEdit.class);
                        myIntent.putExtra("group_client_id", holder.friend.getGroup_client_id());
                        startActivity(myIntent);
                    }
                    else {
                        //show or hide
                        if (holder.friend.get_status() == null) {
                            // A friend with no status counts as shown, so the first tap hides it.
                            holder.friend.set_status(BlabDao.STATUS_DELETED);
                            BlabTracker.getInstance().trackOnce("ContactManager","Hide","User");
                        }
                        else {
                            // Only STATUS_DELETED becomes shown. Null and every other value, such
                            // as STATUS_PROCESSING, become hidden.
                            switch (holder.friend.get_status()) {
                                case BlabDao.STATUS_DELETED:
                                    holder.friend.set_status(BlabDao.STATUS_ACTIVE);
                                    BlabTracker.getInstance().trackOnce("ContactManager","Show","User");
                                    break;
                                default:
                                    holder.friend.set_status(BlabDao.STATUS_DELETED);
                                    BlabTracker.getInstance().trackOnce("ContactManager","Hide","User");
                                    break;
                            }
                        }
                        holder.friend.save(true);

                        // A friend row with no contact of its own borrows the friend's linked
                        // contact, so one tap changes both. Each status flips on its own: a friend
                        // that is ACTIVE with a contact that is DELETED ends up DELETED with its
                        // contact ACTIVE.
                        if (contact == null && holder.friend.getContact_id() != null) {
                            contact = holder.friend.getContact();
                        }
                    }

                }
                if (contact != null) {
                    //show or hide
                    if (contact.get_status() == null) {
                        // A contact with no status is treated as shown and becomes STATUS_DELETED.
                        contact.set_status(BlabDao.STATUS_DELETED);
                        BlabTracker.getInstance().trackOnce("ContactManager","Hide","Contact");
                    }
                    else {
                        // Only STATUS_ACTIVE and STATUS_DELETED flip. Any other status stays as
                        // it was but is still saved below.
                        switch (contact.get_status()) {
                            case BlabDao.STATUS_ACTIVE:
                                contact.set_status(BlabDao.STATUS_DELETED);
                                    BlabTracker.getInstance().trackOnce("ContactManager","Hide","Contact");

                                break;
                            case BlabDao.STATUS_DELETED:
                                contact.set_status(BlabDao.STATUS_ACTIVE);
                                BlabTracker.getInstance().trackOnce("ContactManager","Show","Contact");

                                break;
                        }
                    }
                    contact.save(true);

                    // Keeping the contact on the holder means the next tap on this row finds it
                    // there and skips the getContact lookup.
                    holder.contact = contact;
                }
                // The tapped row is passed back to the adapter as its convertView so it can be
                // rebound to the new status. The view that getView returns is ignored.
                AllContacts.this.adapter.getView(position, view, list);
            }
        });

        // This is set last in onCreate, so the first onResume after creation takes the group-fetch
        // branch.
        justCreated = true;
    }

    @Override
    public void onEvent(int eid) {

    }

    @Override
    public void onEvent(int eid, Object object) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The crash and update checks run on every resume, not only after creation.
        BlabUtil.checkForCrashes(this);
        BlabUtil.checkForUpdates(this);
        BlabTracker.getInstance().trackOnce("View", "Home", "ContactManager");

        // A false justCreated clears the search box and reloads the adapter. A true one, on the
        // first resume only, fetches groups on a background thread instead.
        if (!justCreated) {
            search.setText("");
            adapter.refresh();
        }else{
            justCreated = false;
            // The fetch runs off the main thread. A RuntimeException is logged inside the runnable
            // instead of escaping it.
            BackgroundExecutor.execute(new Runnable()
            {
                public void run() {
                    try {
                        blab.getGroups(true);
                    } catch (RuntimeException e) {
                        Log.e("AllContacts",
                                "A runtime exception was thrown while executing code in a runnable", e);
                    }
                }
            });
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves a submitted query to the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The filter is applied on every text change. Returning true tells the SearchView the
        // change was handled.
        adapter.getFilter().filter(newText);
        return true;
    }
}
