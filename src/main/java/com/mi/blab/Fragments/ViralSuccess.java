/*
 * Provides the last screen of the non-top viral flow; ViralTutorial adds it to its success
 * container from showSuccess once STOP_RECORD_FINISHED arrives, and the root view it inflates is
 * all it sets up.
 */
package com.mi.blab.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.googlecode.androidannotations.annotations.EFragment;
import com.mi.blab.Adapters.BlabAdapter;
import com.mi.blab.AppConsts;
import com.mi.blab.Controllers.SearchViewController;
import com.mi.blab.Holders.ContactViewHolder;
import com.mi.blab.R;
import com.mi.blab.StickyGridHeadersGridView;
import com.mi.blab.dao.Friend;

/**
 * Closing screen of the viral flow. A tap anywhere on its root view raises CLOSE_TUTORIAL, which in
 * ViralTutorial finishes the activity.
 */
@EFragment
public class ViralSuccess extends BaseFragment {
    private StickyGridHeadersGridView gv;
    private EditText searchView;
    private HomeContacts me;
    private BlabAdapter adapter;
    private String searchStr = "";
    Handler handler = new Handler();
    private SearchViewController search;
    private View view;
    private ContactViewHolder current_contact;
    private Friend friend;
    private TextView text;
    private TextView command;
    private TextView count;

    private boolean refreshing = false;
    private View create_group;
    private float GV_PADDING_TOP = 0.6f;
    private View search_bar;
    private View menuButton;
    private boolean menuListenerSetUp = false;
    private boolean holdTutorial = false;
    private View contact;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager inserts the returned view into the
        // container itself.
        view = inflater.inflate(R.layout.fragment_viral_success, container, false);
        // The listener sits on the root view, so a touch that no child view consumes still reaches
        // it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // scene is the activity passed to setScene in ViralTutorial.showSuccess right
                // after construction, before the fragment is added.
                scene.onEvent(AppConsts.CLOSE_TUTORIAL);
            }
        });
        ButterKnife.inject(this, view);

        return view;
    }

}
