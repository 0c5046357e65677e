/*
 * Shows the posts exchanged with one friend or group, whose id arrives as the "friendId" intent
 * extra. onCreate loads that Friend, sets the title and edit button, and fills the list from a
 * HistoryAdapter; two counters switch the adapter between all posts and liked ones. Tapping a row
 * either requeues a failed pending upload of our own or plays the post in a SingleVideo fragment
 * inside the video container. The fragment reports back through the Scene onEvent methods:
 * POP_ALL_VIDEOS tears the video down and then either returns a friend id and finishes, or unbinds
 * the service, while LIKE_TAPPED refreshes the like count.
 */
package com.mi.blab.Fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mi.blab.AppConsts;
import com.mi.blab.Adapters.HistoryAdapter;
import com.mi.blab.Adapters.PeopleAdapter;
import com.mi.blab.Adapters.PeopleCarouselPagerAdapter;
import com.mi.blab.BaseActivity;
import com.mi.blab.BlabTracker;
import com.mi.blab.BlabUtil;
import com.mi.blab.Controllers.SearchViewController;
import com.mi.blab.DAO;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.Scene;
import com.mi.blab.Services.TouchTrackerService;
import com.mi.blab.Views.CustomViewPager;
import com.mi.blab.dao.BlabDao;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.FriendDao;
import com.mi.blab.dao.Post;
import com.mi.blab.dao.Upload;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;

import de.greenrobot.dao.query.LazyList;

import java.util.ArrayList;

public class History extends BaseActivity implements Scene {
    private Button back;
    private TextView title;

    private CustomViewPager carousel;
    private View realVideo;
    /**
     * Null whenever no video is on screen. showVideo creates it lazily and hideVideos clears it,
     * so onResume, onEvent and onBackPressed check it before use.
     */
    private SingleVideo videosFragment;

    private View inbox_cnt;
    private View fav_cnt;
    private View edit;

    private TextView inbox_txt;
    private TextView fav_txt;


    private ListView inbox_list;
    private LazyList<Post> unwatched;
    private PeopleAdapter adapter;
    private HistoryAdapter history_adapter;
    private ArrayList<Contact> contact_selection;
    private ArrayList<Friend> friend_selection;

    // search views
    private View search_bar;
    private EditText search;
    private ListView list;
    private BlabInterface blab;
    private FragmentManager fm;
    private SearchViewController searchController;
    private int deleted;

    /**
     * Removes the fragment only if one exists, but always resets the field and commits, so a
     * second call just commits an empty transaction. commitAllowingStateLoss lets this run from
     * onPause after the instance state may already be saved.
     */
    public void hideVideos() {
        FragmentTransaction trans = fm.beginTransaction();
        if (videosFragment != null) {
            trans.remove(videosFragment);
        }
        videosFragment = null;
        trans.commitAllowingStateLoss();
    }

    /**
     * One SingleVideo is reused across taps: a new post is set on the existing fragment, which is
     * added only when not yet added and shown only when hidden, so repeated taps do not add it a
     * second time.
     */
    private void showVideo(final Post post) {
        FragmentTransaction trans = fm.beginTransaction();
        if (videosFragment == null) {
            videosFragment = new SingleVideo();
            videosFragment.setScene(this);
        }
        // The service is started and bound on every video shown; POP_ALL_VIDEOS without a friend
        // unbinds it.
        final Intent i = new Intent(this, TouchTrackerService.class);
        startService(i);
        bindService(i, mConnection, Context.BIND_AUTO_CREATE);
        videosFragment.setPost(post, true, History.this);
        if (!videosFragment.isAdded()) {
            BonfireLogger.Log("adding real video");
            // The fragment goes into realVideo's container under the tag "video", so the layout
            // must give video_container an id.
            trans.add(realVideo.getId(), videosFragment, "video");
        }
        if (videosFragment.isHidden()) {
            BonfireLogger.Log("showing real video");
            trans.show(videosFragment);
        }
        trans.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BonfireConsts.setActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        ButterKnife.inject(this);
        fm = this.getFragmentManager();
        blab = new BlabInterface();
        // -1 means the extra was absent; it skips the carousel below, but the id is still passed
        // to load, and a null result finishes the activity.
        long friendId = getIntent().getLongExtra("friendId", -1);
        back = (Button) findViewById(R.id.back);
        carousel = (CustomViewPager) findViewById(R.id.carousel);
        inbox_txt = (TextView) findViewById(R.id.inbox_txt);
        fav_txt = (TextView) findViewById(R.id.fav_txt);
        title = (TextView) findViewById(R.id.title);
        inbox_list = (ListView) findViewById(R.id.inbox_list);
        realVideo = findViewById(R.id.video_container);
        inbox_cnt = findViewById(R.id.inbox_cnt);
        edit = findViewById(R.id.edit);
        inbox_cnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInbox();
            }
        });
        fav_cnt = findViewById(R.id.fav_cnt);
        fav_cnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                history_adapter.setFilterLikes(true);
                inbox_cnt.setBackgroundColor(Color.TRANSPARENT);
                fav_cnt.setBackgroundResource(R.drawable.gray_circle);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (friendId != -1) {
            PeopleCarouselPagerAdapter peopleAdapter = new PeopleCarouselPagerAdapter(friendId, this);
            carousel.setAdapter(peopleAdapter);
            carousel.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }
        FriendDao blabFriendDao = DAO.getInstance().getFriendDao();
        final Friend friend = blabFriendDao.load(friendId);
        // Returns before history_adapter is built, so later code that uses it relies on onPause
        // skipping POP_ALL_VIDEOS while finishing.
        if (friend == null) {
            finish();
            return;
        } else {
            // A non-null group client id marks a group, shown by name alone with edit opening
            // GroupEdit for that id; a single friend is titled "name + me" and the edit button is
            // hidden.
            if (friend.getGroup_client_id() != null) {
                title.setText(friend.getUser_name());
                // Copied into a final local so the click listener can capture it.
                final Long client_id = friend.getGroup_client_id();
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent myIntent = new Intent(History.this, GroupEdit.class);
                        myIntent.putExtra("group_client_id", client_id);
                        History.this.startActivity(myIntent);
                    }
                });
            } else {
                title.setText(friend.getUser_name() + " + me");
                edit.setVisibility(View.GONE);
            }
// fetch list
            history_adapter = new HistoryAdapter(this, friendId);
            // Likes are counted once here and recounted only on LIKE_TAPPED; the inbox total is
            // set only here.
            int likes = history_adapter.countLikes();
            inbox_txt.setText("" + history_adapter.getTotalCount());
            fav_txt.setText("" + likes);
            inbox_list.setAdapter(history_adapter);
            inbox_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Post post = history_adapter.getItem(position);
                    // a failed pending upload of our own is queued for another try
                    if (post.getId() != null && post.getId().contains("pending") && post.get_status().intValue() == BlabDao.STATUS_FAILED && post.isFromMe()) {
                        // Resetting the retry count to 0 and the status to processing before
                        // saving puts the upload back in the queue; such a tap opens no video.
                        Upload upload = post.getUpload();
                        upload.setRetry_count(0);
                        upload.set_status(BlabDao.STATUS_PROCESSING);
                        upload.save(true);
                    } else {
                        showVideo(post);
                    }
                }
            });
            // With no likes the inbox filter is selected; otherwise the list keeps whatever filter
            // the adapter starts with.
            if (likes == 0) {
                showInbox();
            }
        }
    }

    /**
     * Mirrors the fav_cnt listener, which sets the filter to true and swaps the two highlights the
     * other way.
     */
    public void showInbox() {
        history_adapter.setFilterLikes(false);
        inbox_cnt.setBackgroundResource(R.drawable.gray_circle);
        fav_cnt.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        BlabUtil.checkForCrashes(this);
        BlabTracker.getInstance().trackOnce("View", "Home", "History");
        // The fragment is resumed by hand, passing on the activity's own resume.
        if (videosFragment!=null) videosFragment.onResume();
    }

    @Override
    public void onPause() {
        // Finishing skips POP_ALL_VIDEOS, so the video is not torn down twice and history_adapter
        // is never touched after onCreate finished early without making it.
        if (!isFinishing()) {
            onEvent(AppConsts.POP_ALL_VIDEOS);
        }
        super.onPause();
    }

    @Override
    public void onEvent(int eid) {
        // A null object makes POP_ALL_VIDEOS unbind the service instead of finishing with a
        // result.
        onEvent(eid, null);
    }


    @Override
    public void onEvent(int eid, Object object) {
        BonfireLogger.Log("received event :" + eid);
        // POP_ALL_VIDEOS stops playback, refreshes the list and removes the video fragment.
        if (eid == AppConsts.POP_ALL_VIDEOS) {
            if (videosFragment != null) {
                // Playback is stopped before the removal is committed, because a committed
                // transaction may run later, not at once.
                videosFragment.stop();
            }
            BonfireLogger.Log("pop all videos calling hideVideos");
            history_adapter.notifyDataSetChanged();
            hideVideos();
            // The object is cast to Friend, so callers must pass a Friend or null. Its id goes
            // back to the caller under EXTRA_START_RECORDING_FOR_FRIEND_ID with RESULT_OK, and the
            // activity closes.
            if (object != null) {
                Friend friend = (Friend) object;
                Intent resultIntent = new Intent();
                resultIntent.putExtra(AppConsts.EXTRA_START_RECORDING_FOR_FRIEND_ID, friend.getId());
                setResult(RESULT_OK, resultIntent);
                finish();
            } else {
                unbindService();
            }
        }
        // LIKE_TAPPED reloads the list and recounts likes so the favourites count stays current.
        if (eid == AppConsts.LIKE_TAPPED) {
            // update reloads the adapter's data before countLikes runs, so the new count sees the
            // tap.
            history_adapter.update();
            fav_txt.setText("" + history_adapter.countLikes());
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets first claim on back; the activity finishes only when no video is shown
        // or the fragment returns false.
        if (videosFragment == null || !videosFragment.onBackPressed()) {
            finish();
        }
    }

}
