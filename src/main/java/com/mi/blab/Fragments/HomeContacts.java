/*
 * Shows the home grid of friends and contacts and routes taps and long-presses on its tiles to
 * history, inbox, recording or the add-friend and add-group flows. Four loaders (friends,
 * contacts, inbox, outbox) each feed one slot of a single BlabAdapter, which the sticky-headers
 * grid wraps and which is reached again through the wrapper's mDelegate. Typing stores the query
 * in searchStr and restarts the contacts and friends loaders so new loaders pick it up. Database
 * change events from the bus restart only the loaders fed by the changed table. onPause sets
 * restartLoaders so that unhiding the fragment restarts all four, and the refreshing flag keeps
 * forced inbox syncs from overlapping.
 */
package com.mi.blab.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Loader;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SearchView;

import butterknife.ButterKnife;

import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.mi.blab.AppConsts;
import com.mi.blab.Adapters.BlabAdapter;
import com.mi.blab.BlabBus;
import com.mi.blab.BlabErrorManager;
import com.mi.blab.BlabTracker;
import com.mi.blab.Controllers.SearchViewController;
import com.mi.blab.DAO;
import com.mi.blab.Events.BlabDaoEvent;
import com.mi.blab.Holders.ContactViewHolder;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.Interfaces.InboxInterface;
import com.mi.blab.Loaders.BlabLoader;
import com.mi.blab.R;
import com.mi.blab.StickyGridHeadersBaseAdapterWrapper;
import com.mi.blab.StickyGridHeadersGridView;
import com.mi.blab.Views.TransitionLayout;
import com.mi.blab.dao.BlabDao;
import com.mi.blab.dao.BlabGroup;
import com.mi.blab.dao.Post;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;
import com.solnelix.bonfire.BonfireUtil;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.event.EventBus;

@EFragment
public class HomeContacts extends BaseFragment implements
        SearchView.OnQueryTextListener,
        LoaderManager.LoaderCallbacks<LazyList<?>> {
    private HomeContacts me;
    private StickyGridHeadersGridView gv;
    private BlabAdapter adapter;

    private View search_bar;
    private SearchViewController search;

    private View create_group;
    private View menuButton;
    private EditText searchView;
    private ContactViewHolder current_contact;

    /**
     * Current search text. Each BlabLoader is built with the value held here at creation time, so
     * changing it alone does not refilter anything.
     */
    private String searchStr = "";

    Handler handler = new Handler();

    /**
     * True while a forced inbox sync is running. Cleared by syncInbox when it finishes or by the
     * delayed stopRefreshingRunnable, whichever comes first.
     */
    private boolean refreshing = false;
    /**
     * Fraction of the display height used as the grid's top padding.
     */
    private float GV_PADDING_TOP = 0.6f;
    private View view;
    private boolean menuListenerSetUp = false;

    /**
     * Posted 10000 ms after a forced refresh starts, so refreshing is cleared even if the sync
     * never returns. syncInbox removes it when it completes.
     */
    Runnable stopRefreshingRunnable = new Runnable() {
        @Override
        public void run() {
            stopRefreshing();
        }
    };
    /**
     * Set by onPause and cleared at the end of onCreateView. onHiddenChanged restarts every loader
     * only while it is true.
     */
    private boolean restartLoaders = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_contacts,
                container, false);
        ButterKnife.inject(this, view);

        gv = (StickyGridHeadersGridView) view.findViewById(R.id.contactsGrid);
        // Header stickiness is switched off, so section headers scroll with the tiles.
        gv.setAreHeadersSticky(false);
        resetPadding();
        adapter = new BlabAdapter(scene);

        // The grid wraps this adapter in a StickyGridHeadersBaseAdapterWrapper, which is why later
        // code unwraps gv.getAdapter() through mDelegate to reach the BlabAdapter.
        gv.setAdapter(adapter);
        // initLoader reuses a loader that already exists under the same id. Results arrive in
        // onLoadFinished, which picks the adapter slot by id.
        getLoaderManager().initLoader(BlabLoader.FRIENDS_LOADER, null, this);
        getLoaderManager().initLoader(BlabLoader.CONTACTS_LOADER, null, this);
        getLoaderManager().initLoader(BlabLoader.INBOX_LOADER, null, this);
        getLoaderManager().initLoader(BlabLoader.OUTBOX_LOADER, null, this);
        create_group = view.findViewById(R.id.create_group);
        search_bar = view.findViewById(R.id.search_bar_container);
        search = new SearchViewController(view, search_bar,this);
        searchView = (EditText) view.findViewById(R.id.search);
        menuButton = view.findViewById(R.id.menu_buttom);
        ((TransitionLayout)view).setOnDispatchTouchEventListener(new TransitionLayout.OnDispatchTouchEventListener() {
            @Override
            public void onDispatchTouchEvent(MotionEvent ev) {
                // Touches that land outside the search bar's on-screen rectangle while the search
                // field has focus remove that focus. Raw event coordinates are used so the test
                // does not depend on which child receives the touch.
                if (searchView.isFocused()) {
                    Rect outRect = new Rect();
                    search_bar.getGlobalVisibleRect(outRect);
                    if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                        searchView.clearFocus();
                    }
                }
            }
        });
        create_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scene.onEvent(AppConsts.SHOW_ADD_GROUP);
                // Sends the same scene event as tapping a grid tile whose holder type is ADD_GROUP.
                BlabTracker.getInstance().track("Home", "Click", "AddGroupTop");
            }
        });

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tiles whose tag is not a ContactViewHolder are ignored.
                if (view.getTag() instanceof ContactViewHolder) {
                    ContactViewHolder holder = (ContactViewHolder) view.getTag();
                    BlabAdapter adapter = (BlabAdapter) ((StickyGridHeadersBaseAdapterWrapper) gv.getAdapter()).mDelegate;
                    if (holder.getType() == ContactViewHolder.ADD_FRIEND) {
                        BlabTracker.getInstance().track("Home", "Click", "AddFriend");
                        BonfireLogger.Log("add friend");
                        final EditText input = new EditText(BonfireConsts.getActivity());
                        // The positive button gets a null listener here and a real one in onShow.
                        // Replacing the button's own click listener keeps the dialog open after a
                        // failed lookup. Only addFriendResponse dismisses it, on success.
                        final AlertDialog alert = new AlertDialog.Builder(BonfireConsts.getActivity())
                                .setView(input)
                                .setTitle(R.string.add_friend_normal)
                                .setMessage(R.string.type_username)
                                .setPositiveButton(R.string.add, null)
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();
                        alert.setOnShowListener(new DialogInterface.OnShowListener() {

                            @Override
                            public void onShow(DialogInterface dialog) {

                                Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                                b.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        BonfireLogger.Log("positive button click");
                                        String name = input.getText().toString();
                                        // Empty input shows the could-not-find error without any
                                        // lookup.
                                        if (name != null && !name.isEmpty()) {
                                            // Runs the lookup off the main thread. The result
                                            // comes back through addFriendResponse with the same
                                            // dialog and field, so they can be updated.
                                            addFriendByUsername(name, alert, input);
                                        } else {
                                            showError(R.string.could_not_find_username, R.color.blab_pink);
                                        }

                                    }
                                });
                            }
                        });
                        alert.show();
                    } else if (holder.getType() == ContactViewHolder.ADD_GROUP) {

                        if (scene != null) {
                            BlabTracker.getInstance().track("Home", "Click", "AddGroup");
                            scene.onEvent(AppConsts.SHOW_ADD_GROUP);
                        }

                    } else {
                        BonfireLogger.Log("tapping contact");
                        // Taps resolve in a fixed order. A group not yet synced locally shows
                        // not_synced. Zero unread plus non-empty history sends SHOW_HISTORY.
                        // Any unread or deleted posts send INBOX_SELECTED. Everything else,
                        // including a null inbox or a missing friend, falls through to the
                        // hold-to-record hint.
                        if (holder.friend != null && holder.friend.getId() != null) {
                            Long friend_id = holder.friend.getId();
                            BlabInterface blab = new BlabInterface();
                            //If we have this friend check to make sure that they are synced locally
                            if(holder.friend.getGroup_client_id()!=null){
                                BlabGroup group = blab.getGroupByClientId(holder.friend.getGroup_client_id());
                                if(group==null||group.getId()==null){
                                    BlabErrorManager.getInstance().showError((Activity) scene, getString(R.string.not_synced), R.color.blab_pink);
                                    return;
                                }
                            }
                            // The inbox may be null. Both branches below then fail, and the tap
                            // ends at the hint.
                            InboxInterface inbox = adapter.getInbox();
                            BonfireLogger.Log("friend existed: " + friend_id);
                            LazyList<Post> history = blab.getHistory(friend_id);
                            if ((inbox != null) && ((inbox.getUnreadCountForFriendId(friend_id) == 0) && (history != null) && (history.size() > 0))) {
                                scene.onEvent(AppConsts.SHOW_HISTORY, friend_id);
                                return;
                            }
                            if (inbox != null && ((inbox.getUnreadCountForFriendId(friend_id) > 0) || inbox.getDeletedCountForFriendId(friend_id) > 0)) {
                                BonfireLogger.Log("selecting inbox 2");
                                scene.onEvent(AppConsts.INBOX_SELECTED, friend_id);
                                return;
                            }
                            if (inbox == null) {
                                BonfireLogger.Log("inbox was null");
                            } else {
                                BonfireLogger.Log("unread count: " + inbox.getUnreadCountForFriendId(friend_id));
                                BonfireLogger.Log("deleted count: " + inbox.getDeletedCountForFriendId(friend_id));
                            }
                        } else {
                            BonfireLogger.Log("friend was null or friend id was null");
                        }
                        BonfireLogger.Log("showing error");
                        // Reached by every tap that did not return earlier.
                        BlabErrorManager.getInstance().showError((Activity) scene, getString(R.string.hold_to_record_lowercase), R.color.blab_pink);
                        return;
                    }
                }
            }
        });

        gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a network the long-press only shows no_network, but it still returns
                // true.
                if (!BonfireUtil.isNetworkAvailable(BonfireConsts.getActivity())) {
                    BlabErrorManager.getInstance().showError((Activity) scene, getString(R.string.no_network), R.color.blab_red);
                } else if (view.getTag() instanceof ContactViewHolder) {
                    // A new holder is built from the tag and passed to START_RECORDING, instead of
                    // the tag object itself.
                    ContactViewHolder holder = new ContactViewHolder((ContactViewHolder) view.getTag());

                    // This is the same group-sync test as in the tap handler. An unsynced group
                    // shows not_synced instead of starting a recording.
                    if (holder.friend != null && holder.friend.getGroup_client_id() != null) {
                        BlabInterface blab = new BlabInterface();
                        BlabGroup group = blab.getGroupByClientId(holder.friend.getGroup_client_id());
                        if (group == null || group.getId() == null) {
                            BlabErrorManager.getInstance().showError((Activity) scene, getString(R.string.not_synced), R.color.blab_pink);
                            return true;
                        }
                    }
                    if (scene != null) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences((Activity) scene);
                        SharedPreferences.Editor edit = sp.edit();
                        // Any long-press that gets this far turns off the group-send tutorial flag
                        // for good.
                        edit.putBoolean("show_group_send_tutorial", false);
                        edit.commit();
                    }
                    scene.onEvent(AppConsts.START_RECORDING, holder);
                }
                // Returning true consumes the long-press in every branch, so no item click follows
                // it.
                return true;
            }
        });
        gv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes ACTION_DOWN presses within 20 px of the grid's left or right bound, and
                // the grid then ignores them. For example, with left 0 and right 1080, a press at
                // x 10 or x 1070 is consumed, while x 500 passes through.
                return event.getAction() == MotionEvent.ACTION_DOWN &&
                        (event.getX() < gv.getLeft() + 20 || event.getX() > gv.getRight() - 20);
            }
        });
        // The loaders were just initialised with the current searchStr, so no restart is pending.
        restartLoaders = false;
        return view;
    }

    private void resetPadding() {
        // Example: a display 1920 px tall with GV_PADDING_TOP 0.6 gives a top padding of 1152 px,
        // which pushes the first row down the screen.
        Display display = ((Activity) scene).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        resetPadding((int) (size.y*GV_PADDING_TOP));
    }

    /**
     * Changes only the top padding and keeps the other three sides.
     */
    private void resetPadding(int top) {
        gv.setPadding(gv.getPaddingLeft(), top,
                gv.getPaddingRight(), gv.getPaddingBottom());
    }

    @Override
    public Loader<LazyList<?>> onCreateLoader(int id, Bundle args) {
        // The loader id picks what BlabLoader queries. searchStr is captured now, so new text only
        // takes effect through restartLoader.
        return new BlabLoader(getActivity(), id, searchStr);
    }


    @Override
    public void onLoadFinished(Loader<LazyList<?>> loader, LazyList<?> list) {
        // Each loader's result replaces only its own adapter slot, so the four lists can arrive in
        // any order.
        BlabAdapter adapter = (BlabAdapter) ((StickyGridHeadersBaseAdapterWrapper) gv.getAdapter()).mDelegate;
        if (loader.getId() == BlabLoader.CONTACTS_LOADER) {
            adapter.swapContactList((LazyList) list);
        } else if (loader.getId() == BlabLoader.FRIENDS_LOADER) {
            adapter.swapFriendsList((LazyList) list);
        } else if (loader.getId() == BlabLoader.INBOX_LOADER) {
            BonfireLogger.Log("inbox loader load finished");
            adapter.swapInbox((LazyList) list);
        } else if (loader.getId() == BlabLoader.OUTBOX_LOADER) {
            adapter.swapOutbox((LazyList) list);
        }
    }

    @Override
    public void onLoaderReset(Loader<LazyList<?>> loader) {
        // On reset the matching adapter slot is set to null. The other slots keep their lists.
        BlabAdapter adapter = (BlabAdapter) ((StickyGridHeadersBaseAdapterWrapper) gv.getAdapter()).mDelegate;
        if (loader.getId() == BlabLoader.CONTACTS_LOADER) {
            adapter.swapContactList(null);
        } else if (loader.getId() == BlabLoader.FRIENDS_LOADER) {
            adapter.swapFriendsList(null);
        } else if (loader.getId() == BlabLoader.INBOX_LOADER) {
            adapter.swapInbox(null);
        } else if (loader.getId() == BlabLoader.OUTBOX_LOADER) {
            adapter.swapOutbox(null);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing more. Filtering already happens on every text change.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (scene != null) {
            // The menu is disabled while any query text is present and enabled again once the
            // field is empty.
            if (newText.isEmpty()) {
                scene.onEvent(AppConsts.ENABLE_MENU);
            } else {
                scene.onEvent(AppConsts.DISABLE_MENU);
            }
        }
        // If the text is unchanged, the scroll and the restarts are skipped. For example, a
        // callback repeating "ann" after "ann" does nothing past the menu toggle.
        if (!newText.equals(searchStr)) {
            gv.smoothScrollToPosition(12);
            searchStr = newText;
            try {
                // Only the contacts and friends loaders are restarted with the new query. The
                // inbox and outbox keep their loaded data.
                getLoaderManager().restartLoader(BlabLoader.CONTACTS_LOADER, null, this);
                getLoaderManager().restartLoader(BlabLoader.FRIENDS_LOADER, null, this);
            } catch (Exception e) {
                // A failed restart is logged and swallowed. searchStr is already updated, so the
                // next loader creation still uses the new text.
                BonfireLogger.Log(e);
            }
        }
        return true;
    }

    /**
     * Marked for the UI thread. The HomeContacts_ subclass posts the call to its handler, so
     * background code can call it.
     */
    @UiThread
    public void showError(int msg, int color) {
        BlabErrorManager.getInstance().showError((Activity) scene, getString(msg), color);
    }

    @UiThread
    public void addedUserMessage(int msg, String name, int color) {
        BlabErrorManager.getInstance().showError((Activity) scene, getString(msg, name), color);
    }

    /**
     * On failure the dialog stays open, its positive button is relabelled try_again and the input
     * text turns red. On success the dialog closes, the grid scrolls to the top and a green
     * message names the user.
     */
    @UiThread
    public void addFriendResponse(boolean added, String username, AlertDialog alert, EditText input) {
        if (!added) {
            BonfireLogger.Log("attempting to show error");
            showError(R.string.could_not_find_username, R.color.blab_pink);
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.try_again);
            input.setTextColor(getResources().getColor(R.color.text_red));
        } else {
            alert.dismiss();
            gv.smoothScrollToPosition(0);
            addedUserMessage(R.string.added_user_msg, username, R.color.blab_green);
        }
    }

    /**
     * Blocks on the lookup. It is marked for background execution, and the HomeContacts_ subclass
     * runs it through BackgroundExecutor.
     */
    @Background
    public void addFriendByUsername(String username, AlertDialog alert, EditText input) {
        BlabInterface blab = new BlabInterface();

        boolean added = blab.addFriendByUsername(username, true);
        addFriendResponse(added, username, alert, input);
    }

    /**
     * Fetches the member inbox synchronously. It then cancels the 10-second fallback and clears
     * the flag itself, so a completed sync ends the refresh at once.
     */
    @Background
    public void syncInbox() {
        BlabInterface blab = new BlabInterface();
        blab.getMemberInbox(true);
        handler.removeCallbacks(stopRefreshingRunnable);
        stopRefreshing();
    }

    @UiThread
    public void stopRefreshing() {
        refreshing = false;
    }

    /**
     * greenrobot EventBus calls this reflectively by its name, on the main thread, while the fragment
     * is registered. Only inserts, updates and deletes trigger reloads, and only the loaders fed by the changed table
     * are restarted. A change to the posts table restarts both inbox and outbox.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(BlabDaoEvent event) {
        // Only inserts, updates and deletes are handled. Any other operation is ignored.
        if (event.getOperation() == BlabDao.OPERATION_INSERT || event.getOperation() == BlabDao.OPERATION_UPDATE || event.getOperation() == BlabDao.OPERATION_DELETE) {
            String posts_table_name = DAO.getInstance().getPostDao().getTablename();
            if(event.getTable_name().equals(posts_table_name)) {
                getLoaderManager().restartLoader(BlabLoader.INBOX_LOADER, null, this);
                getLoaderManager().restartLoader(BlabLoader.OUTBOX_LOADER, null, this);
            }

            String friends_table_name = DAO.getInstance().getFriendDao().getTablename();
            if(event.getTable_name().equals(friends_table_name)){
                getLoaderManager().restartLoader(BlabLoader.FRIENDS_LOADER, null, this);
            }

            String contacts_table_name = DAO.getInstance().getContactDao().getTablename();
            if(event.getTable_name().equals(contacts_table_name)){
                getLoaderManager().restartLoader(BlabLoader.CONTACTS_LOADER, null, this);
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Makes the next unhide restart all loaders, so data changed while paused is reloaded.
        restartLoaders = true;
    }



    public void refreshList() {
        // Without a forced update this only redraws the grid with its current lists.
        refreshList(false);
    }

    public void refreshList(boolean forceUpdate) {
        if (forceUpdate) {
            // A forced refresh runs only if none is already running. For example, a second forced
            // call two seconds after the first is ignored until the sync returns or 10000 ms pass.
            if (!refreshing) {
                refreshing = true;
                syncInbox();
                handler.postDelayed(stopRefreshingRunnable, 10000);
            }
        } else {
            // The grid is only told to redraw. No loader is restarted and no data is fetched.
            BlabAdapter adapter = (BlabAdapter) ((StickyGridHeadersBaseAdapterWrapper) gv.getAdapter()).mDelegate;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus instance = BlabBus.getInstance();
        // The fragment is unregistered from the bus only if it is currently registered, so it gets
        // no change events after destruction.
        if (instance.isRegistered(this)) {
            instance.unregister(this);
        }

        // All four loaders are destroyed together with the fragment.
        getLoaderManager().destroyLoader(BlabLoader.FRIENDS_LOADER);
        getLoaderManager().destroyLoader(BlabLoader.CONTACTS_LOADER);
        getLoaderManager().destroyLoader(BlabLoader.INBOX_LOADER);
        getLoaderManager().destroyLoader(BlabLoader.OUTBOX_LOADER);

    }

    @Override
    public void onResume() {
        super.onResume();
        BonfireLogger.Log("timetest 7");
        // The menu button's listener is attached once and reused on later resumes, as
        // menuListenerSetUp records.
        if (!menuListenerSetUp) {
            menuButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (scene != null) {
                        scene.onEvent(AppConsts.TOGGLE_MENU);
                    }
                }
            });
            menuListenerSetUp = true;
        }

        EventBus instance = BlabBus.getInstance();
        if (!instance.isRegistered(this)) {
            BlabBus.getInstance().register(this);
        }
        // Every resume starts a background inbox sync. It neither checks nor sets the refreshing
        // flag.
        syncInbox();
        BlabTracker.getInstance().trackOnce("View", "Home", "Contacts");
    }

    /**
     * Each restart makes onCreateLoader build a fresh BlabLoader with the current searchStr.
     */
    public void restartAllLoaders(){
        getLoaderManager().restartLoader(BlabLoader.FRIENDS_LOADER, null, this);
        getLoaderManager().restartLoader(BlabLoader.CONTACTS_LOADER, null, this);
        getLoaderManager().restartLoader(BlabLoader.INBOX_LOADER, null, this);
        getLoaderManager().restartLoader(BlabLoader.OUTBOX_LOADER, null, this);
    }

    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        // Showing the fragment again registers it on the bus. All loaders restart only if the
        // fragment was paused since its view was created.
        if(!hidden){
            EventBus instance = BlabBus.getInstance();
            if (!instance.isRegistered(this)) {
                instance.register(this);
            }
            if(restartLoaders) {
                restartAllLoaders();
            }

        }
    }

    public void scrollToTop(){
        // gv is null until onCreateView has run, so calling this earlier is a no-op.
        if(gv!=null) {
            gv.setSelection(0);
        }
    }

}
