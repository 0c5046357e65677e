/*
 * Lets the signed-in member view their profile details, pick a new profile picture and upload it.
 * Tapping the photo opens a chooser that offers the gallery plus each camera app. Camera output is
 * aimed at a fresh temporary file. onActivityResult turns either kind of result into a file Uri
 * and passes it to onEvent(IMAGE_RECEIVED), which decodes a small thumbnail and records
 * profileUri. Save either finishes at once or, once an image is set, shows a progress dialog and
 * calls sendProfilePicture; that uploads on a background thread and posts finish and progress.hide
 * back through handler. imageSet, profileUri, fileName and inGallery carry state between these
 * steps.
 */
package com.mi.blab.Fragments;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.mi.blab.AppConsts;
import com.mi.blab.BaseActivity;
import com.mi.blab.BlabTracker;
import com.mi.blab.BlabUtil;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.R;
import com.mi.blab.Scene;
import com.mi.blab.Views.ContactImageView;
import com.mi.blab.dao.User;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class Profile extends BaseActivity implements Scene {

	private Button back;
	private EditText username;
	private EditText name;
	private EditText number;
	private EditText email;
	private User me;
	/**
	 * Becomes true only once onEvent has decoded a thumbnail, and Save uploads only then.
	 */
	private boolean imageSet = false;
	private ContactImageView myPhoto;
	private View save;
	private Bitmap smallPic;
	/**
	 * File Uri of the last image that decoded. sendProfilePicture uploads it and, unless inGallery
	 * is set, deletes that file.
	 */
	private Uri profileUri;
	private ProgressDialog progress;
	/**
	 * Path of the temporary camera file. A camera result can arrive with no data, so
	 * onActivityResult rebuilds the Uri from this path.
	 */
	private String fileName;
	/**
	 * Set when the current picture came from the gallery, so the upload step leaves that file in
	 * place.
	 */
	private boolean inGallery = false;
	private BlabInterface blab;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		BonfireConsts.setActivity(this);
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_profile);
	    ButterKnife.inject(this);
	    
	    blab = new BlabInterface();
	    me = blab.getMember();
	    
	    progress = new ProgressDialog(this);
	
	    back = (Button)findViewById(R.id.back);
	    name = (EditText)findViewById(R.id.name);
	    username = (EditText)findViewById(R.id.username);
	    number = (EditText)findViewById(R.id.number);
		myPhoto = (ContactImageView)findViewById(R.id.my_photo);
	    
	    save = findViewById(R.id.save);
	    
	    // Without a chosen image there is nothing to upload, so Save just closes the screen.
	    save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BlabTracker.getInstance().track("Profile", "Click", "Save");
				if(imageSet) {
					progress.setTitle(R.string.checking_with_server);
			    	progress.show();
				    sendProfilePicture();
				}else {
					finish();
				}
			}
		});
	    
	    myPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BlabTracker.getInstance().track("Profile", "Click", "Image");
				// Determine Uri of camera image to save.

				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        // The whole chooser, gallery included, is built only when some app can handle
		        // image capture.
		        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
		            // Create the File where the photo should go
		            File file = null;
		            try {
		            	file = BlabUtil.createTemporaryFile("picture", ".jpg");
		            	// The empty file is deleted at once, so only its unique path is kept for
		            	// the camera app to write to.
		            	file.delete();
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		            // Continue only if the File was successfully created
		            if (file != null) {
		            	fileName = file.getAbsolutePath();
						final List<Intent> cameraIntents = new ArrayList<Intent>();
						cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
						cameraIntent.putExtra("camerasensortype", 1);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						// One explicit copy of the capture intent is made per matching camera app,
						// so each one appears beside the gallery in a single chooser.
						final List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(cameraIntent, 0);
						for (final ResolveInfo res : listCam) {
							final String packageName = res.activityInfo.packageName;
							final Intent intent = new Intent(cameraIntent);
							intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
							intent.setPackage(packageName);
							intent.putExtra(".nomedia", ".nomedia");

							cameraIntents.add(intent);
						}
						
						final Intent galleryIntent = new Intent();
						galleryIntent.setType("image/*");
						galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
						// The gallery request is the chooser's main intent and the camera intents
						// are added as extra initial choices. Request code 1 is the value
						// onActivityResult matches.
						final Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.add_a_photo));					
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
						startActivityForResult(chooserIntent, 1);
		            }
		        }
			}	
		});
	    
	    myPhoto.setUser(me);
	    name.setText(me.getFull_name());
	    username.setText(me.getUser_name());
	    number.setText(me.getPhone());

	    back.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	public void onResume() {
		super.onResume();
		BlabUtil.checkForCrashes(this);
		BlabTracker.getInstance().trackOnce("View", "Home", "Profile");	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		BonfireLogger.Log("Got activity result "+requestCode);
	    // Any other request code, or a cancelled pick, is only logged.
	    if (requestCode == 1 && resultCode == RESULT_OK) {
	    	if(intent == null || intent.getData() == null) {
	    		// camera result: the photo was written to the temporary file
	    		BonfireLogger.Log("intent is null");
	    		// fileName was set by the photo click listener before the chooser opened.
	    		Uri u = Uri.fromFile(new File(fileName));
	    		onEvent(AppConsts.IMAGE_RECEIVED, u);
	    	}else {
	    		BonfireLogger.Log("intent is not null");
	    		Uri u = intent.getData();
		    	if (u != null) {
		    		// The gallery result is a content URI. It is turned into a file path because
		    		// IMAGE_RECEIVED decodes through getPath().
		    		String path = BlabUtil.getRealPathFromURI(this, u);
			    	// If the content Uri can't be mapped to a path, the result is dropped and the
			    	// current picture stays.
			    	if (path != null) {
			    		Uri pathUri = Uri.parse(path);
			    		
			    		onEvent(AppConsts.IMAGE_RECEIVED, pathUri);
			    		// a gallery image that decoded is never deleted
			    		if (profileUri == pathUri) {
			    			inGallery = true;
			    		}
			    	}
		    	}
	    	}
		}else {
			BonfireLogger.Log("intent was null");
		}
	}

	@Override
	public void onEvent(int eid) {
		// Events that come without a payload go through the two-argument form with null.
		onEvent(eid, null);
	}

	@Override
	public void onEvent(int eid, Object event) {
		switch(eid) {
		case AppConsts.IMAGE_RECEIVED:
			// IMAGE_RECEIVED carries the Uri of an image file to turn into the profile thumbnail.
			if(event != null && event instanceof Uri) {
				Uri thumbUri = (Uri) event;
				// A bounds-only decode reads the image size without allocating pixels. A file that
				// can't be decoded leaves the width and height at -1.
				BitmapFactory.Options bounds  = new BitmapFactory.Options();
			    bounds.inJustDecodeBounds = true;
			    BitmapFactory.decodeFile(thumbUri.getPath(), bounds);
			    if(bounds.outWidth == -1 || bounds.outHeight == -1){
			    	// not a decodable image: the earlier picture, if any, stays
					smallPic = null;
			    } else {
		
			        // The requested sample size is the longer side divided by 128. For example, a
			        // 3264x2448 photo gives 3264/128 = 25. An image under 128 pixels gives 0,
			        // which the decoder treats as full size.
			        int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight
			                : bounds.outWidth;
			        int rightSize = 128;
			        BitmapFactory.Options opts = new BitmapFactory.Options();
			        opts.inSampleSize = originalSize / rightSize;
			        smallPic = BitmapFactory.decodeFile(thumbUri.getPath(), opts);
			    
			        smallPic = BlabUtil.fixRotation(smallPic, new File(thumbUri.getPath()));
			    	
			    }
				BonfireLogger.Log("got uri");
				// Only a decode that succeeded changes imageSet, profileUri and the photo shown on
				// screen.
				if(smallPic != null) {
					imageSet = true;
					profileUri = thumbUri;
					myPhoto.setImage(smallPic);
				}
			}
			break;
		}
	}
	
	public void sendProfilePicture() {	
		// The upload runs off the UI thread, and the calls to finish and progress.hide are posted
		// back through handler.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
		            try {
		            	if(imageSet) {
		            		blab.fileUpload(profileUri);
		            		// only delete the temporary camera file, never a gallery image
		            		if(!inGallery) {
		            			File file = new File(profileUri.getPath());
		            			file.delete();
		            		}
		            		// The screen closes only after an upload that did not throw.
		            		handler.post(new Runnable() {
	        					@Override 
		        				public void run() {
	        						finish();
	        					}
		            		});
		            	}
		            } catch (FileNotFoundException e) {
						// Upload failures are only printed. The dialog is still hidden below, and
						// the screen stays open for another try.
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
		    	}catch(RuntimeException e) {
	            	Log.e("Profile", "A runtime exception was thrown while executing code in a runnable", e);
	            }
				// This runs after a success and after any caught failure, so the progress dialog
				// is taken down in both cases.
				handler.post(new Runnable() {
					@Override 
    				public void run() {
						progress.hide();
					}
        		});
			}	
		});
	}
	
	/**
	 * Created when the activity object is built, on the main thread, so the runnables posted from
	 * the upload thread run there.
	 */
	Handler handler = new Handler();
}
