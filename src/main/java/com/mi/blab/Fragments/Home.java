/*
 * Activity for the home screen, which holds a camera fragment, a recording overlay, a contacts
 * list, an optional tutorial and a HomeVideos helper behind a right-side SlidingMenu. onCreate
 * binds the three containers, then builds the menu, then the fragments. onResume looks the
 * fragments up by tag and adds any that are not yet added, all in one transaction. Most UI changes
 * arrive as integer ids through onEvent, which shows and hides fragments with
 * commitAllowingStateLoss. It also sets menu swiping to TOUCHMODE_NONE while a recording, tutorial
 * or video view is up, and back to TOUCHMODE_MARGIN afterwards. A recording starts from
 * START_RECORDING or from a History result through DELAYED_RECORD, and ends in hideRecord.
 */
package com.mi.blab.Fragments;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.mi.blab.AppConsts;
import com.mi.blab.Adapters.MenuAdapter;
import com.mi.blab.BaseActivity;
import com.mi.blab.BlabBus;
import com.mi.blab.BlabErrorManager;
import com.mi.blab.BlabTracker;
import com.mi.blab.BlabUtil;
import com.mi.blab.Consts;
import com.mi.blab.DAO;
import com.mi.blab.Events.BlabLifecycleEvent;
import com.mi.blab.Holders.ContactViewHolder;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.Scene;
import com.mi.blab.Services.TouchTrackerService;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.FriendDao;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;
import com.solnelix.bonfire.SlidingMenu.SlidingMenu;

public class Home extends BaseActivity implements Scene {

  /**
   * Set in onCreate before any method that begins a transaction, and used for every fragment
   * lookup and show/hide in this class.
   */
  private FragmentManager fm;
  /**
   * The camera, overlay and contacts fragments live under the tags "camera", "overlay" and
   * "contacts". createFragments finds them by those tags or builds new ones, and onResume adds
   * them under the same tags.
   */
  private HomeCameraFragment_ cameraFragment;
  private HomeCameraOverlay_ overlayFragment;
  private HomeContacts_ contactsFragment;
  /**
   * Assigned only in the createFragments branch that runs while the "hide_group_tutorial"
   * preference is false, and otherwise stays null.
   */
  private HomeTutorial tutorialFragment;
  /**
   * Not looked up by tag. It is built once per Home instance when null, and removeAll clears it.
   */
  private HomeVideos videosFragment;
  private SlidingMenu menu;
  private ListView menuItems;
  private MenuAdapter menuAdapter;
  /**
   * Set when createFragments creates the tutorial, and also by SHOW_ADD_GROUP with a true payload.
   * CLOSE_TUTORIAL clears it.
   */
  private boolean inTutorial;
  @InjectView(R.id.camera) FrameLayout cameraContainer;
  @InjectView(R.id.camera_overlay) FrameLayout overlayContainer;
  @InjectView(R.id.contacts) FrameLayout contactContainer;
  int on_resume_command = 3;
  /**
   * Holds a friend id asked for by INBOX_SELECTED while videosFragment was still null. onCreate
   * replays it after createFragments.
   */
  private Long showVideoFriendId = null;
  /**
   * Set by onPause when it cancels a running recording. onResume shows the cancelled message and
   * clears it, so the message appears once.
   */
  private boolean showBlabCanceled = false;

  /**
   * Starts recording for the contact, prepares the overlay for that same contact, and then swaps
   * the overlay in over the contacts list. The fragment show/hide and the container visibility are
   * both changed. With TOUCHMODE_NONE the menu cannot be swiped open during the recording.
   */
  public void showRecord(ContactViewHolder contact) {
    cameraFragment.startRecord(contact);
    overlayFragment.setup(contact);
    FragmentTransaction trans = fm.beginTransaction();
    trans.show(overlayFragment);
    trans.hide(contactsFragment);
    trans.commitAllowingStateLoss();
    contactContainer.setVisibility(View.INVISIBLE);
    overlayContainer.setVisibility(View.VISIBLE);
    menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
  }

  /**
   * Does the same overlay-for-contacts swap as showRecord and also hides the tutorial, but starts
   * no recording in cameraFragment.
   */
  public void showRecordTutorial() {
    overlayFragment.setupTutorial();
    FragmentTransaction trans = fm.beginTransaction();
    trans.show(overlayFragment);
    trans.hide(contactsFragment);
    trans.hide(tutorialFragment);
    trans.commitAllowingStateLoss();
    contactContainer.setVisibility(View.INVISIBLE);
    overlayContainer.setVisibility(View.VISIBLE);
    menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
  }

  /**
   * Reverses showRecord: it stops TouchTrackerService, brings the contacts back, ends the
   * recording and allows menu swipes again.
   */
  public void hideRecord(boolean save) {
    Intent intent = new Intent(this, TouchTrackerService.class);
    // unbindService throws IllegalArgumentException for a connection that is not bound, so the
    // flag guards the call. stopService runs whether or not the service was bound.
    if (mBounded) {
      unbindService(mConnection);
      mBounded = false;
    }
    stopService(intent);
    FragmentTransaction trans = fm.beginTransaction();
    trans.hide(overlayFragment);
    trans.show(contactsFragment);
    trans.commitAllowingStateLoss();
    contactContainer.setVisibility(View.VISIBLE);
    overlayContainer.setVisibility(View.INVISIBLE);
    // save decides whether the clip is kept. STOP_RECORDING passes true, CANCEL_RECORDING false.
    cameraFragment.stopRecord(save);
    menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
  }

  /**
   * Reverses showRecordTutorial and shows the tutorial again. It leaves the menu touch mode at
   * TOUCHMODE_NONE.
   */
  public void hideRecordTutorial() {
    FragmentTransaction trans = fm.beginTransaction();
    trans.hide(overlayFragment);
    trans.show(contactsFragment);
    trans.show(tutorialFragment);
    trans.commitAllowingStateLoss();
    contactContainer.setVisibility(View.VISIBLE);
    overlayContainer.setVisibility(View.INVISIBLE);
  }

  public void showTutorial() {
    FragmentTransaction trans = fm.beginTransaction();
    trans.show(tutorialFragment);
    trans.commitAllowingStateLoss();
    menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
  }

  /**
   * HomeVideos shows its own fragments, so this transaction only hides the camera. videosFragment
   * must be non-null here.
   */
  public void showVideo() {
    FragmentTransaction trans = fm.beginTransaction();
    videosFragment.showFragments();
    trans.hide(cameraFragment);
    trans.commitAllowingStateLoss();
    menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
  }

  /**
   * Handles a null videosFragment, such as after removeAll, by only showing the camera again.
   */
  public void hideVideos() {
    FragmentTransaction trans = fm.beginTransaction();
    trans.show(cameraFragment);
    if (videosFragment != null) {
      videosFragment.hideFragments();
    }
    trans.commitAllowingStateLoss();
    menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
  }

  /**
   * The type of the payload depends on eid: ContactViewHolder for START_RECORDING and
   * DELAYED_RECORD, a Long friend id for INBOX_SELECTED and SHOW_HISTORY, and a Boolean for
   * SHOW_ADD_GROUP. Any id with no case here does nothing.
   */
  @Override
  public void onEvent(int eid, final Object object) {
    switch (eid) {
    case AppConsts.STOP_RECORDING:
      hideRecord(true);
      break;
    case AppConsts.CANCEL_RECORDING:
      hideRecord(false);
      break;
    case AppConsts.START_RECORDING_TUTORIAL:
      showRecordTutorial();
      break;
    case AppConsts.TUTORIAL_RECORD_FINISHED:
      // Tells the tutorial that a message was sent before the overlay is hidden and the tutorial
      // is shown again.
      tutorialFragment.sentBlab();
      hideRecordTutorial();
      break;
    case AppConsts.TUTORIAL_RECORD_FAILED:
      hideRecordTutorial();
      break;
    case AppConsts.FLIP_CAMERA:
      cameraFragment.flipCamera();
      break;
    case AppConsts.DISABLE_MENU:
      menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
      break;
    case AppConsts.ENABLE_MENU:
      menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
      break;
    case AppConsts.START_RECORDING:
      // A null payload, or one that is not a ContactViewHolder, does nothing.
      if (object != null) {
        if (object instanceof ContactViewHolder) {
          if (contactsFragment != null) {
            contactsFragment.scrollToTop();
          }
          showRecord((ContactViewHolder) object);
        }
      }
      break;
    case AppConsts.POP_ALL_VIDEOS:
    case AppConsts.DELAYED_RECORD:
      if (object != null) {
        if (object instanceof ContactViewHolder) {
          // The recording start is posted so that it runs after this same call has popped and
          // hidden the videos. START_RECORDING then fires 500 ms later with the same contact on
          // the Handler's looper.
          Handler handler = new Handler();
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              onEvent(AppConsts.START_RECORDING, object);
            }
          } , 500L);
        }
      }
      // This runs for both ids whether or not a contact was given, so POP_ALL_VIDEOS on its own
      // only closes the videos and brings the camera back.
      videosFragment.popAllVideos();
      hideVideos();
      break;
    case AppConsts.INBOX_SELECTED:
      BonfireLogger.Log("inbox selected in HOME");
      if (object != null) {
        BonfireLogger.Log("attempting object isn't null " + object.toString());
        if (videosFragment != null) {
          BonfireLogger.Log("attempting here1");
          // A payload that is not a Long throws ClassCastException here and in the else branch.
          videosFragment.setInboxToFriendId((Long) object);
          showVideo();
        } else {
          BonfireLogger.Log("attempting here2");
          showVideoFriendId = (Long) object;
        }
      } else {
        BonfireLogger.Log("attempting object is null");
      }
      break;
    case AppConsts.HIDE_VIDEOS:
      hideVideos();
      break;
    case AppConsts.POP_VIDEO_ANIMATE:
      videosFragment.popVideo(true);
      break;
    case AppConsts.POP_VIDEO:
      videosFragment.popVideo(false);
      break;
    case AppConsts.TOGGLE_MENU:
      menu.toggle();
      break;
    case AppConsts.SHOW_ADD_GROUP:
      if (object != null) {
        // A payload of true marks the tutorial as running. False or null leaves inTutorial
        // unchanged, and a non-Boolean payload throws ClassCastException.
        if ((Boolean) object) {
          inTutorial = true;
        }
      }
      Intent myIntent = new Intent(Home.this, GroupAdd.class);
      startActivity(myIntent);
      break;
    case AppConsts.SHOW_TUTORIAL:
      BonfireLogger.Log("attempting to show tutorial");
      showTutorial();
      break;
    case AppConsts.SHOW_VIDEO_TUTORIAL:
      // Does the same hide and showFragments steps as showVideo and then calls showVideo, which
      // repeats them and also turns off menu swipes.
      FragmentTransaction trans = fm.beginTransaction();
      videosFragment.showFragments();
      trans.hide(cameraFragment);
      trans.commitAllowingStateLoss();
      showVideo();
      break;
    case AppConsts.CLOSE_TUTORIAL:
      // The fragment is removed but the reference is kept. Clearing inTutorial stops onResume from
      // adding it again, and createFragments will not build a new one because the preference is
      // already true.
      if (tutorialFragment != null) {
        trans = fm.beginTransaction();
        trans.remove(tutorialFragment);
        trans.commitAllowingStateLoss();
        inTutorial = false;
      }
      break;
    case AppConsts.SHOW_HISTORY:
      if (object != null) {
        Intent historyIntent = new Intent(this, History.class);
        // A non-Long payload throws ClassCastException here.
        historyIntent.putExtra("friendId", (Long) object);
        // HISTORY_RESULT is what onActivityResult matches to read the recording request.
        startActivityForResult(historyIntent, AppConsts.HISTORY_RESULT);
      }
      break;
    case AppConsts.ERROR_CANCELLED_BLAB:
      // The four error ids each show one string resource in blab_red through BlabErrorManager.
      BlabErrorManager.getInstance().showError(this, getString(R.string.message_cancelled), R.color.blab_red);
      break;
    case AppConsts.ERROR_TOO_SHORT:
      BlabErrorManager.getInstance().showError(this, getString(R.string.too_short), R.color.blab_red);
      break;
    case AppConsts.ERROR_WITH_RECORDING:
      BlabErrorManager.getInstance().showError(this, getString(R.string.error_with_recording), R.color.blab_red);
      break;
    case AppConsts.ERROR_WITH_CAMERA_FETCH:
      BlabErrorManager.getInstance().showError(this, getString(R.string.error_with_camera_fetch), R.color.blab_red);
      break;
    }
  }

  /**
   * Turns launch extras into INBOX_SELECTED. Each extra is removed after it is read, so a later
   * onResume with the same intent does not open the inbox again.
   */
  private void checkIntent() {
    Intent intent = this.getIntent();
    BonfireLogger.Log("Extras: " + intent.getExtras());
    if (intent.hasExtra(AppConsts.EXTRA_SHOW_INBOX)) {
      // -1 is the default when the value cannot be read. For example, an extra of 42 becomes
      // INBOX_SELECTED with 42L, and -1 is ignored.
      Long friend_id = intent.getLongExtra(AppConsts.EXTRA_SHOW_INBOX, -1);
      BonfireLogger.Log("Extras: has intent show extra " + friend_id);
      intent.removeExtra(AppConsts.EXTRA_SHOW_INBOX);
      if (friend_id != null && friend_id != -1) {
        onEvent(AppConsts.INBOX_SELECTED, friend_id);
      }
    }
    if (intent.hasExtra(AppConsts.EXTRA_SHOW_USER_INBOX)) {
      String user_id = intent.getStringExtra(AppConsts.EXTRA_SHOW_USER_INBOX);
      intent.removeExtra(AppConsts.EXTRA_SHOW_USER_INBOX);
      if (user_id != null) {
        // A user id with no matching Friend is ignored.
        Friend friend = new BlabInterface().getFriendByUserId(user_id);
        if (friend != null) {
          onEvent(AppConsts.INBOX_SELECTED, friend.getId());
        }
      }
    }
  }

  /**
   * HISTORY_RESULT is the History result. The service is bound before recording starts; hideRecord
   * unbinds it only while mBounded is set. DELAYED_RECORD delays the start by 500 ms.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
    case AppConsts.HISTORY_RESULT:
      if (resultCode == RESULT_OK) {
        // -1 means the result carried no friend id, and then no service is bound and no recording
        // is scheduled.
        Long friendId = data.getLongExtra(AppConsts.EXTRA_START_RECORDING_FOR_FRIEND_ID, -1);
        if (friendId != -1) {
          Intent intent = new Intent(this, TouchTrackerService.class);
          bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
          FriendDao friendDao = DAO.getInstance().getFriendDao();
          Friend friend = friendDao.load(friendId);
          // The contact is wrapped and sent through DELAYED_RECORD, which also closes any open
          // videos before recording starts.
          onEvent(AppConsts.DELAYED_RECORD, new ContactViewHolder(friend));
        }
      }
      break;
    }
  }

  /**
   * A recording still in progress is discarded through CANCEL_RECORDING, which is
   * hideRecord(false). The flag makes the next onResume show the cancelled message once.
   * hideRecord commits with commitAllowingStateLoss, so it may run after state is saved.
   */
  @Override
  public void onPause() {
    super.onPause();
    if (videosFragment != null) {
      // HomeVideos is never added through fm here, so its pause and resume calls are forwarded by
      // hand.
      videosFragment.onPause();
    }
    if (cameraFragment != null) {
      if (cameraFragment.isRecording()) {
        showBlabCanceled = true;
        onEvent(AppConsts.CANCEL_RECORDING);
      }
    }
  }

  @Override
  public void onEvent(int eid) {
    this.onEvent(eid, null);
  }

  /**
   * Every touch reaches the overlay and contacts fragments, even hidden ones, before normal
   * dispatch, and the result of normal dispatch is returned. Both fragments must be set, which
   * holds from onCreate until removeAll.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    overlayFragment.parentDispatchTouchEvent(ev);
    contactsFragment.parentDispatchTouchEvent(ev);
    return super.dispatchTouchEvent(ev);
  }

  /**
   * Runs from both onCreate and onResume. findFragmentByTag only sees fragments already given to
   * fm, so the call in the first onResume builds fresh camera, overlay and contacts instances that
   * replace those built in onCreate. After they are added, later calls find the added ones.
   * videosFragment is kept once it is built.
   */
  public void createFragments() {
    cameraFragment = (HomeCameraFragment_) fm.findFragmentByTag("camera");
    if (cameraFragment == null) {
      cameraFragment = new HomeCameraFragment_();
    }
    overlayFragment = (HomeCameraOverlay_) fm.findFragmentByTag("overlay");
    if (overlayFragment == null) {
      overlayFragment = new HomeCameraOverlay_();
    }
    contactsFragment = (HomeContacts_) fm.findFragmentByTag("contacts");
    if (contactsFragment == null) {
      contactsFragment = new HomeContacts_();
    }
    if (videosFragment == null) {
      videosFragment = new HomeVideos(this);
    }
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    // Runs at most once per install because the preference is written true inside the block. Later
    // calls, including the one in the same activity's onResume, skip it and keep the existing
    // tutorialFragment. Consts.SKIP_TUTORIAL also skips it.
    if (!sp.getBoolean("hide_group_tutorial", false) && !Consts.SKIP_TUTORIAL) {

      tutorialFragment = (HomeTutorial) fm.findFragmentByTag("tutorial");
      if (tutorialFragment == null) {
        tutorialFragment = new HomeTutorial();
      }
      tutorialFragment.setScene(this);
      // show_groups is false only when the launch intent has EXTRA_SHOW_TUTORIAL set to true.
      tutorialFragment.show_groups = !getIntent().getBooleanExtra(AppConsts.EXTRA_SHOW_TUTORIAL, false);
      SharedPreferences.Editor edit = sp.edit();
      edit.putBoolean("hide_group_tutorial", true);
      edit.commit();
      // menu is null if this runs before createMenu. onCreate calls createMenu first, so the
      // tutorial can turn menu swiping off.
      if (menu != null) {
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
      }
      inTutorial = true;
    }
    videosFragment.createFragments();
    // Fragments found by tag get the scene as well as new ones, so each callback goes to this
    // activity.
    cameraFragment.setScene(this);
    overlayFragment.setScene(this);
    contactsFragment.setScene(this);
    videosFragment.setActivity(this);
  }

  /**
   * Builds a right-side menu that covers the screen width minus 200 px. For example, a 1080 px
   * wide screen gives an 880 px menu.
   */
  public void createMenu() {
    menu = new SlidingMenu(this);
    menu.setMode(SlidingMenu.RIGHT);
    menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
      @Override
      public void onOpen() {
        BlabTracker.getInstance().track("View", "Home", "Menu");
      }
    });
    menu.setBehindWidth(BlabUtil.getScreenWidth(this) - 200);
    menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
    menu.setMenu(R.layout.menu);
    menuItems = (ListView) menu.findViewById(R.id.menuitems);
    View closeMenu = menu.findViewById(R.id.close_menu);
    closeMenu.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (menu.isMenuShowing()) {
          menu.toggle();
        }
      }
    });
    menuAdapter = new MenuAdapter(this);
    menuItems.setAdapter(menuAdapter);
    menuItems.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      // Only row 5 has a long-press action, a database export. The method returns false, so the
      // long press is not marked as consumed.
      @Override
      public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
        switch (position) {
        case 5:
          BlabUtil.exportDB(getApplicationContext());
          break;
        }
        return false;
      }
    });
    menuItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> list, View v, int position, long id) {
        switch (position) {
        case 0:
          Intent myIntent = new Intent(Home.this, Profile.class);
          Home.this.startActivity(myIntent);
          Home.this.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.none);
          menu.toggle();
          BlabTracker.getInstance().track("Menu", "Click", "Profile");
          break;
        case 1:
          myIntent = new Intent(Home.this, AllContacts.class);
          Home.this.startActivity(myIntent);
          menu.toggle();
          BlabTracker.getInstance().track("Menu", "Click", "Contacts");
          break;
        case 2:
          onEvent(AppConsts.SHOW_ADD_GROUP);
          if (menu.isMenuShowing()) {
            menu.toggle();
          }
          BlabTracker.getInstance().track("Menu", "Click", "Add Group");
          break;
        case 3:
          myIntent = new Intent(Home.this, HomeInvite.class);
          Home.this.startActivity(myIntent);
          Home.this.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.none);
          menu.toggle();
          BlabTracker.getInstance().track("Menu", "Click", "Invite");
          break;
        case 4:
          myIntent = new Intent(Home.this, MenuFaq.class);
          Home.this.startActivity(myIntent);
          Home.this.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.none);
          menu.toggle();
          BlabTracker.getInstance().track("Menu", "Click", "Faq");
          break;
        case 5:
          BlabUtil.openFeedbackEmail(Home.this);
          menu.toggle();
          BlabTracker.getInstance().track("Menu", "Click", "Feedback");
          break;
        case 6:
          {
            menu.toggle();
            // Five equally weighted star views are placed in one horizontal row inside the rating
            // dialog.
            final ImageView[] stars = new ImageView[5];
            LinearLayout layout = new LinearLayout(Home.this);
            layout.setPadding(5, 5, 5, 5);
            layout.setGravity(Gravity.CENTER);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setWeightSum(5);
            for (int i = 0; i < 5; i++) {
              stars[i] = new ImageView(Home.this);
              stars[i].setImageDrawable(getResources().getDrawable(R.drawable.star));
              stars[i].setPadding(10, 10, 10, 10);
              LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                  ViewGroup.LayoutParams.MATCH_PARENT);
              params.weight = 1;
              params.gravity = Gravity.CENTER;
              layout.addView(stars[i], params);
            }
            // The dialog is built on BonfireConsts.getActivity(), not on Home.this.
            final AlertDialog alert = new AlertDialog.Builder(BonfireConsts.getActivity()).setView(layout)
                .setTitle(R.string.menu_rate).create();
            alert.show();
            // One to three stars ask for feedback, four and five point to the store.
            for (int i = 0; i < 3; i++) {
              stars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  for (int i = 0; i < 5; i++) {
                    if (v == stars[i]) {
                      // The tracked value is the zero-based index, so tapping the third star logs
                      // 2.
                      BlabTracker.getInstance().track("Rating", "Select", "Star", i);
                    }
                  }
                  showFeedbackAlert();
                  // hide() only hides the dialog and does not dismiss it.
                  alert.hide();

                }
              });
            }
            for (int i = 3; i < 5; i++) {
              stars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  for (int i = 0; i < 5; i++) {
                    if (v == stars[i]) {
                      BlabTracker.getInstance().track("Rating", "Select", "Star", i);
                    }
                  }
                  showRatingAlert();
                  alert.hide();
                }
              });
            }
            BlabTracker.getInstance().track("Menu", "Click", "Rate The App");
          }
          break;
        }
      }
    });
  };

  /**
   * Yes opens the feedback email and No just closes the dialog, and both choices are tracked.
   */
  private void showFeedbackAlert() {
    TextView textView = new TextView(this);
    textView.setText(getResources().getString(R.string.tell_us_why));
    textView.setTextSize(18);
    textView.setPadding(30, 30, 30, 30);
    AlertDialog alert = new AlertDialog.Builder(BonfireConsts.getActivity()).setView(textView)
        .setTitle(R.string.menu_feedback).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            BlabTracker.getInstance().track("Rating", "Give Feedback", "Yes");
            BlabUtil.openFeedbackEmail(Home.this);
            dialog.dismiss();
          }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            BlabTracker.getInstance().track("Rating", "Give Feedback", "No");
            dialog.dismiss();
          }
        }).create();
    alert.show();
  }

  /**
   * Has only a Yes button, which opens the store page for com.mi.blab through a market URI. The
   * dialog has no No button.
   */
  private void showRatingAlert() {
    TextView textView = new TextView(this);
    textView.setText(getResources().getString(R.string.rate_us_in_appstore));
    textView.setTextSize(18);
    textView.setPadding(30, 30, 30, 30);
    AlertDialog alert = new AlertDialog.Builder(BonfireConsts.getActivity()).setView(textView)
        .setTitle(R.string.menu_rate).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            BlabTracker.getInstance().track("Rating", "Go To App Store", "");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.mi.blab"));
            startActivity(intent);
            dialog.dismiss();
          }
        }).create();
    alert.show();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The order matters. The layout is set before inject so the containers exist, fm is set before
    // any transaction, and the menu is built before createFragments so the tutorial can turn off
    // menu swiping.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_home);
    ButterKnife.inject(this);
    fm = this.getFragmentManager();
    createMenu();
    createFragments();
    if (showVideoFriendId != null) {
      BonfireLogger.Log("showVideoFriendId is set");
      onEvent(AppConsts.INBOX_SELECTED, showVideoFriendId);
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    BonfireLogger.Log("Home New Intent: " + intent.getExtras());
    super.onNewIntent(intent);
    BonfireLogger.Log("Home Extras: " + intent.getExtras());
    // Replaces the stored intent so the checkIntent call in the following onResume reads the new
    // extras.
    setIntent(intent);
  }

  @Override
  public void onResume() {
    // All fragments that are not yet added go into one transaction and are committed together.
    // checkIntent runs after the commit, and the refresh event is posted last.
    super.onResume();
    BlabUtil.checkForCrashes(this);
    BonfireLogger.Log("Home on Resume");
    if (videosFragment != null) {
      videosFragment.onResume();
    }
    FragmentTransaction trans = fm.beginTransaction();
    createFragments();
    // createFragments has just assigned cameraFragment, overlayFragment and contactsFragment, so
    // they are non-null here.
    BonfireLogger.Log("is added camera: " + String.valueOf(cameraFragment.isAdded()));
    if (cameraFragment != null) {
      if (!cameraFragment.isAdded()) {
        BonfireLogger.Log("attempting to add camera");
        trans.add(R.id.camera, cameraFragment, "camera");
      }
    }
    if (overlayFragment != null) {
      if (!overlayFragment.isAdded()) {
        BonfireLogger.Log("attempting to add overlay");
        trans.add(R.id.camera_overlay, overlayFragment, "overlay");
        // The overlay is added hidden, and showRecord or showRecordTutorial reveals it.
        trans.hide(overlayFragment);
      }
    }
    if (videosFragment != null) {
      // When HomeVideos is not enabled, its fragments are hidden on each resume.
      if (!videosFragment.enabled) {
        videosFragment.hideFragments();
      }
    }
    if (contactsFragment != null) {
      if (!contactsFragment.isAdded()) {
        trans.add(R.id.contacts, contactsFragment, "contacts");
      }
    }
    // The tutorial is attached only while inTutorial is set; CLOSE_TUTORIAL clears it after
    // removing the fragment.
    if (inTutorial) {
      if (tutorialFragment != null) {
        if (!tutorialFragment.isAdded()) {
          trans.add(R.id.tutorial, tutorialFragment, "tutorial");
        }
      }
      if (tutorialFragment != null) {
        tutorialFragment.setScene(this);
      }
    }
    cameraFragment.setScene(this);
    overlayFragment.setScene(this);
    contactsFragment.setScene(this);
    videosFragment.setActivity(this);
    // This is a plain commit, unlike the commitAllowingStateLoss used elsewhere in this class.
    trans.commit();
    // The flag is cleared after the message is shown, so the next resume shows nothing.
    if (showBlabCanceled) {
      onEvent(AppConsts.ERROR_CANCELLED_BLAB);
      showBlabCanceled = false;
    }
    BonfireLogger.Log("timetest 6");
    checkIntent();
    BlabBus.getInstance().post(new BlabLifecycleEvent(AppConsts.ON_RESUME_REFRESH));
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
  }

  @Override
  public void onStart() {
    super.onStart();

  }

  @Override
  public void onBackPressed() {
    if (videosFragment != null) {
      if (!videosFragment.onBackPressed()) {
        finish();
      }
    } else {
      finish();
    }
  }

  /**
   * Removes the three fragments and has HomeVideos remove its own in one transaction. Any
   * exception is logged and swallowed, and all four fields are nulled either way. A later
   * createFragments, such as the one in onResume, builds them again.
   */
  public void removeAll() {
    BonfireLogger.Log("inside of remove all");
    try {
      FragmentTransaction trans = fm.beginTransaction();
      trans.remove(cameraFragment);
      trans.remove(overlayFragment);
      trans.remove(contactsFragment);
      videosFragment.removeFragments();
      trans.commitAllowingStateLoss();
    } catch (Exception e) {
      BonfireLogger.Log(e);
    }
    cameraFragment = null;
    overlayFragment = null;
    contactsFragment = null;
    videosFragment = null;
    BonfireLogger.Log("done with remove all");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
