/*
 * Drives one camera for a TextureView preview and for MP4 recording through MediaRecorder, and
 * reports each stage to an OnRecordListener. The preview path starts when the texture becomes
 * available, or from onResume, flip or a camera error. On that path createCamera opens the front
 * or back camera and applies stored preferences and a size from createProfile. The preview then
 * starts and the view is scaled to the frame. startRecording and stopRecording run on AsyncTasks
 * that hold the widget's lock, the same lock used by onPause, releaseCamera and
 * releaseMediaRecorder. Keys in the default SharedPreferences can override the chosen preview and
 * video sizes, and per-device lists decide whether the preview is stopped and whether the
 * recording hint is set.
 */
package com.exercise.AndroidVideoCapture;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.TextureView;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.List;

/**
 * Deprecation warnings are suppressed for the android.hardware.Camera API used throughout; the
 * class is its own texture listener and camera error callback, so both kinds of event come back
 * into this instance.
 */
@SuppressWarnings("deprecation")
public class CameraWidget
        implements TextureView.SurfaceTextureListener, Camera.ErrorCallback {

    /**
     * Upper bound on frame area (800x600) for automatically chosen sizes. Together with
     * SMALLEST_SIZE it also sets the bitrate range in prepareVideoRecorder.
     */
    public static final int LARGEST_SIZE = 480000;
    /**
     * Lower bound on frame area for automatically chosen video sizes, and the area that maps to
     * the minimum bitrate in prepareVideoRecorder.
     */
    public static final int SMALLEST_SIZE = 77120;
    /**
     * Selectors for createProfile's what argument: PREVIEW_SIZES reads
     * preview_width/preview_height, and any other value, such as VIDEO_SIZES, reads
     * video_width/video_height and picks a recorder size.
     */
    public static final int VIDEO_SIZES = 2;
    public static final int PREVIEW_SIZES = 1;

    /**
     * Shared instance handed out by getInstance; onPause clears it, so the next getInstance builds
     * a fresh widget.
     */
    private static CameraWidget instance = null;
    private boolean mForVideo = true;
    /**
     * Static so that the static createProfile can reach the default SharedPreferences; each
     * constructor call overwrites it, and onPause leaves it set.
     */
    private static Context mContext;
    /**
     * Side opened by createCamera(); being static, the choice outlives onPause and a new instance.
     */
    public static boolean front = true;
	/**
	 * Set only after MediaRecorder.start succeeds, and cleared after stop; both tasks read and
	 * write it while holding the widget's lock.
	 */
	private boolean isRecording = false;
    private String TAG = "CameraWidget";
    /**
     * Path of the last prepared recording; nulled when stop throws, which makes MediaStopTask
     * report onStopRecordError.
     */
    private String current_output;
    private TextureView mPreview;
    private OnRecordListener mListener;
    /**
     * Set only after setParameters succeeds in createCamera; releaseCamera nulls it.
     */
    private Camera mCamera;
    /**
     * Non-null from prepareVideoRecorder until releaseMediaRecorder.
     */
    private MediaRecorder mMediaRecorder;

    /**
     * Registers itself as the texture listener only when a preview is given, so the camera opens
     * once that surface becomes available.
     */
    public CameraWidget(Context context, TextureView preview, OnRecordListener listener,
                        boolean forVideo) {
        if (preview != null) {
            preview.setSurfaceTextureListener(this);
        }
        mPreview = preview;
        mContext = context;
        mListener = listener;
        mForVideo = forVideo;
    }

    /**
     * Releases the current camera before switching sides, then reopens at once if the texture is
     * live; otherwise the next availability callback opens the new side. mPreview must be
     * non-null.
     */
    public void flip() {
        releaseCamera();
        front = !front;
        if (mPreview.isAvailable()) {
            onSurfaceTextureAvailable(mPreview.getSurfaceTexture(), mPreview.getWidth(),
                    mPreview.getHeight());
        }
    }

    public boolean isFront() {
        return front;
    }

    /**
     * Pairs a device string in getDeviceInfo form with the preview size to force for it.
     */
    private class ManualSizePhone {
        public ManualSizePhone(String device, int width, int height) {
            this.device = device;
            this.width = width;
            this.height = height;
        }
        public String device;
        public int width;
        public int height;
    };

    /**
     * When this device is in the table and the camera supports that exact preview size, stores it
     * under preview_width/preview_height, which createProfile then returns ahead of any computed
     * size. Only the first matching entry is used, and if the size is unsupported nothing is
     * stored.
     */
    public void fixWeirdPhones(Camera.Parameters params) {
        ManualSizePhone bads[] = {
                new ManualSizePhone("lge lg-d800", 1920, 1080),
                new ManualSizePhone("samsung-sgh-i747", 720, 480),
                new ManualSizePhone("htc6525lvw", 1920, 1080),
                new ManualSizePhone("samsung gt-i9300", 960, 720),
                new ManualSizePhone("samsung gt-i9305", 960, 720),
                new ManualSizePhone("samsung-sgh-i317", 640, 480),
                new ManualSizePhone("lge nexus 5", 1280, 960),
                new ManualSizePhone("samsung sch-i605", 960, 720),
                new ManualSizePhone("samsung gt-n7105", 1280, 720),
                new ManualSizePhone("samsung gt-i9300t", 960, 720),
        };
        String phone = getDeviceInfo();
        for (ManualSizePhone eachBad : bads) {
            // Exact match against the lowercase string from getDeviceInfo.
            if (!phone.equals(eachBad.device))
                continue;

            // okay fix
            List<Camera.Size> allSizes = params.getSupportedPreviewSizes();
            for (Camera.Size size : allSizes) {
                if (size.width == eachBad.width && size.height == eachBad.height) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("preview_width", size.width);
                    editor.putInt("preview_height", size.height);
                    editor.commit();
                }
            }
            break;
        }
    }

    /**
     * True for the devices listed; for them prepareVideoRecorder stops the preview before
     * recording and MediaStopTask restarts it afterwards.
     */
    public boolean isStopPreviewNeeded() {
        String bads[] = {
                "samsung-sgh-i747", "samsung sph-l710",
                "samsung gt-n7105t", "samsung gt-i9300",
                "samsung sph-l900", "samsung sm-n9005",
                "samsung sm-n9006", "samsung-sgh-i537",
                "samsung-sgh-i337", "rim q5",
                "samsung gt-i9082", "samsung gt-s8530",
                "sony c1505", "sony c6906",
                "samsung gt-i9300t", "samsung gt-n7100",
                "samsung-sgh-i317", "vodafone 785",
                "samsung sch-i605", "samsung gt-i9305t",
                "lge lg-e975", "samsung gt-i9295",
                "samsung sch-r970", "samsung gt-i9515",
        };
        String phone = getDeviceInfo();
        for (String eachBad : bads) {
            if (phone.equals(eachBad)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for the devices listed, so createCamera leaves the recording hint off for
     * them; every other device gets true.
     */
    public boolean isRecordingHintOkay() {
        String bads[] = {
                "samsung-sm-n900a",
                "samsung-sm-g900a",
                "samsung sgh-m919",
                "samsung sch-i545",
                "samsung sph-l710",
                "samsung sph-l710",
                "lge lg-lg870",
                "motorola xt890",
                "tct alcatel one touch fierce",
                "blu dash 4.5",
                "samsung gt-i8730",
                "samsung gt-i9505",
                "samsung-sm-c105a",
                "samsung sch-r970c",
                "samsung sgh-i747m",
                "samsung sgh-i337m",
                "samsung sm-n900v",
                "samsung gt-i9300",
                "samsung shv-e250s",
                "lge lg-e980",
                "samsung sgh-m819n",
                "asus k00f",
                "samsung sgh-t889v",
                "samsung sm-n900p",
                "samsung sm-g900w8",
                "samsung gt-\u01319300",
                "samsung sm-g900v",
                "samsung gt-i9506",
                "samsung sm-n9006",
                "samsung-sgh-i527",
                "samsung gt-i9300t",
                "samsung gt-i9305",
                "samsung gt-n7105",
                "samsung sm-n9005",
                "samsung gt-n7100",
                "samsung-sgh-i537",
                "alps cm-63ttn",
                "alps jk 13",
                "alps tecno f7",
                "android innos i3",
                "cubot p6",
                "htc desire 310 dual sim",
                "cherrymobile cosmos s",
                "cm-p4l",
                "iball andi4.5k6",
                "lenovo a7600-f",
                "lge lg-d802t",
                "lge lg-d950",
                "logicom e400",
                "micromax a106",
                "motorola droid razr",
                "motorola xt1056",
                "motorola xt890",
                "prestigio pap4322duo",
                "rim z10",
                "samsung gt-i8190t",
                "samsung gt-i8730",
                "samsung gt-i9500",
                "samsung gt-p5110",
                "samsung gt-s7560m",
                "samsung sch-i605",
                "samsung sm-g900i",
                "samsung sm-t210",
                "samsung sph-l720",
                "samsung sph-l900",
                "samsung sph-m840",
                "shengda gt-i9500",
                "sony c6906",
                "sony d2303",
                "vodafone smart 4 turbo",
                "xiaomi mi 2s",
                "xiaomi mi 3",
                "xolo a500s",
                "samsung-sgh-i317",
                "vodafone 785",
                "samsung sm-n900t",
                "samsung gt-i9305t",
                "lge lg-e975",
                "samsung gt-i9295",
                "samsung sch-r970",
                "samsung gt-i9515",
        };
        String phone = getDeviceInfo();
        for (String eachBad : bads) {
            if (phone.equals(eachBad)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Never creates an instance; returns null before the first getInstance(context, ...) call and
     * after onPause.
     */
    public static CameraWidget getInstance() {
        return instance;
    }

    /**
     * Same as the four-argument form with forVideo set to true.
     */
    public static synchronized CameraWidget getInstance(Context context,
                                                        TextureView preview, OnRecordListener listener) {
        return getInstance(context, preview, listener, true);
    }

    /**
     * The arguments are used only when no instance exists; a later call with another preview or
     * listener returns the existing instance unchanged.
     */
    public static synchronized CameraWidget getInstance(Context context,
                                                        TextureView preview, OnRecordListener listener,
                                                        boolean forVideo) {
        if (instance == null) {
            instance = new CameraWidget(context, preview, listener, forVideo);
        }
        return instance;
    }

    /**
     * Takes a new view, which must be non-null, and opens the camera at once if its texture is
     * live and no camera is open.
     */
    public void onResume(TextureView view) {
        mPreview = view;

        if (mPreview.isAvailable() && mCamera == null) {
            onSurfaceTextureAvailable(mPreview.getSurfaceTexture(), mPreview.getWidth(), mPreview.getHeight());
        }
    }

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * The recorder is released before the camera because releaseMediaRecorder relocks mCamera only
     * while it is still set.
     */
    public synchronized void onPause() {
        releaseMediaRecorder();
        releaseCamera();
        mPreview = null;
        mListener = null;
        instance = null;
    }

	public boolean isRecording() {
		return isRecording;
	}

	/**
	 * Returns at once; preparing and starting run in the background, and the listener hears
	 * onStartRecord or onStartRecordError on the UI thread. Only the first argument is read.
	 */
	public void startRecording(String output) {
		new MediaPrepareTask().execute(output, null, null);
	}

	/**
	 * Asynchronous like startRecording; the result arrives as onStopRecord(path) or
	 * onStopRecordError.
	 */
	public void stopRecording() {
        Log.v(TAG, "stop Recording");
        new MediaStopTask().execute(null, null, null);
	}

	/**
	 * A start while already recording returns false, which reports onStartRecordError.
	 */
	class MediaPrepareTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... strings) {
			// Holds the widget, so a release on the UI thread (onPause) waits until the recorder is
			// prepared and started, and a later start finds the camera gone.
			synchronized (CameraWidget.this) {
				if (isRecording)
					return false;

				// False means no camera is open or prepare failed; in both cases no recorder
				// remains.
				if (prepareVideoRecorder(strings[0])) {
					try {
						mMediaRecorder.start();
						isRecording = true;
					} catch (Exception e) {
						Log.e("test", "start threw exception " + e);
						// Dropping the recorder after a failed start makes the next attempt build
						// a new one; isRecording stays false.
						releaseMediaRecorder();
						return false;
					}
				} else {
					releaseMediaRecorder();
					return false;
				}
				return true;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mListener != null) {
				// isRecording is checked again because a stop task may have run between
				// doInBackground and this UI-thread callback.
				if (result && isRecording) {
					mListener.onStartRecord();
				} else {
					mListener.onStartRecordError();
				}
			}
		}
	}

	/**
	 * Reports success only when a recording was active and stop did not throw.
	 */
	class MediaStopTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... voids) {
			// Holds the widget like MediaPrepareTask, so onPause does not release the recorder
			// while it is stopping.
			synchronized (CameraWidget.this) {
				Boolean ret = false;
				if (!isRecording) {
					ret = false;
				} else {
					try {
						// MediaRecorder.stop throws when no valid data was recorded, and the
						// output is then treated as lost.
						mMediaRecorder.stop();
					} catch (Exception e) {
						Log.e("test", "failed to stop recording");
						current_output = null;
					}

					// Released on both outcomes, which also relocks the camera for the preview.
					releaseMediaRecorder();
					isRecording = false;
					// Null here only when stop threw above, or when no path was ever set.
					if (current_output == null) {
						ret = false;
					} else {
						ret = true;
					}
				}
				return ret;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// isRecording is checked again because a new start may have begun before this runs.
			if (result && mListener != null && !isRecording) {
                Log.v(TAG, "onstop Recording");
				mListener.onStopRecord(current_output);
			} else {
                Log.v(TAG, "stop Recording error");
				if (mListener != null)
					mListener.onStopRecordError();
			}
			// Restarts the preview on the devices where prepareVideoRecorder stopped it.
			if (mCamera != null && isStopPreviewNeeded()) {
				mCamera.startPreview();
			}
		}
	}

	/**
	 * Reset and release errors are swallowed, so the field is cleared and the camera relocked
	 * whatever happens; with no recorder a call does nothing. Relocking gives the camera back to
	 * this process after MediaRecorder used it.
	 */
	private synchronized void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.reset();
			} catch (Exception e) {
			}
			try {
				mMediaRecorder.release();
			} catch (Exception e) {
			}
			mMediaRecorder = null;
			try {
				if (mCamera != null) {
					mCamera.lock(); // lock camera for later use
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Does nothing when no camera is open; it leaves the recorder alone, which is why onPause and
	 * onSurfaceTextureDestroyed release the recorder first.
	 */
	private synchronized void releaseCamera() {
		if (mCamera != null) {
			mCamera.release(); // release the camera for other applications
			mCamera = null;
		}
	}

	/**
	 * Starts from the QUALITY_HIGH profile and replaces only its frame size. A size stored for the
	 * requested kind wins outright. Otherwise, video sizes (or preview sizes when the camera lists
	 * none) outside the area range are dropped and CameraHelper picks one. Returns null only when
	 * the camera reports no sizes at all. mContext must be set by a constructor first.
	 */
	public static CamcorderProfile createProfile(Camera.Parameters params,
                                                 int what, int previewWidth, int previewHeight) {
		CamcorderProfile profile;

        profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        int sizeW, sizeH;
        if (what == PREVIEW_SIZES) {
            sizeW = sp.getInt("preview_width", -1);
            sizeH = sp.getInt("preview_height", -1);
        } else {
            sizeW = sp.getInt("video_width", -1);
            sizeH = sp.getInt("video_height", -1);
        }
        // Both keys must be present, with -1 marking an absent key; fixWeirdPhones writes the
        // preview pair.
        if (sizeW != -1 && sizeH != -1) {
            profile.videoFrameWidth = sizeW;
            profile.videoFrameHeight = sizeH;
            return profile;
        }

        // get preview and recording sizes
        List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
        List<Camera.Size> supportedVideoSizes = params.getSupportedVideoSizes();

        // Cameras without separate video sizes return null here, so the preview list stands in.
        if (supportedVideoSizes == null) {
            supportedVideoSizes = params.getSupportedPreviewSizes();
        }

        if (supportedVideoSizes == null) {
            return null;
        }

        // remove all that are bigger than 800x600 or smaller than SMALLEST_SIZE
        for (int i = 0; i < supportedVideoSizes.size(); i++) {
            if (supportedVideoSizes.get(i).width
                    * supportedVideoSizes.get(i).height > LARGEST_SIZE
                    || supportedVideoSizes.get(i).width
                    * supportedVideoSizes.get(i).height < SMALLEST_SIZE) {
                supportedVideoSizes.remove(i--);
            }
        }
        Camera.Size size;
        // previewHeight and previewWidth are passed in that order, the reverse of this method's
        // parameters; createCamera rotates the display by 90 degrees.
        if (what == PREVIEW_SIZES)
            size =
                    CameraHelper.getOptimalPreviewSize(supportedPreviewSizes,
                            supportedVideoSizes, previewHeight, previewWidth);
        else {
            // This call takes the preview branch, so the recursion is one level deep; its stored
            // or computed size becomes the target for the recorder size.
            CamcorderProfile previewProfile = createProfile(params, PREVIEW_SIZES, previewWidth, previewHeight);
            size =
                    CameraHelper.getOptimalRecorderSize(supportedVideoSizes,
                            previewProfile.videoFrameWidth,
                            previewProfile.videoFrameHeight);
        }
        profile.videoFrameWidth = size.width;
        profile.videoFrameHeight = size.height;
        return profile;
	}

    public void createCameraBack() {
        createCamera(false);
    }

    public void createCameraFront() {
        createCamera(true);
    }

    /**
     * Opens the side chosen by the static front flag.
     */
    public void createCamera() {
        if (front)
            createCameraFront();
        else
            createCameraBack();
    }

	/**
	 * Opens a camera, rotates its display by 90 degrees and builds one parameter set: a device
	 * preview-size override, the preview size from createProfile, the recording hint, and the
	 * stored exposure, white balance, color effect, antibanding and scene mode. mPreview must be
	 * set because its size feeds createProfile.
	 */
	public void createCamera(boolean isFrontCamera) {
        if (isFrontCamera)
    		if (mCamera != null) {
    			releaseCamera();
    		}

        Camera temp;
        if (isFrontCamera)
            temp = CameraHelper.getDefaultFrontFacingCameraInstance();
        else
            temp = CameraHelper.getDefaultBackFacingCameraInstance();
        // Errors from this camera go to onError, which reopens it.
        temp.setErrorCallback(this);

        temp.setDisplayOrientation(90);
        Camera.Parameters params = temp.getParameters();

		// fix weirdos
        fixWeirdPhones(params);

		// Computed after fixWeirdPhones, so a stored override for this device is what
		// createProfile returns.
		CamcorderProfile profile = createProfile(params, PREVIEW_SIZES, mPreview.getWidth(), mPreview.getHeight());
        if (profile != null)
            params.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);
        Log.e("test", "is for video: " + mForVideo);
        if (mForVideo && isRecordingHintOkay()) {
            params.setRecordingHint(true);
        }

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Falls back to the camera's current value when nothing is stored, which leaves
		// compensation unchanged.
		params.setExposureCompensation(settings.getInt("exposure_compensation",
				params.getExposureCompensation()));
		// Each string setting is applied only when stored; null keeps the camera's value.
		String white_balance = settings.getString("white_balance", null);
		if (white_balance != null) {
			params.setWhiteBalance(white_balance);
			// A stored white balance is also locked where the camera supports the lock.
			if (params.isAutoWhiteBalanceLockSupported()) {
				params.setAutoWhiteBalanceLock(true);
			}
		}
		String color_effect = settings.getString("color_effect", null);
		if (color_effect != null)
			params.setColorEffect(color_effect);
		String antibanding = settings.getString("antibanding", null);
		if (antibanding != null)
			params.setAntibanding(antibanding);
		String scene_mode = settings.getString("scene_mode", null);
		if (scene_mode != null)
			params.setSceneMode(scene_mode);

		// All settings are applied in one call, and mCamera is set only after that call returns. A
		// camera that rejects them is released before the error goes on.
		try {
			temp.setParameters(params);
		} catch (RuntimeException e) {
			temp.release();
			throw e;
		}
		mCamera = temp;
	}

    /**
     * Lowercases manufacturer and model and prefixes the manufacturer unless the model already
     * starts with it. For example, manufacturer "acme" with model "X1" gives "acme x1", and model
     * "Acme X1" also gives "acme x1". Every device list here is matched against this form.
     */
    public static String getDeviceInfo() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String model = Build.MODEL.toLowerCase();
        if (!model.startsWith(manufacturer)) {
            return manufacturer + " " + model;
        }
        return model;
    }

    /**
     * Returns the write end of a new pipe, or null if creating the pipe fails.
     */
    FileDescriptor getPipeFD() {
        FileDescriptor pipe = null;

        try {
            pipe = ParcelFileDescriptor.createPipe()[1].getFileDescriptor();
        } catch (Exception e) {
            Log.e(TAG, "getPipeFD : " + e.getMessage());
        }

        return pipe;
    }
	/**
	 * Prepare a media recorder for recording to a file, using the current
	 * camera
	 **/
	private boolean prepareVideoRecorder(String output) {
        // Passes back as true, which selects orientation hint 270.
        return prepareVideoRecorder(true, output);
    }

    /**
     * Configures the recorder in the order MediaRecorder requires: camera and sources, then output
     * format, then encoders, size and rates, then output file, then prepare. With no camera open
     * it returns false and changes nothing. On success the camera stays unlocked for the recorder.
     */
    private boolean prepareVideoRecorder(boolean back, String output) {
        boolean prepared = false;
        if (mCamera != null) {
            if (isStopPreviewNeeded()) {
                mCamera.stopPreview();
            }

            Camera.Parameters params = mCamera.getParameters();

            // Uses stored video_width/video_height, or else picks from the filtered list with the
            // preview size as the target.
            CamcorderProfile profile = createProfile(params, VIDEO_SIZES, mPreview.getWidth(), mPreview.getHeight());

            MediaRecorder mediaRecorder = new MediaRecorder();

            // The camera must be unlocked before setCamera so MediaRecorder can use it;
            // releaseMediaRecorder locks it again.
            mCamera.unlock();
            mediaRecorder.setCamera(mCamera);

            // Set sources
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioChannels(1);

            mediaRecorder.setAudioEncodingBitRate(96000);
            mediaRecorder.setAudioSamplingRate(44100);

            if (profile != null)
                mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

            int minBr = 600000;
            int maxBr = 900000;
            // Used when no profile is available; otherwise replaced below.
            mediaRecorder.setVideoEncodingBitRate(860000);

            if (profile != null) {
                // scale the bitrate linearly with the frame area between minBr and maxBr
                int bitrate = (profile.videoFrameWidth * profile.videoFrameHeight - SMALLEST_SIZE);
                // Areas from SMALLEST_SIZE to LARGEST_SIZE map to 600000..900000. For 640x480:
                // (307200-77120)*300000/402880 = 171326, giving 771326.
                // The long cast keeps that product (about 6.9e10) from overflowing int.
                bitrate = (int) ((long) bitrate * (maxBr - minBr) / (LARGEST_SIZE - SMALLEST_SIZE));
                bitrate += minBr;

                mediaRecorder.setVideoEncodingBitRate(bitrate);
            }
            mediaRecorder.setVideoFrameRate(30);
            // The hint, in degrees, is stored in the MP4 so players rotate the video on playback.
            if (back)
                mediaRecorder.setOrientationHint(270);
            else
                mediaRecorder.setOrientationHint(180);

            // Kept for MediaStopTask, which reports this path after a clean stop.
            current_output = output;
            mediaRecorder.setOutputFile(output);

            // Stored before prepare, so a failed prepare releases it and relocks the camera.
            mMediaRecorder = mediaRecorder;
            try {
                mediaRecorder.prepare();
                prepared = true;
            } catch (IllegalStateException e) {
                Log.e(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
                releaseMediaRecorder();
            } catch (IOException e) {
                Log.e(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
                releaseMediaRecorder();
            }
        }
        return prepared;
	}

    /**
     * Scales the view's content about its center so the frame covers the view, using the larger of
     * the two view/source ratios. For a 1080x1920 view and a 480x640 source, the ratios compare as
     * 0.75 against 0.5625, so scale = 1920/640 = 3. isFrontCamera first maps the stretched texture
     * back to source size (0.444, 0.333), giving final factors of 1.33 by 1, so the frame fills
     * the height and overflows the width.
     */
    private void updateTextureViewSize(float viewWidth, float viewHeight, float sourceWidth, float sourceHeight, boolean isFrontCamera) {
        float myScaleX = 1;
        float myScaleY = 1;
        if (isFrontCamera) {
            myScaleX = sourceWidth / viewWidth;
            myScaleY = sourceHeight / viewHeight;
        }

        float sourceRatio = sourceWidth / sourceHeight;
        float targetRatio = viewWidth / viewHeight;
        float scale = sourceRatio < targetRatio ? viewWidth / sourceWidth : viewHeight / sourceHeight;

        int pivotPointX = (int) (viewWidth / 2f);
        int pivotPointY = (int) (viewHeight / 2f);

        Matrix matrix = new Matrix();
        matrix.setScale(myScaleX * scale, myScaleY * scale, pivotPointX, pivotPointY);
        mPreview.setTransform(matrix);
    }

    /**
     * Returning false keeps the SurfaceTexture from being released by the view; the recorder and
     * camera are released first.
     */
    @Override
    public synchronized boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        releaseMediaRecorder();
        releaseCamera();
        return false;
    }

    /**
     * Also called directly by flip, onResume and onError with the view's own texture and size. It
     * reports onPrepared once the preview has started.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w,
                                          int h) {

        try {
            createCamera();
            try {
			    // A failure to attach is only logged, and the preview still starts below.
			    mCamera.setPreviewTexture(surfaceTexture);
		    } catch (IOException e) {
			    Log.e(TAG, "Surface texture is unavailable or unsuitable" + e.getMessage());
		    }

            Camera.Parameters params = mCamera.getParameters();
            CamcorderProfile cp = createProfile(params, PREVIEW_SIZES, mPreview.getWidth(), mPreview.getHeight());
            // While recording, the view follows the recorder's frame size instead of the
            // preview's.
            if (isRecording)
                cp = createProfile(params, VIDEO_SIZES, mPreview.getWidth(), mPreview.getHeight());

            if (cp != null) {
                Log.v("test", "updating texture view size");
                // Frame height and width are passed swapped because the display is rotated by 90
                // degrees.
                updateTextureViewSize(w, h, cp.videoFrameHeight, cp.videoFrameWidth, true);
            }

            mCamera.startPreview();
            if (mListener != null)
                mListener.onPrepared();
        } catch (Exception e) {
            // Any failure while opening the camera or starting the preview releases and clears
            // mCamera and reports onPreparedError.
            Log.e(TAG, "Camera is unavailable" + e);
            releaseCamera();
            if (mListener != null)
                mListener.onPreparedError();
        }
    }

    /**
     * Rescales for the new view size; any failure, including a missing profile, is only logged.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int w, int h) {
        if (mCamera != null) {
            try {
                Camera.Parameters params = mCamera.getParameters();
                
                CamcorderProfile cp = createProfile(params, PREVIEW_SIZES, mPreview.getWidth(), mPreview.getHeight());
                if (isRecording)
                    cp = createProfile(params, VIDEO_SIZES, mPreview.getWidth(), mPreview.getHeight());

                Log.v("test", "updating texture view size");
                updateTextureViewSize(w, h, cp.videoFrameHeight, cp.videoFrameWidth, true);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Frame updates need no handling.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * Any camera error drops the camera and reopens it through the availability path while the
     * texture is live, which ends in onPrepared or onPreparedError. mPreview must be non-null.
     */
    @Override
    public void onError(int error, Camera camera) {
		Log.v(TAG, "Error occured: " + error);
		releaseCamera();

        if (mPreview.isAvailable()) {
            onSurfaceTextureAvailable(mPreview.getSurfaceTexture(), mPreview.getWidth(), mPreview.getHeight());
		}
    }
}
