/*
 * Builds the contact screen of the viral onboarding flow shown by ViralTutorial, in one of two
 * modes picked by the host activity's boolean intent extra "top". In top mode the screen asks the
 * user to hold to record for a group of top contacts, and it offers a skip that sends the top
 * contacts instead. In the other mode it shows the sender of the first stored post, and a tap
 * plays that post. Both modes end in the long press set up by switchToHold, which ViralTutorial
 * also calls after each recording, and every user action reaches the host through scene.onEvent.
 */
package com.mi.blab.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.mi.blab.Adapters.BlabAdapter;
import com.mi.blab.AppConsts;
import com.mi.blab.BlabTracker;
import com.mi.blab.Consts;
import com.mi.blab.Controllers.SearchViewController;
import com.mi.blab.Holders.ContactViewHolder;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.StickyGridHeadersGridView;
import com.mi.blab.Views.ContactImageView;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.Post;

import java.util.ArrayList;
import java.util.List;

@EFragment
public class ViralContacts extends BaseFragment {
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
    private View skip;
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
        view = inflater.inflate(R.layout.fragment_viral_contact, container, false);
        ButterKnife.inject(this, view);


        text = (TextView) view.findViewById(R.id.your_friend_sent);
        command = (TextView) view.findViewById(R.id.command);
        skip = view.findViewById(R.id.skip);
        count = (TextView) view.findViewById(R.id.count);
        TextView name = (TextView) view.findViewById(R.id.name);
        contact = view.findViewById(R.id.tutorial_contact);
        ContactImageView imageView = (ContactImageView) view.findViewById(R.id.contact_image_view);

        // scene is cast to Activity, so this fragment must be given a Scene that is also an
        // Activity, as ViralTutorial is.
        if(((Activity)scene).getIntent().getBooleanExtra("top", false)) {
            // switchToHold runs before friend is assigned at the end of this branch; its
            // long-press listener reads the friend field only when it fires, so it sends the Top
            // 16 friend.
            switchToHold();
            name.setText(((Activity)scene).getResources().getString(R.string.my_top));
            imageView.setImage(R.drawable.cell_bg_group);
            // Replaces the hold-to-record prompt that switchToHold just set, while the count stays
            // hidden.
            command.setText(getResources().getString(R.string.welcome_top));
            skip.setVisibility(View.VISIBLE);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BlabTracker.getInstance().trackOnce("TopX","skip","");
                    final BlabInterface blab = new BlabInterface();
                    List<Contact> contacts;
                    // Filled on the UI thread and declared final so the background runnable below
                    // can send this same list.
                    final ArrayList<Contact> to_contacts = new ArrayList<Contact>();
                    contacts = blab.getTopContacts();
                    for (Contact contact : contacts) {
                        contact.getOrderedPhones();
                        to_contacts.add(contact);
                    }

                    // The send runs off the UI thread, and a RuntimeException there is only
                    // logged. CLOSE_TUTORIAL below fires at once, without waiting for the send or its
                    // outcome.
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                blab.sendTopTen(to_contacts);
                            } catch (RuntimeException e) {
                                Log.e("ViralContacts", "A runtime exception was thrown while executing code in a runnable", e);
                            }
                        }
                    });
                    scene.onEvent(AppConsts.CLOSE_TUTORIAL);
                }
            });
            // A friend with the top-ten id stands for the whole group when the long press raises
            // DELAYED_RECORD.
            friend = new Friend();
            friend.setId(Consts.TOP_TEN_ID);
            friend.setUser_name("Top 16");
        }
        else {
            BlabInterface blab = new BlabInterface();
            // posts.get(0) needs at least one post; ViralTutorial only creates this fragment after
            // its own getAllPosts call returned a non-empty list.
            final List<Post> posts = blab.getAllPosts();
            final Post post = posts.get(0);
            friend = post.getFriend();
            skip.setVisibility(View.GONE);
            count.setText("1");
            name.setText(friend.getUser_name());
            // A tap raises SHOW_VIDEO with the post, and the host plays it.
            contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scene.onEvent(AppConsts.SHOW_VIDEO, post);
                    BlabTracker.getInstance().trackOnce("ViralJoin","reply","");
                }
            });
            imageView.setFriend(friend);
        }

        return view;
    }



    /**
     * Switches the screen to record mode. The tap listener is removed, and a long press raises
     * DELAYED_RECORD with a holder for the current friend, which ViralTutorial turns into
     * START_RECORDING after 500 ms. Returning false leaves the long click unconsumed. The text and
     * count views are hidden, and the prompt becomes hold-to-record.
     */
    public void switchToHold() {
        holdTutorial = true;
        contact.setOnClickListener(null);
        contact.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                scene.onEvent(AppConsts.DELAYED_RECORD,
                        new ContactViewHolder(friend));
                return false;
            }
        });
        text.setVisibility(View.GONE);
        command.setText(getResources().getString(R.string.caps_hold_to_record));
        count.setVisibility(View.GONE);

    }
}
