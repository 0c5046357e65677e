/*
 * Runs the onboarding step where a new member picks a username, name, email and profile photo and
 * is then created on the server. onSubmit checks the inputs and starts createUser off the main
 * thread. When the response carries an auth token, createUser queues the photo upload through
 * sendProfilePicture, saves the user and calls onSuccess; otherwise onError shows a message.
 * Photos arrive as JPEG bytes handled by onPictureTaken, or through onEvent as a Uri, a Bitmap or
 * a path, and the shared fields profileUri, imageSet and inGallery decide whether submit is
 * allowed, what is uploaded and whether the file is deleted. LoginController keeps the entered
 * values so animationEnterStart can refill the form.
 */
package com.mi.blab.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.mi.blab.AppConsts;
import com.mi.blab.BlabBus;
import com.mi.blab.BlabTracker;
import com.mi.blab.BlabUtil;
import com.mi.blab.Controllers.LoginController;
import com.mi.blab.Events.BlabLifecycleEvent;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.Interfaces.BlabSideLoads;
import com.mi.blab.R;
import com.mi.blab.Scene;
import com.mi.blab.Views.BlabHeader;
import com.mi.blab.Views.PersonImageView;
import com.mi.blab.dao.User;
import com.mi.blab.dao.Variant;
import com.solnelix.bonfire.APIResponse;
import com.solnelix.bonfire.BonfireLogger;
import com.solnelix.bonfire.DisplayHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@EFragment
public class OnboardingUsername extends BaseFragment implements Scene {
    /**
     * Bound by ButterKnife.inject in onCreateView and set back to null by ButterKnife.reset in
     * onDestroyView.
     */
    @InjectView(R.id.username)
    EditText username;
    @InjectView(R.id.error_view)
    TextView errorView;
    /**
     * Enabled only while the username has more than two characters, per the TextWatcher in
     * onCreateView.
     */
    BlabHeader header;
    /**
     * Made in onCreateView when a scene exists, or lazily in onSubmit; dismissed by createUser
     * once the request returns.
     */
    private ProgressDialog progress;

    /**
     * Both are copied from LoginController in animationEnterStart; onSubmit sends nothing while
     * either is null.
     */
    private String number;
    /**
     * Must be non-null for onSubmit to go ahead; it is the file sendProfilePicture uploads, and it
     * is set to null when a picked file cannot be decoded.
     */
    private Uri profileUri;
    private View view;
    private EditText email;
    private EditText name;
    private String pin;
    private PersonImageView imageHolder;
    private View addAPhoto;
    /**
     * Set by showError and not cleared anywhere in this class, so after the first error every
     * username edit hides the error view and resets the text colour.
     */
    private boolean error = false;
    /**
     * Assigned in onResume; sendProfilePicture uses it, so it relies on onResume having run first.
     */
    private BlabInterface blab;
    /**
     * Gates the upload in sendProfilePicture: set true by onPictureTaken, by the path branch of
     * onEvent and by the Uri branch when a preview decodes, and false by the Bitmap branch.
     */
    private boolean imageSet = false;
    /**
     * False only after onPictureTaken has written its own file, which sendProfilePicture then
     * deletes after uploading.
     */
    private boolean inGallery = true;
    private String fileName;
    private Bitmap largePic;
    private Bitmap smallPic;

    /**
     * Sends the create request and takes the first user in the results. A null response or null or
     * empty results all leave user null and lead to onError.
     */
    @Background
    void createUser(String phone_number, String pin, String user_name, String name, String email) {
        BlabInterface user_client = new BlabInterface();
        APIResponse<User, BlabSideLoads> response = user_client.createMember(phone_number, pin, user_name, name, email);

        User user = null;

        if (response != null) {
            List<User> results = response.getResults();
            if (results != null) {
                if (results.size() > 0) {
                    user = results.get(0);
                }
            }
        } else {
            BonfireLogger.Log("response is null");
        }

        if (progress != null) {
            progress.dismiss();
        }
        // Success needs both a user and an auth token; a user without a token goes to onError with
        // the same response.
        if(user != null && user.getAuth_token() != null) {
            //attempt to send profile picture
            //if there is one
            sendProfilePicture();

            //finish
            user.image = null;
            // sendProfilePicture only queues the upload, so saving and onSuccess go ahead without
            // waiting for it; the user is stored with its image field already cleared.
            user.save();
            onSuccess();
        } else {
            onError(response);
        }
    }

    /**
     * On the subclass this body is posted to a handler, so calls from createUser's background
     * thread reach the views on the handler's thread.
     */
    @UiThread
    void showError(int text) {
        errorView.setText(text);
        errorView.setVisibility(View.VISIBLE);
        username.setTextColor(username.getResources().getColor(R.color.text_red));
        error = true;
    }

    @OnClick(R.id.done)
    void onSubmit(View v) {
        BonfireLogger.Log("got click on done");
        final String strUsername = username.getText().toString();
        final String strName = name.getText().toString();
        final String strEmail = email.getText().toString();

        // Checks run in order and only the first failure is shown: a username of 0 or 1
        // characters, then an empty name, then no photo. Email is not checked. For example "ab"
        // with name "A" and a photo passes here, though the header stays disabled until a third
        // character.
        if (strUsername.length() <= 1) {
            BlabTracker.getInstance().track("Username", "Invalid Submit", "Username Too Short");
            showError(R.string.username_too_short);
            BonfireLogger.Log("username too short");
        } else if (strName.length() < 1) {
            BlabTracker.getInstance().track("Username", "Invalid Submit", "Name Too Short");
            showError(R.string.name_too_short);
            BonfireLogger.Log("name too short");
        } else if (profileUri == null) {
            BlabTracker.getInstance().track("Username", "Invalid Submit", "No Image");
            showError(R.string.choose_profile_pic);
        } else {
            DisplayHelper.hideKeyboard(name);
            DisplayHelper.hideKeyboard(username);
            // Without a number and pin from LoginController the submit only logs: no dialog and no
            // request.
            if (number != null && pin != null) {
                // scene may be null; then no dialog is created and the request still goes out.
                if(progress == null && scene != null)
                    progress = new ProgressDialog((Activity) scene);
                if(progress != null) {
                    progress.setTitle(R.string.checking_with_server);
                    BonfireLogger.Log("showing progress");
                    progress.show();
                }

                // Any exception thrown by createUser on this thread is logged and not shown to the
                // user.
                new Thread () {
                    public void run () {
                        try {
                            createUser(number, pin, strUsername, strName, strEmail);
                        } catch(Exception e) {
                            BonfireLogger.Log(e);
                        }
                    }
                }.start();
            } else {
                BonfireLogger.Log("number and or pin null");
            }
        }
    }

    /**
     * Refills the form from LoginController so that returning to this step keeps earlier input,
     * with null checks guarding each view assignment. It also refreshes number and pin, which
     * onSubmit needs.
     */
    @Override
    public void animationEnterStart() {
        number = LoginController.getInstance().getNumber();
        pin = LoginController.getInstance().getPin();
        String strName = LoginController.getInstance().getName();
        String strUsername = LoginController.getInstance().getUsername();
        if (strName != null && name != null) {
            name.setText(strName);
        }
        if (strUsername != null && username != null) {
            username.setText(strUsername);
        }
        Bitmap bitmap = LoginController.getInstance().getBitmap();
        if (bitmap != null && imageHolder != null) {
            imageHolder.setImage(bitmap);
            addAPhoto.setVisibility(View.GONE);
        }
        DisplayHelper.hideKeyboard(name);
        DisplayHelper.hideKeyboard(username);
    }

    @Override
    public void animationEnterEnd() {

    }

    /**
     * Returning false leaves the action to the widget's default handling after submitting;
     * onSubmit ignores its View argument, so null is passed.
     */
    @OnEditorAction(R.id.username)
    boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onSubmit(null);
        }
        return false;
    }

    @OnEditorAction(R.id.your_name)
    boolean onNameEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onSubmit(null);
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_onboarding_username, container, false);
        // Must follow the inflate: it binds username and errorView and throws
        // IllegalStateException if the layout lacks username, error_view, done or your_name.
        ButterKnife.inject(this, view);
        // fileName is the only value restored after recreation; onSaveInstanceState writes it.
        if(savedInstanceState != null) {
            fileName = savedInstanceState.getString("fileName");
        }

        header = (BlabHeader) view.findViewById(R.id.blab_header);
        if(scene != null)
            progress = new ProgressDialog((Activity) scene);

        email = (EditText) view.findViewById(R.id.your_email);
        name = (EditText) view.findViewById(R.id.your_name);
        imageHolder = (PersonImageView) view.findViewById(R.id.person_image_view);
        addAPhoto = view.findViewById(R.id.add_a_photo);
        imageHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlabTracker.getInstance().track("Onboarding", "Click", "Profile Image");
                Intent myIntent = new Intent((Activity)scene, ImageCapture.class);
                // IMAGE_CAPTURE_RESULT is the code onActivityResult checks for the capture result.
                startActivityForResult(myIntent, AppConsts.IMAGE_CAPTURE_RESULT);
            }
        });
        username.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only lengths of three or more enable the header, so "ab" leaves it disabled.
                if (s.length() > 2) {
                    header.setEnabled(true);
                } else {
                    header.setEnabled(false);
                }
                if (error) {
                    errorView.setVisibility(View.INVISIBLE);
                    username.setTextColor(username.getResources().getColor(R.color.text_gray));
                }
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("fileName", fileName);
    }

    /**
     * Writes a camera JPEG to a new file in the public DCIM directory, named by the current time
     * to the second, turns it upright, shows it and records it as the photo to upload. Errors
     * opening or writing the file are logged and leave profileUri unchanged.
     */
    public void onPictureTaken(byte[] data) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String output_file_name = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) +
                File.separator + timeStamp + ".jpeg";

        File pictureFile = new File(output_file_name);
        // An earlier file with the same timestamp name is removed first, so the new capture
        // replaces it.
        if (pictureFile.exists())
            pictureFile.delete();

        try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
            Bitmap realImage = BitmapFactory.decodeByteArray(data, 0, data.length);
            // The orientation is read from the captured JPEG; a missing tag counts as 0.
            String orientation = String.valueOf(new ExifInterface(new ByteArrayInputStream(data)).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
            Log.e("EXIF value", orientation);
            // EXIF orientations 6, 8 and 3 mean the camera was turned, so the bitmap is rotated by
            // 90, 270 or 180 degrees.
            if (orientation.equalsIgnoreCase("6")) {
                realImage = BlabUtil.rotate(realImage, 90);
            } else if (orientation.equalsIgnoreCase("8")) {
                realImage = BlabUtil.rotate(realImage, 270);
            } else if (orientation.equalsIgnoreCase("3")) {
                realImage = BlabUtil.rotate(realImage, 180);
            } else if (orientation.equalsIgnoreCase("0")) {
                BonfireLogger.Log("width: " + realImage.getWidth() + " height: " + realImage.getHeight());
                int w = realImage.getHeight();
                realImage = BlabUtil.rotate(realImage, 270, (realImage.getWidth() - w) / 2, 0, w, w);
            }

            // Writes at JPEG quality 100; the returned flag is only logged, and the steps below
            // run either way.
            boolean compressed = realImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            imageHolder.setImage(realImage);
            LoginController.getInstance().setBitmap(realImage);
            addAPhoto.setVisibility(View.GONE);

            // Because inGallery is false, sendProfilePicture treats this file as the fragment's
            // own and deletes it after upload.
            profileUri = Uri.parse(output_file_name);
            BonfireLogger.Log("HEREHERE1");
            imageSet = true;
            inGallery = false;

            Log.d("Info", compressed+"");
        } catch (FileNotFoundException e) {
            Log.d("Info", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("TAG", "Error accessing file: " + e.getMessage());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        BonfireLogger.Log("Got activity result " + requestCode + " --- " + resultCode);
        // Only a successful image capture is handled; other request codes and cancelled results
        // are ignored.
        if (requestCode == AppConsts.IMAGE_CAPTURE_RESULT && resultCode == Activity.RESULT_OK) { //image capture
            Bundle extras = intent.getExtras();
            String path = extras.getString("path", null);
            BonfireLogger.Log("path: " + path);
            // The capture activity returns either a saved file path or the raw JPEG bytes under
            // "image"; a path takes the same route as a picked file.
            if (path == null) {
                byte[] byteArray = extras.getByteArray("image");
                onPictureTaken(byteArray);
            } else {
                onEvent(AppConsts.IMAGE_RECEIVED, path);
            }
        }
    }

    /**
     * Switches to the top-ten view, posts a refresh event on the bus, tracks the sign-up and
     * starts the inbox sync, which the subclass runs on BackgroundExecutor.
     */
    @UiThread
    public void onSuccess() {
        scene.onEvent(AppConsts.SWITCH_VIEW, AppConsts.TOPTEN);
        BlabBus.getInstance().post(new BlabLifecycleEvent(AppConsts.ON_RESUME_REFRESH));
        BlabTracker.getInstance().track("Onboarding", "Signup or Register", "Success");
        syncInbox();
    }

    /**
     * Refills the form on every resume and fetches two experiment variants in the background,
     * storing them in the default SharedPreferences.
     */
    @Override
    public void onResume() {
        super.onResume();
        BlabTracker.getInstance().trackOnce("View", "Onboard", "Username");
        animationEnterStart();
        animationEnterEnd();

        blab = new BlabInterface();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null variant, or a name that is not an integer, throws a RuntimeException
                    // that is logged and leaves the stored TopN value unchanged.
                    Variant variant = blab.topNExperiment();
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit().putInt("TopN", Integer.parseInt(variant.name)).commit();
                } catch (RuntimeException e) {
                    Log.e("OnboardingUsername", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Variant variant = blab.multiSelectButton();
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // Stores true only when the variant name is exactly "no-button"; any other
                    // name stores false.
                    sp.edit().putBoolean("TopN-no-button", variant.name.equals("no-button")).commit();
                } catch (RuntimeException e) {
                    Log.e("OnboardingUsername", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Background
    public void syncInbox() {
        new BlabInterface().getMemberInbox(true);
    }

    /**
     * An error is shown and tracked only when the response carries a message; otherwise only the
     * keyboard reappears. Tracked codes are 1 for username taken, 2 for username/phone mismatch
     * and 3 for any other message.
     */
    public void onError(APIResponse<User, BlabSideLoads> result) {
        DisplayHelper.showKeyboard(username);

        int errorCode = 0;
        // createUser passes a null result when the request got no response, so that case shows no
        // error text.
        if(result != null && result.getMessage() != null) {
            String message = result.getMessage();

            // Messages are compared exactly, case included; any other wording falls through to the
            // generic networking error.
            if (message.equals("username and phone number don't match")) {
                showError(R.string.username_doesnt_match);
                errorCode = 2;
            } else if (message.equals("username already taken")) {
                showError(R.string.username_taken);
                errorCode = 1;
            } else {
                showError(R.string.networking_error);
                errorCode = 3;
            }

            BlabTracker.getInstance().track("Onboarding", "Signup or Register", "Error", errorCode);
        }
    }

    @Override
    public void onEvent(int eid) {

    }

    /**
     * Only IMAGE_RECEIVED is handled. The picked picture can arrive as a Uri, a Bitmap or a file path
     * String.
     */
    @Override
    public void onEvent(int eid, Object event) {
        // A Uri or a path is decoded at reduced size for the preview, while a Bitmap is shown as
        // given. Other event ids and types pass through without any change.
        switch (eid) {
            case AppConsts.IMAGE_RECEIVED:
                if (event != null) {
                    if (event instanceof Uri) {
                        //uri of a saved picture
                        final Uri thumbUri = (Uri) event;
                        profileUri = thumbUri;
                        inGallery = true;

                        // The first pass reads only the dimensions; an outWidth or outHeight of -1
                        // means the file could not be decoded, and clearing profileUri makes
                        // submit refuse.
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(thumbUri.getPath(), bounds);

                        if ((bounds.outWidth == -1) || (bounds.outHeight == -1)) {
                            profileUri = null;
                        } else {
                            int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight
                                    : bounds.outWidth;

                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // Subsamples so the longest side lands near 128 pixels: a 1024x768
                            // file gives 1024 / 128 = 8 and decodes at about 128x96. Files under
                            // 128 pixels give 0, which BitmapFactory treats as 1.
                            opts.inSampleSize = originalSize / 128;
                            smallPic = BitmapFactory.decodeFile(thumbUri.getPath(), opts);
                            // Only this Uri branch corrects rotation from the file; the path
                            // branch below does not.
                            smallPic = BlabUtil.fixRotation(smallPic, new File(thumbUri.getPath()));
                        }

                        BonfireLogger.Log("got uri");

                        if (smallPic != null) {
                            BonfireLogger.Log("HEREHERE2");
                            imageSet = true;
                            imageHolder.setImage(smallPic);
                            LoginController.getInstance().setBitmap(smallPic);
                        }

                        addAPhoto.setVisibility(View.GONE);

                    } else if (event instanceof Bitmap) {
                        //bitmap given directly
                        BonfireLogger.Log("HEREHERE3");
                        // The bitmap is shown and stored in LoginController as given, with no
                        // scaling or rotation.
                        imageHolder.setImage((Bitmap) event);
                        LoginController.getInstance().setBitmap((Bitmap) event);
                        addAPhoto.setVisibility(View.GONE);
                        // The member's photo the server already holds: shown, nothing to upload.
                        profileUri = Uri.parse("");
                        imageSet = false;
                    } else if (event instanceof String) {
                        //file path of the picture
                        String path = (String) event;
                        BonfireLogger.Log("path: " + path);
                        BonfireLogger.Log("HEREHERE4");
                        imageSet = true;
                        inGallery = true;
                        addAPhoto.setVisibility(View.GONE);

                        // This branch sets imageSet and profileUri before checking that the file
                        // decodes. The picked file is the user's own, so it is never deleted.
                        profileUri = Uri.parse(path);
                        final Uri thumbUri = profileUri;


                        // Same bounds check and 128-pixel subsampling as the Uri branch.
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(thumbUri.getPath(), bounds);

                        if ((bounds.outWidth == -1) || (bounds.outHeight == -1)) {
                            profileUri = null;
                        } else {
                            int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight
                                    : bounds.outWidth;

                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inSampleSize = originalSize / 128;
                            smallPic = BitmapFactory.decodeFile(thumbUri.getPath(), opts);
                        }

                        BonfireLogger.Log("got uri");

                        if (smallPic != null) {
                            BonfireLogger.Log("HEREHERE5");
                            imageSet = true;
                            imageHolder.setImage(smallPic);
                        }
                        // Unlike the Uri branch, this stores smallPic in LoginController even when
                        // it is null.
                        LoginController.getInstance().setBitmap(smallPic);
                    }
                }
                break;
        }
    }

    /**
     * Queues the upload on BackgroundExecutor and returns at once. imageSet, profileUri and
     * inGallery are read when the task runs, not when it is queued.
     */
    public void sendProfilePicture() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        BonfireLogger.Log("imageset: " + imageSet);
                        if(imageSet)
                        {
                            //send it
                            BonfireLogger.Log("about to send profile URI");
                            // Checked file and encoding exceptions from the upload skip the delete
                            // below and are printed; a RuntimeException is logged by the outer
                            // catch.
                            blab.fileUpload(profileUri);
                            // Only the file written by onPictureTaken is deleted, and only after
                            // fileUpload returns without throwing.
                            if(!inGallery)
                            {
                                File f = new File(profileUri.getPath());
                                f.delete();
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } catch (RuntimeException e) {
                    Log.e("OnboardingUsername", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
