/*
 * Records video clips from a camera preview for a chosen friend or contact and hands each finished
 * file to an upload task. startRecord stores the target holder and a timestamped file path, then
 * starts CameraWidget. stopRecord rejects clips under a second, saves a pending Post placeholder
 * and stops the camera on a background thread. CameraWidget reports back through OnRecordListener:
 * onStopRecord reads video_path, currentContact and shouldSave to choose an upload target, and the
 * error callbacks send events to scene. The widget is obtained in onResume and dropped in onPause,
 * and startRecord obtains one again if it is missing.
 */
package com.mi.blab.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.exercise.AndroidVideoCapture.CameraWidget;
import com.exercise.AndroidVideoCapture.OnRecordListener;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EFragment;
import com.mi.blab.AppConsts;
import com.mi.blab.BlabErrorManager;
import com.mi.blab.BlabTracker;
import com.mi.blab.Consts;
import com.mi.blab.Holders.ContactViewHolder;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.Tasks.UploadVideoTask;
import com.mi.blab.dao.BlabDao;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Device;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.Post;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;
import com.solnelix.bonfire.BonfireUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@EFragment
public class HomeCameraFragment extends BaseFragment implements OnRecordListener {

    /**
     * TextureView from the inflated layout, handed to CameraWidget both when the widget is
     * obtained and on every onResume.
     */
    private TextureView mPreview;
    /**
     * Null after onPause until onResume or startRecord obtains it again. isRecording treats null
     * as not recording, while isFront, flipCamera and takePicture expect it to be set.
     */
    private CameraWidget cameraWidget;
    /**
     * Set lazily by initVideoDirectory on the first getVideoDirectory call.
     */
    private File videoDirectory;
    private ContactViewHolder currentContact = null; // the current contact to record to 
    private String video_path = null; // The current video path being recorded
    private boolean first_time = false; // First time onResume
    private long recordStartTime; // When the recording started
    /**
     * Written on the worker thread in _backgroundStopRecording just before stopRecording, then
     * read by onStopRecord or onStopRecordError, which both reset it to false, so each stop
     * decides saving once.
     */
    private boolean shouldSave;
    /**
     * Passed to CameraWidget.getInstance only from onResume; startRecord uses the overload without
     * it.
     */
    public boolean isForVideo = true;

    public HomeCameraFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_camera, container, false);
        mPreview = (TextureView) view.findViewById(R.id.preview);

        // File.mkdir creates only the last level, so the folder appears only if the Blabs parent
        // already exists.
        String filePath = BonfireUtil.getCacheDirectory() + "/Blabs/vids/";
        File directory = new File(filePath);
        if(!BonfireUtil.checkIfDirectoryExists(filePath)) {
            directory.mkdir();
        }
        // Cleared on each view creation; onPrepared and onStartRecord act only while it is true.
        first_time = false;

        return view;
    }

    @Background
    public void createDevice() {
        BlabInterface blabInterface = new BlabInterface();
        Device device = blabInterface.getDevice();
        if(device ==null || device.getDevice_debug() ==null || device.getDevice_debug().equals("")) {
            blabInterface.createDevice();
        }
    }

    public void onResume() {
        super.onResume();
        // onPause nulls the widget, so each resume after a pause calls getInstance again.
        if(cameraWidget == null) {
            cameraWidget = CameraWidget.getInstance(BonfireConsts.getContext(), mPreview, this, isForVideo);
        }

        // The preview is reattached on every resume, including right after getInstance.
        cameraWidget.onResume(mPreview);
        createDevice();

    }

    /**
     * Mutes or unmutes the music and system streams. The other four streams are silenced by
     * setting volume 0, and on unmute they are set to their maximum rather than their earlier
     * level; flags 0 request no volume UI.
     */
    private void setMuteAll(boolean enable) {
        AudioManager mgr = (AudioManager) BonfireConsts.getActivity().getSystemService(Context.AUDIO_SERVICE);
        int[] streams = {
                AudioManager.STREAM_MUSIC,
                AudioManager.STREAM_SYSTEM
        };

        for (int stream : streams) {
            mgr.setStreamMute(stream, enable);
        }

        if (enable) {
            int[] muteStreams = {
                    AudioManager.STREAM_ALARM,
                    AudioManager.STREAM_DTMF,
                    AudioManager.STREAM_RING,
                    AudioManager.STREAM_VOICE_CALL,
            };
            for (int i : muteStreams) {
                mgr.setStreamVolume(i, 0 , 0);
            }
        } else {
            int[] muteStreams = {
                    AudioManager.STREAM_ALARM,
                    AudioManager.STREAM_DTMF,
                    AudioManager.STREAM_RING,
                    AudioManager.STREAM_VOICE_CALL,
            };
            for (int i : muteStreams) {
                mgr.setStreamVolume(i, mgr.getStreamMaxVolume(i), 0);
            }

        }
    }

    @Override
    public void onPrepared() {
        // While first_time is set, starts a throwaway recording to temp.mp4 in the cache
        // directory, which onStartRecord stops without saving; failures are only logged.
        if(this.first_time) {
            try {
                cameraWidget.startRecording(BonfireUtil.getCacheDirectory() + "/temp.mp4");
            } catch (Exception e) {
                BonfireLogger.Log(e);
            }
        }
    }

    @Override
    public void onPause() {
        // Cleared so that the first-run path in onPrepared and onStartRecord stays off after a
        // pause.
        this.first_time = false;
        cameraWidget.onPause();
        // Dropping the reference makes isRecording return false and makes onResume obtain the
        // widget again.
        cameraWidget = null;
        super.onPause();
    }

    /**
     * Get current video directory.
     *
     * @return Video saving directory.
     */
    protected File getVideoDirectory() {
        if(videoDirectory == null) {
            initVideoDirectory();
        }
        return videoDirectory;
    }

    /**
     * Initialize default video directory.
     */
    private void initVideoDirectory() {
        // Only builds the File; getVideoPath creates the folders.
        videoDirectory = new File(BonfireConsts.getContext().getCacheDir() + "/Blabs/vids");
    }

    /**
     * Get the file name of next video.
     *
     * @return "Video_" + current timestamp + ".mp4"
     */
    protected String getVideoFilename() {
        // Locale.US keeps the digits ASCII on any device locale. Names have one-second resolution,
        // so two recordings started in the same second get the same file name.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return "Video_" + timestamp + ".mp4";
    }

    /**
     * Get the full path of next video inside the video directory.
     *
     * @return File of next video.
     */
    public File getVideoPath() {

        File videoDirectory = getVideoDirectory();

        // Make sure videoDirectory exists.
        videoDirectory.mkdirs();

        return new File(videoDirectory, getVideoFilename());
    }

    @Background
    public void startRecord(ContactViewHolder holder) {
        // This is the start time for stopRecord's one-second minimum. It is taken on the worker
        // thread before the camera starts, so camera startup counts toward that second.
        recordStartTime = System.currentTimeMillis();
        this.currentContact = holder;
        // Kept so that onStopRecord uploads this file; the current_output argument it receives is
        // not used.
        this.video_path = getVideoPath().getAbsolutePath();

        // Obtains a widget again if onPause dropped it; this overload leaves out isForVideo.
        if (cameraWidget == null) {
            cameraWidget = CameraWidget.getInstance(BonfireConsts.getContext(), mPreview, this);
        }

        if (cameraWidget != null) {
            cameraWidget.startRecording(this.video_path);
        }
    }

    @Override
    public void onStartRecordError() {
        // CANCEL_RECORDING then ERROR_WITH_RECORDING are sent only when a scene is attached; the
        // tracking event is sent either way.
        if (this.scene != null) {
            this.scene.onEvent(AppConsts.CANCEL_RECORDING);
            this.scene.onEvent(AppConsts.ERROR_WITH_RECORDING);
        }
        BlabTracker.getInstance().track("VideoRecorder", "recording", "errorOnStart");
    }

    @Override
    public void onStopRecordError() {
        // Only a stop that was meant to save is reported. removePendingPost is then called with
        // the friend id that createTemporaryPost used for the placeholder.
        if (shouldSave) {
            BlabTracker.getInstance().track("VideoRecorder", "recording", "errorOnStop");
            this.scene.onEvent(AppConsts.ERROR_WITH_RECORDING);
            if (this.currentContact != null) {
                if (this.currentContact.friend != null) {
                    BlabInterface blab = new BlabInterface();
                    blab.removePendingPost(this.currentContact.friend.getId());
                }
            }
        }
        // Reset on every error so the next stop starts from not saving.
        shouldSave = false;
    }


    private boolean createTemporaryPost() {
        return createTemporaryPost(false);
    }

    /**
     * Saves a pending-status Post for currentContact so the recipient shows a pending item before
     * upload. A holder with only a contact gets a Friend built from it, stored back into the
     * holder, which onStopRecord then reads. Returns false with no holder or with neither friend
     * nor contact.
     */
    private boolean createTemporaryPost(boolean createShareToken) {
        boolean success = false;
        if(this.currentContact !=null) {
            Contact contact = this.currentContact.contact;
            Friend friend = this.currentContact.friend;
            Post pendingPost = new Post();

            /* If friend already exists, use it */
            if(friend != null) {
                pendingPost.setFriend_id(friend.getId());
            }
            /* If friend doesn't exist, create it from the contact */
            else if(contact != null) {
                friend = Friend.getFriendFromContact(contact, true);
                pendingPost.setFriend_id(friend.getId());
                this.currentContact.friend = friend;
            }
            if(friend != null) {
                if(contact != null) {
                    pendingPost.setContact_id(contact.getLookup_id());
                }
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BonfireConsts.getContext());
                // The counter in default SharedPreferences gives distinct ids: friend 42 with
                // count 3 yields pendingPost42-3 and stores 4.
                int pending_number = sp.getInt("pending_count", 0);

                pendingPost.setTarget("0");
                if (createShareToken) {
                    // Falls back to an empty string when no token is stored.
                    String share_token = sp.getString("share_token", "");
                    pendingPost.setShare_token(share_token);
                }
                pendingPost.setId("pendingPost" + friend.getId() + "-" + pending_number);
                // Seconds, not milliseconds.
                pendingPost.setCreated_ts(System.currentTimeMillis() / 1000);
                pendingPost.set_indicator_status(4);
                pendingPost.set_status(BlabDao.STATUS_PENDING);
                pendingPost.setRecipient_friend_id(friend.getId());
                pendingPost.setViewed_by_me_dttm("CREATED");
                if ( friend.getUser_id() != null) {
                    pendingPost.setRecipient_user_id(friend.getUser_id());
                }

                /* Update pending count */
                sp.edit().putInt("pending_count", pending_number + 1).commit();

                /* Save the pending post */
                pendingPost.save(true);
                success = true;

            }

        }
        return success;
    }

    public boolean stopRecord(boolean save) {
        return stopRecord(save, false);
    }

    public boolean stopRecord(boolean save, boolean foreignShare) {
        long currentTs =  System.currentTimeMillis();

        // Recordings shorter than a second are discarded
        if(save && (this.recordStartTime + 1000 >currentTs)) {
            // Example: start at 10000 ms and stop at 10800 ms gives 11000 > 10800, so the clip is
            // too short. ERROR_TOO_SHORT goes to scene and save becomes false, but the camera is
            // still stopped below.
            BonfireLogger.Log("too short being called");
                this.scene.onEvent(AppConsts.ERROR_TOO_SHORT);
                save = false;
        }

        if(save) {
            // A failed placeholder with no friend or contact also turns saving off, so the return
            // value tells whether a post was queued.
            save = createTemporaryPost(foreignShare);
        }

        //Background this.
        this._backgroundStopRecording(save);

        // Returned before the background stop has run, so it reflects the decision to save, not a
        // finished file.
        return save;
    }

    @Background
    public void _backgroundStopRecording(boolean save) {
        // shouldSave is set before stopRecording because the stop callbacks read it; with nothing
        // recording the call does nothing.
        if(this.isRecording()) {
            this.shouldSave = save;
            cameraWidget.stopRecording();
        }
    }

    //Checks if it is currently recording
    public boolean isRecording(){
        if(this.cameraWidget !=null) {
            return this.cameraWidget.isRecording();
        }
        return false;
    }

    //Takes a picture with the current camera - front or back
    public void takePicture(Camera.PictureCallback jpeg) {
        // If no camera is open, it opens the front one and reads it again; if there is still none,
        // no picture is taken and the callback is not invoked.
        Camera camera = this.cameraWidget.getCamera();
        if(camera ==null) {
            this.cameraWidget.createCameraFront();
        }
        camera = this.cameraWidget.getCamera();
        if(camera !=null) {
            camera.takePicture(null,null, jpeg);
        }
    }

    @Override
    public void onStartRecord() {
        // Ends the first-run warm-up started in onPrepared: the clip stops at once with shouldSave
        // false, so onStopRecord discards it.
        if(first_time) {
            shouldSave = false;
            this.cameraWidget.stopRecording();
            first_time = false;
        }
    }

    @Override
    public void onStopRecord(String current_output) {
        // The path is taken and cleared before the check, so it is consumed even when nothing is
        // saved.
        String file_path = this.video_path;
        this.video_path = null;
        if(this.currentContact !=null && shouldSave) {
            Contact contact = this.currentContact.contact;
            Friend friend = this.currentContact.friend;

            //reset the current contact
            this.currentContact = null;
            // Upload target by precedence: user id, then contact id, then group client id, then
            // the TOP_TEN_ID friend. A friend matching none of these is not uploaded, yet
            // STOP_RECORD_FINISHED still fires.
            if(friend !=null) {
                if(friend.getUser_id() !=null) {
                    new UploadVideoTask(file_path, friend.getUser_id()).start();
                } else if(friend.getContact_id() !=null) {
                    new UploadVideoTask(file_path, friend.getContact()).start();
                }else if(friend.getGroup_client_id() !=null){
                    new UploadVideoTask(file_path, friend).start();
                } else if(friend.getId().longValue() == Consts.TOP_TEN_ID) {
                    new UploadVideoTask(file_path, friend).start();
                }
                // The sending notice needs a user name, and scene is cast to Activity to show it.
                if(friend.getUser_name() !=null) {
                    BlabErrorManager.getInstance().showError(
                                                            (Activity)this.scene,
                                                            AppConsts.MSG_SENDING,
                                                            friend.getUser_name());
                }

            } else if(contact !=null) {
                // Reached only when the holder still has no friend; createTemporaryPost sets one
                // whenever a contact is present.
                BlabErrorManager.getInstance().showError(
                                                        (Activity)this.scene,
                                                        AppConsts.MSG_SENDING,
                                                        contact.getFull_name());
                new UploadVideoTask(file_path, contact).start();
            }
            // Tracked once unless the recipient's user id equals the fixed id string; a missing
            // friend also counts.
            if (friend == null || !"48c959f9-3de0-15f5-0000-000000000823".equals(friend.getUser_id())){
                BlabTracker.getInstance().trackOnce("Blab", "First Non BlabBot Blab", "Success");
            }
            this.scene.onEvent(AppConsts.STOP_RECORD_FINISHED);
        }
        // Reset whether or not anything was uploaded.
        shouldSave = false;

    }


    @Override
    public void onPreparedError() {
        // Camera fetch errors reach the scene only when one is attached.
        if (this.scene != null) {
            this.scene.onEvent(AppConsts.ERROR_WITH_CAMERA_FETCH);
        }
    }

    public boolean isFront(){
        return this.cameraWidget.isFront();
    }

    public void flipCamera(){
        this.cameraWidget.flip();
    }
}
