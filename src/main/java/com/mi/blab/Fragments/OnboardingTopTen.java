/*
 * Onboarding screen where the user picks the contacts for their top list from a searchable contact
 * list. On first resume the first topN adapter rows are preselected. Each change goes through
 * toggleContact or the select box into the shared selection list, and processSelection then pushes
 * that list to both adapters, the done button's opacity and the select box label. Done hands the
 * selection to a background task that saves each contact and sends the list, then fires the
 * finish-onboarding event.
 */
package com.mi.blab.Fragments;

import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.mi.blab.Adapters.ContactsAdapter;
import com.mi.blab.Adapters.TopNTopAdapter;
import com.mi.blab.AppConsts;
import com.mi.blab.BlabTracker;
import com.mi.blab.Controllers.SearchViewController;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.Views.HorizontalListView;
import com.mi.blab.Views.PersonImageView;
import com.mi.blab.dao.Contact;
import com.solnelix.bonfire.BonfireLogger;

import java.util.ArrayList;

public class OnboardingTopTen extends BaseFragment implements SearchView.OnQueryTextListener {

    /**
     * Set once a send starts and never cleared here, so the list is saved and sent at most once
     * per fragment instance.
     */
    private boolean sending = false;
    /**
     * Guards the one-time preselection in onResume.
     */
    private boolean setup = false;

    private Button done;
    private TextView select_box;
    private EditText search;

    private View search_bar;
    private SearchViewController searchController;

    private ListView list;
    private HorizontalListView topList;

    private PersonImageView[] fillables;

    private ContactsAdapter contactsAdapter;
    private TopNTopAdapter topAdapter;
    private ArrayList<Contact> selection;
    /**
     * True after a contact was just removed, so the select box offers "deselect all" even when not
     * every contact is selected.
     */
    private boolean showUnselect = false;
    private int topN;
    private View description;
    private boolean no_button;
    private TextView header;
    private TextView subheader;
    /**
     * Overrides the layout's header text when non-null and non-empty; otherwise the layout text
     * stays.
     */
    public static String ONBOARDING_TOPTEN_HEADER = "";
    public static String ONBOARDING_TOPTEN_SUBHEADER = "";

    private BlabInterface blab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //Inflate the layout
        View v = inflater.inflate(R.layout.fragment_onboarding_top_ten, container, false);

        blab = new BlabInterface();

        search_bar = v.findViewById(R.id.search_bar_container);
        searchController = new SearchViewController(v, search_bar, this);
        select_box = (TextView) v.findViewById(R.id.select_box);
        search = (EditText) v.findViewById(R.id.search);
        list = (ListView) v.findViewById(R.id.friendList);
        topList = (HorizontalListView) v.findViewById(R.id.top_list);
        done = (Button) v.findViewById(R.id.done);
        new BlabInterface();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to 16 when no "TopN" preference is stored.
        topN = sp.getInt("TopN", 16);
        no_button = sp.getBoolean("TopN-no-button", false);

        BonfireLogger.Log("TopN selection: " + topN);

        header = (TextView) v.findViewById(R.id.topten_header);
        subheader = (TextView) v.findViewById(R.id.topten_subheader);

        if(ONBOARDING_TOPTEN_HEADER != null && ! ONBOARDING_TOPTEN_HEADER.isEmpty())
            header.setText(ONBOARDING_TOPTEN_HEADER);

        if(ONBOARDING_TOPTEN_SUBHEADER != null && ! ONBOARDING_TOPTEN_SUBHEADER.isEmpty())
            subheader.setText(ONBOARDING_TOPTEN_SUBHEADER);

        done.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                addContacts(selection);

                // Fires straight after queuing the background save, without waiting for the save
                // or send to finish.
                scene.onEvent(AppConsts.FINISH_ONBOARDING);

            }
        });


        contactsAdapter = new ContactsAdapter(getActivity());
        topAdapter = new TopNTopAdapter(getActivity(), selection, topN);

        selection = new ArrayList<Contact>();
        list.setAdapter(contactsAdapter);
        topList.setAdapter(topAdapter);



        // Logs the same count onResume will preselect, e.g. topN 16 with 5 contacts logs 5.
        BlabTracker.getInstance().track("TopX", "preselected", "", Math.min(topN, contactsAdapter.getCount()));

        description = v.findViewById(R.id.description);
        select_box.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUnselect = false;
                // The tag is set by processSelection: true while the box reads "deselect all".
                if ((Boolean) select_box.getTag()) {
                    //Deselect all
                    selection.clear();
                    processSelection();

                } else {
                    //Select all
                    selection.clear();
                    for (int i = 0; i < contactsAdapter.getCount(); i++) {
                        selection.add(contactsAdapter.getItem(i));
                    }
                    processSelection();
                }
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BlabTracker.getInstance().track("Onboarding", "Top Ten", "Changed");
                toggleContact(contactsAdapter.getItem(position));

                // Rebinds the tapped row into its existing view so its selected state updates
                // without a full list refresh.
                contactsAdapter.getView(position, view, list);

            }
        });

        // The selection is still empty here, so the box shows for any non-empty contact list
        // unless the preference hides it.
        if(!no_button && selection.size() < contactsAdapter.getCount()){
            select_box.setVisibility(View.VISIBLE);
        }
        return v;
    }

    /**
     * Runs at most once. On the background executor each contact's phones are ordered, it is
     * flagged as in the top list and saved, then the whole list goes to sendTopTen; a
     * RuntimeException is logged and ends the task.
     */
    public void addContacts(final ArrayList<Contact> selection) {

        if (!sending) {
            sending = true;

            BackgroundExecutor.execute( new Runnable(){
                public void run() {
                    try {
                        for (int i = 0; i < selection.size(); i++) {
                            Contact contact = selection.get(i);
                            contact.getOrderedPhones();
                            contact.setIn_top(true);
                            contact.save(true);
                        }

                        blab.sendTopTen(selection);
                    } catch (RuntimeException ex) {
                        Log.e("OnboardingTopTen", "A runtime exception was thrown while executing code in a runnable", ex);
                    }
                }
            });

        }

    }

    public void processSelection() {
        processSelection(true);
    }

    /**
     * Central refresh after any selection change; animate is false for the initial preselection so
     * the select box does not slide in on first display.
     */
    public void processSelection(boolean animate) {
        contactsAdapter.setSelection(selection);

        if(selection.size() == 0) {
            topList.setVisibility(View.GONE);
        } else {
            topList.setVisibility(View.VISIBLE);
        }

        topAdapter.setSelection(selection);

        // The done button is dimmed to 30% while nothing is selected but stays clickable.
        if (selection.size() >= 1) {
            done.setAlpha(1);
        } else {
            done.setAlpha(.3f);
        }


        if(!no_button) {

            //Change deselect box if needed
            if (animate && select_box.getVisibility() == View.GONE) {
                // Slides the box up from 500 pixels below its place to its final position over 700
                // ms.
                ObjectAnimator slideIn = ObjectAnimator.ofFloat(select_box, "translationY", 500, 0);
                slideIn.setInterpolator(new MVAccelerateDecelerateInterpolator());
                slideIn.setDuration(700);
                slideIn.start();
                select_box.setVisibility(View.VISIBLE);
            }

            // E.g. with 16 contacts: all 16 selected, or 15 left after one removal, shows
            // "deselect all"; 15 reached by adding shows "select all".
            if (selection.size() >= contactsAdapter.getCount() || (showUnselect && selection.size() > 0)) {
                select_box.setTag(true);
                select_box.setText(getResources().getString(R.string.deselect_all));
            } else {
                select_box.setText(getResources().getString(R.string.select_all));
                select_box.setTag(false);
            }

        }

    }

    /**
     * Easing curve that starts and ends slowly: 0.25 maps to about 0.016, 0.5 to 0.5, 0.75 to
     * about 0.984, and 1 to 1.
     */
    public class MVAccelerateDecelerateInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float input) {
            float result = 0;
            if (input < 0.5) {
                result = 0.5f * (float) (Math.pow(2 * input, 5));
            } else {
                // Equals 0.5*(2*input-2)^5+1, which meets the first branch at 0.5 and reaches 1 at
                // input 1.
                result = 0.5f * (float) (Math.pow(2 * (input - 0.5) - 1, 5)) + 1;
            }

            return result;
        }
    }

    public void toggleContact(Contact contact){

        // contains and remove rely on Contact's equals.
        if(selection.contains(contact)){
            showUnselect = true;
            //remove contact
            selection.remove(contact);
        }else{
            showUnselect = false;
            //add contact
            selection.add(0, contact);
        }
        processSelection();
    }

    @Override
    public void onResume() {
        super.onResume();
        BlabTracker.getInstance().trackOnce("View", "Onboard", "TopTen");

        BackgroundExecutor.execute( new Runnable(){
            public void run() {
                try {
                    blab.getGroups(true);
                } catch (RuntimeException ex) {
                    Log.e("OnboardingTopTen", "A runtime exception was thrown while executing code in a runnable", ex);
                }
            }
        });

        // Preselect only once, since onResume can run more than once
        if(!setup) {

            setup = true;
            // Preselects the first min(count, topN) rows in adapter order, e.g. 3 contacts with
            // topN 16 selects all 3.
            for (int i = 0; i < Math.min(contactsAdapter.getCount(), topN); i++) {
                Contact c = contactsAdapter.getItem(i);
                selection.add(c);
            }

            processSelection(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // The description is hidden on the first query and stays hidden afterwards.
        if (description.getVisibility() != View.GONE) {
            description.setVisibility(View.GONE);
        }
        // Filtering runs through the adapter's Filter, and the list updates once it completes.
        contactsAdapter.getFilter().filter(s);
        return true;
    }



}
