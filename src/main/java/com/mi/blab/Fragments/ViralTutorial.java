/*
 * Runs the viral onboarding as an activity hosting camera, recording overlay, ViralContacts and
 * success fragments, plus an on-demand video player, each in its own container. Every fragment
 * reports through the Scene callback onEvent, which switches what is shown. DELAYED_RECORD becomes
 * START_RECORDING after 500 ms and brings up the overlay, STOP_RECORDING or CANCEL_RECORDING
 * restores the contact screen, and STOP_RECORD_FINISHED finishes or shows success. The boolean
 * intent extra "top" chooses the top-contacts mode over replying to the first post from
 * getAllPosts. TouchTrackerService is started and bound by showVideo and by a Friend delayed
 * record, and stopped in hideRecord.
 */
package com.mi.blab.Fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.mi.blab.AppConsts;
import com.mi.blab.BaseActivity;
import com.mi.blab.BlabBus;
import com.mi.blab.BlabErrorManager;
import com.mi.blab.BlabTracker;
import com.mi.blab.BlabUtil;
import com.mi.blab.Events.BlabLifecycleEvent;
import com.mi.blab.Holders.ContactViewHolder;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.Scene;
import com.mi.blab.Services.TouchTrackerService;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.Post;
import com.solnelix.bonfire.BonfireLogger;

import java.util.List;

public class ViralTutorial extends BaseActivity implements Scene {
    private Long showVideoFriendId = null;
    /**
     * Set in onPause and cleared in onResume right after the message is shown, so each cancelled
     * recording shows it once.
     */
    private boolean showBlabCanceled = false;
    /**
     * Recomputed from the intent on every onResume; it only picks the tracking label when
     * recording starts.
     */
    private boolean isTop;
    /**
     * Container for the video player; showVideo adds SingleVideo under this view's id.
     */
    private View realVideo;
    /**
     * First post from getAllPosts; SHOW_VIDEO_TUTORIAL plays it, and CLOSE_TUTORIAL removes it in
     * non-top mode.
     */
    private Post post;
    @InjectView(R.id.camera)
    FrameLayout cameraContainer;
    @InjectView(R.id.camera_overlay)
    FrameLayout overlayContainer;
    @InjectView(R.id.contacts)
    FrameLayout contactContainer;
    @InjectView(R.id.success)
    FrameLayout successContainer;
    private HomeCameraFragment_ cameraFragment;
    private HomeCameraOverlay_ overlayFragment;
    private ViralContacts contactsFragment;
    private ViralSuccess successFragment;
    private SingleVideo videosFragment;

    /**
     * Assigned only when onCreate finds at least one post; every transaction below goes through
     * it.
     */
    private FragmentManager fm;

    /**
     * Starts recording for the contact and swaps the overlay in for the contacts screen. Both the
     * fragments and their containers change visibility, and INVISIBLE keeps the contacts
     * container's layout space. commitAllowingStateLoss lets the swap run from the delayed handler
     * callback even after state has been saved.
     */
    public void showRecord(ContactViewHolder contact) {
        cameraFragment.startRecord(contact);
        overlayFragment.setup(contact);
        overlayFragment.setTutorial(true);
        FragmentTransaction trans = fm.beginTransaction();
        trans.show(overlayFragment);
        trans.hide(contactsFragment);
        trans.commitAllowingStateLoss();
        contactContainer.setVisibility(View.INVISIBLE);
        overlayContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The same swap as showRecord, but it only sets up the overlay's tutorial view and does not
     * start the camera.
     */
    public void showRecordTutorial() {
        overlayFragment.setupTutorial();
        FragmentTransaction trans = fm.beginTransaction();
        trans.show(overlayFragment);
        trans.hide(contactsFragment);
        trans.commitAllowingStateLoss();
        contactContainer.setVisibility(View.INVISIBLE);
        overlayContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Creates the success fragment once, adds it under the tag "success" only if it is not yet
     * added, and shows it if hidden, all in one transaction.
     */
    public void showSuccess() {
        FragmentTransaction trans = fm.beginTransaction();
        if (successFragment == null) {
            successFragment = new ViralSuccess();
            successFragment.setScene(this);
        }

        if (!successFragment.isAdded()) {
            trans.add(successContainer.getId(), successFragment, "success");
        }

        if (successFragment.isHidden()) {
            BonfireLogger.Log("showing real video");
            trans.show(successFragment);
        }

        trans.commitAllowingStateLoss();
    }

    /**
     * Undoes showRecord. The touch tracker service is unbound if bound and then stopped, the
     * contacts screen comes back in hold mode, and the camera stops. save is true for
     * STOP_RECORDING and false for CANCEL_RECORDING. The second stopRecord argument is false in
     * top mode and true otherwise.
     */
    public void hideRecord(boolean save) {

        Intent intent = new Intent(this, TouchTrackerService.class);
        if (mBounded) {
            unbindService(mConnection);
            mBounded = false;
        }
        stopService(intent);
        FragmentTransaction trans = fm.beginTransaction();
        trans.hide(overlayFragment);
        trans.show(contactsFragment);
        trans.commitAllowingStateLoss();
        contactsFragment.switchToHold();
        contactContainer.setVisibility(View.VISIBLE);
        overlayContainer.setVisibility(View.INVISIBLE);

        if(getIntent().getBooleanExtra("top", false)) {
            cameraFragment.stopRecord(save, false);
        }
        else {
            cameraFragment.stopRecord(save, true);
        }

    }

    /**
     * Removes rather than hides the video fragment and drops the reference, so the next showVideo
     * builds a new SingleVideo. With no video fragment, it only shows the camera.
     */
    public void hideVideos() {
        FragmentTransaction trans = fm.beginTransaction();
        if (videosFragment != null) {
            trans.remove(videosFragment);
        }
        trans.show(cameraFragment);
        videosFragment = null;
        trans.commitAllowingStateLoss();
    }



    /**
     * Calling startService before bindService keeps the service running after unbinding, until
     * hideRecord calls stopService.
     */
    private void bindService() {

        Intent intent = new Intent(this, TouchTrackerService.class);

        startService(intent);
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    /**
     * Reuses the existing video fragment, or creates one with hidden controls. Every call binds
     * the service and sets the post before the fragment is added to the realVideo container on
     * first use. The camera is hidden in the same transaction.
     */
    private void showVideo(Post post) {

        FragmentTransaction trans = fm.beginTransaction();
        if (videosFragment == null) {
            videosFragment = new SingleVideo();
            videosFragment.hideControls();
            videosFragment.setScene(this);
        }
        bindService();
        videosFragment.setPost(post, true, this);
        if (!videosFragment.isAdded()) {
            BonfireLogger.Log("adding real video");
            trans.add(realVideo.getId(), videosFragment, "video");
        }

        if (videosFragment.isHidden()) {
            BonfireLogger.Log("showing real video");
            trans.show(videosFragment);
        }

        trans.hide(cameraFragment);
        trans.commitAllowingStateLoss();
    }

    @Override
    public void onEvent(int eid, final Object object) {
        switch (eid) {
            case AppConsts.STOP_RECORDING:
                hideRecord(true);
                break;
            case AppConsts.CANCEL_RECORDING:
                hideRecord(false);
                break;
            case AppConsts.START_RECORDING:
                if(object != null && object instanceof ContactViewHolder) {
                    // isTop only changes the tracking label; both modes go on to showRecord.
                    if(isTop) {
                        BlabTracker.getInstance().trackOnce("TopX", "skip", "");
                    }
                    else {
                        BlabTracker.getInstance().trackOnce("ViralJoin", "start record", "");
                    }
                    showRecord((ContactViewHolder) object);
                }
                break;
            // A ContactViewHolder is re-dispatched as START_RECORDING after 500 ms, so
            // hideVideos below has already run by then. A Friend is wrapped and re-dispatched as
            // DELAYED_RECORD, which then takes the holder path.
            case AppConsts.POP_ALL_VIDEOS:
            case AppConsts.DELAYED_RECORD:
                if (object != null) {
                    if (object instanceof ContactViewHolder) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onEvent(AppConsts.START_RECORDING, object);
                            }
                        }, 500);

                    } else if (object instanceof Friend) {
                        bindService();
                        onEvent(AppConsts.DELAYED_RECORD, new ContactViewHolder((Friend) object));
                    }
                }
                // Runs for every POP_ALL_VIDEOS and DELAYED_RECORD, even with a null object. For a
                // Friend it runs twice, once inside the nested call.
                hideVideos();
                break;
            case AppConsts.FLIP_CAMERA:
                cameraFragment.flipCamera();
                break;
            case AppConsts.START_RECORDING_TUTORIAL:
                showRecordTutorial();
                break;

            case AppConsts.SHOW_VIDEO_TUTORIAL:
                // Hides the camera in its own transaction; showVideo hides it again in the next
                // one.
                FragmentTransaction trans = fm.beginTransaction();
                trans.hide(cameraFragment);
                trans.commitAllowingStateLoss();
                showVideo(post);
                break;
            case AppConsts.CLOSE_TUTORIAL:
                // Only non-top mode removes the stored post and returns RESULT_OK; top mode
                // finishes without setting a result.
                if(!getIntent().getBooleanExtra("top", false)) {
                    post.remove();
                    setResult(RESULT_OK);
                    BlabTracker.getInstance().trackOnce("ViralJoin", "finish", "");
                }
                finish();
                break;
            case AppConsts.HIDE_VIDEOS:
                hideVideos();
                break;
            case AppConsts.SHOW_VIDEO:
                BonfireLogger.Log("inbox selected in HOME");
                // A null object is only logged, and the screen stays as it is.
                if (object != null) {
                    showVideo((Post)object);
                } else {
                    BonfireLogger.Log("attempting object is null");
                }
                break;
            // Each error case shows a string resource in red through the error manager and changes
            // no state here.
            case AppConsts.ERROR_CANCELLED_BLAB:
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
            case AppConsts.STOP_RECORD_FINISHED:
                // Top mode ends here. Non-top mode shows the success screen, whose tap raises
                // CLOSE_TUTORIAL.
                if(getIntent().getBooleanExtra("top", false)) {
                    BlabTracker.getInstance().trackOnce("TopX", "reply", "");
                    finish();
                }
                else {
                    BlabTracker.getInstance().trackOnce("ViralJoin", "reply", "");
                    showSuccess();
                }
                break;
        }

    }

    /**
     * POP_ALL_VIDEOS with no object only hides the video. An active recording is stopped unsaved
     * (CANCEL_RECORDING), and the flag makes onResume show the cancelled message.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videosFragment != null) {
            onEvent(AppConsts.POP_ALL_VIDEOS);
        }

        BonfireLogger.Log("calling onpause is isbound = " + mBounded);

        unbindService();

        if (cameraFragment != null && cameraFragment.isRecording()) {
            showBlabCanceled = true;
            onEvent(AppConsts.CANCEL_RECORDING);
        }

    }

    public void setPost(Post post) {
        this.post = post;
    }

    @Override
    public void onEvent(int eid) {
        onEvent(eid, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        overlayFragment.parentDispatchTouchEvent(event);
        contactsFragment.parentDispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Looks up each fragment by the tag it was added with, so fragments that the FragmentManager
     * restored are reused, and creates only those that are missing. Each call sets the scene
     * again, which points restored fragments at this activity instance. onCreate and onResume both
     * call it.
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

        contactsFragment = (ViralContacts) fm.findFragmentByTag("contacts");
        if (contactsFragment == null) {
            contactsFragment = new ViralContacts();
        }

        cameraFragment.setScene(ViralTutorial.this);
        overlayFragment.setScene(ViralTutorial.this);
        contactsFragment.setScene(ViralTutorial.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_viral_tutorial);
        // Injection must follow setContentView so that the four container views exist.
        ButterKnife.inject(this);
        realVideo = findViewById(R.id.video);

        BlabInterface blab = new BlabInterface();
        List<Post> posts = blab.getAllPosts();
        if(posts != null && posts.size() > 0) {
            post = posts.get(0);
            fm = getFragmentManager();
            createFragments();
        }
        else {
            setResult(RESULT_OK);
            finish();
        }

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
        // Replacing the intent makes later reads of the "top" extra, in onResume, hideRecord,
        // CLOSE_TUTORIAL and STOP_RECORD_FINISHED, follow the new intent.
        setIntent(intent);

    }

    @Override
    public void onResume() {
        super.onResume();
        BlabUtil.checkForCrashes(this);
        BonfireLogger.Log("Home on Resume");
        // The video fragment's onResume is called directly. The service is bound again only while
        // the video is visible, since onPause called unbindService.
        if (videosFragment != null) {
            videosFragment.onResume();
            if (videosFragment.isVisible()) {
                bindService();
            }
        }

        if(getIntent().getBooleanExtra("top", false)) {
            isTop = true;
            BlabTracker.getInstance().trackOnce("View", "Onboard", "TopXSend");
        }
        else {
            isTop = false;
            BlabTracker.getInstance().trackOnce("View", "Onboard", "ViralJoin");
        }

        // Fragments not yet added are added to their containers. The overlay is added hidden until
        // showRecord or showRecordTutorial shows it. Unlike the other transactions, this commit
        // does not allow state loss.
        FragmentTransaction trans = fm.beginTransaction();
        createFragments();

        BonfireLogger.Log("is added camera: " + cameraFragment.isAdded());
        if (cameraFragment != null && !cameraFragment.isAdded()) {
            BonfireLogger.Log("attempting to add camera");
            trans.add(R.id.camera, cameraFragment, "camera");
        }

        if (overlayFragment != null && !overlayFragment.isAdded()) {
            BonfireLogger.Log("attempting to add overlay");
            trans.add(R.id.camera_overlay, overlayFragment, "overlay");
            trans.hide(overlayFragment);
        }

        if (contactsFragment != null && !contactsFragment.isAdded()) {
            trans.add(R.id.contacts, contactsFragment, "contacts");
        }

        cameraFragment.setScene(this);
        overlayFragment.setScene(this);
        contactsFragment.setScene(this);


        trans.commit();
        if (showBlabCanceled) {
            onEvent(AppConsts.ERROR_CANCELLED_BLAB);
            showBlabCanceled = false;
        }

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
        // The video fragment gets the back press first; when its onBackPressed returns true, the
        // activity does not go back.
        if (videosFragment != null) {
            if (videosFragment.onBackPressed()) {
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
