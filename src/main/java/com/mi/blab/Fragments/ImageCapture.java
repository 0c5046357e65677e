/*
 * Activity that returns one image to its caller in one of two ways. The capture button has the
 * camera fragment take a picture and returns its bytes in the "image" extra. The gallery button
 * opens a content chooser, and onActivityResult returns the picked item's file path in the "path"
 * extra. The camera fragment is found by tag "camera" or created in createFragments, and onResume
 * adds it into the camera container when it is not already added.
 */
package com.mi.blab.Fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.mi.blab.AppConsts;
import com.mi.blab.BaseActivity;
import com.mi.blab.BlabBus;
import com.mi.blab.BlabUtil;
import com.mi.blab.Events.BlabLifecycleEvent;
import com.mi.blab.R;
import com.mi.blab.Scene;
import com.solnelix.bonfire.BonfireLogger;

import java.io.File;

public class ImageCapture extends BaseActivity implements Scene {

    private FragmentManager fm;
    /**
     * Created for still pictures (isForVideo false) and shared by the click handlers, onResume and
     * FLIP_CAMERA.
     */
    private HomeCameraFragment_ cameraFragment;
    private View top;
    private View bottom;
    private boolean white;
    /**
     * fileName and profileUri are set from a temporary file when the gallery button is clicked;
     * profileUri is sent with IMAGE_RECEIVED once a path is returned.
     */
    private String fileName;
    private Uri profileUri;

    @InjectView(R.id.camera)
    FrameLayout cameraContainer;
    
    /**
     * Only FLIP_CAMERA is handled. Other ids are ignored and not passed on.
     */
    @Override
    public void onEvent(int eid, Object object){
        switch(eid){
            case AppConsts.FLIP_CAMERA:
                this.cameraFragment.flipCamera();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onEvent(int eid) {
        this.onEvent(eid, null);
    }

    /**
     * Reuses the fragment already registered under "camera" so a recreated activity does not add a
     * second one; new instances are only created here, and onResume adds them.
     */
    public void createFragments() {
        cameraFragment = (HomeCameraFragment_) this.fm.findFragmentByTag("camera");

        if (cameraFragment == null) {
            cameraFragment = new HomeCameraFragment_();
            cameraFragment.isForVideo = false;
        }
        cameraFragment.setScene(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_capture);
        // Injection must follow setContentView, since the injector throws when the camera view is
        // not in the layout yet.
        ButterKnife.inject(this);

        this.fm = this.getFragmentManager();
        createFragments();

        //layouts
        View capture = findViewById(R.id.capture);
        View gallery = findViewById(R.id.gallery);

        capture.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The picture's bytes go back inside the result Intent and the activity finishes
                // right away.
                cameraFragment.takePicture(new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        Intent intent = new Intent();
                        intent.putExtra("image", data);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File profilePic = null;
                try {
                    // The file is created and then deleted so that only its path and URI are kept;
                    // if creation fails, fileName and profileUri keep their earlier values, null
                    // on the first click.
                    profilePic = BlabUtil.createTemporaryFile("picture", ".jpg");
                    profilePic.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (profilePic != null) {
                    fileName = profilePic.getAbsolutePath();
                    profileUri  = Uri.fromFile(profilePic);
                }

                BonfireLogger.Log("old");

                // Picking needs neither a camera app nor the temporary file.
                Intent i = new Intent();
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                // Always show the chooser (if there are multiple options available)
                startActivityForResult(Intent.createChooser(i, "Select Picture"), 1);
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any successful result carrying a URI that resolves
        // to a path ends the activity; if the path resolves to null the activity stays open.
        if (resultCode == RESULT_OK) {
            Uri u = data.getData();
            BonfireLogger.Log("uri data: " + u);
            if (u != null) {
                String path = BlabUtil.getRealPathFromURI(this, u);
                BonfireLogger.Log("uri string: " + path);
                if (path != null) {
                    Intent intent = new Intent();
                    intent.putExtra("path", path);
                    setResult(RESULT_OK, intent);
                    finish();
                    BonfireLogger.Log("uri finished");

                    this.onEvent(AppConsts.IMAGE_RECEIVED, this.profileUri);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BlabUtil.checkForCrashes(this);

        BonfireLogger.Log("Home on Resume");

        // The fragment is added only when it is not already added, so repeated resumes do not
        // stack camera fragments, and its scene is reset to this activity each time.
        FragmentTransaction trans = this.fm.beginTransaction();
        createFragments();

        BonfireLogger.Log("is added camera: " + this.cameraFragment.isAdded());
        if (this.cameraFragment != null && !this.cameraFragment.isAdded()) {
            BonfireLogger.Log("attempting to add camera");
            trans.add(R.id.camera, this.cameraFragment, "camera");
        }
        cameraFragment.setScene(this);

        trans.commit();

        // Posts ON_RESUME_REFRESH to the app bus for any subscribers after the camera has been set
        // up.
        BlabBus.getInstance().post(new BlabLifecycleEvent(AppConsts.ON_RESUME_REFRESH));
    }

    @Override
    public void onSaveInstanceState(Bundle bundle){
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {

        super.onStart();
    }
}
