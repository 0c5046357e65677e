/*
 * Records front-camera video to an MP4 file while showing a live preview in a supplied
 * SurfaceView. The constructor opens the camera and registers a surface callback. When the surface
 * is created or changes, setPreviewDisplay picks a preview size, resizes the view to match and
 * starts the preview. recordStart hands the camera to a MediaRecorder that writes to a file named
 * from the current time, recordStop ends the recording, and close stops any recording before
 * releasing the camera.
 */
package com.solnelix.bonfire;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CamcorderHelper {
	
	/**
	 * Set only after recorder.start() returns and cleared at the start of recordStop, so a start
	 * that fails leaves it false.
	 */
	private boolean recording = false;
	private MediaRecorder recorder = null;
	private String video_file_location;
	int cameraId = CameraInfo.CAMERA_FACING_BACK;
	
	private Size optimal_preview_size;
	private Size optimal_video_size;
	private String preview_file_location;
	
	private Camera mCamera = null;
	
	private SurfaceHolder mHolder;
	/**
	 * Creating the surface starts the preview and any change restarts it; surfaceDestroyed does
	 * nothing, so the camera is only released through close().
	 */
	private SurfaceHolder.Callback cameraCallback = new SurfaceHolder.Callback() {
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
		public void surfaceCreated(SurfaceHolder holder) {
			setPreviewDisplay(holder);
		}
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (mHolder.getSurface() == null){
				// preview surface does not exist
				return;
			}

			// stop preview before making changes
			try {
				// The preview is stopped before setPreviewDisplay sets a new preview size, because
				// Camera expects that size to be set before startPreview.
				mCamera.stopPreview();
			} catch (Exception e) {
				BonfireLogger.Log(e);
			}

			// start preview with new settings
			try {
				setPreviewDisplay(holder);
			} catch (Exception e){				
				BonfireLogger.Log("Error starting camera preview: " + e.getMessage());
			}
		}
	};
	
	/**
	 * Both values are read once, when the helper is constructed.
	 */
	private Activity activity = BonfireConsts.getActivity();
	private Point display_size = DisplayHelper.getDisplaySize();
	private SurfaceView surfaceView;
	private int MAX_WIDTH = 640;
	
	/**
	 * The camera is opened before the callback is registered, so the callback finds mCamera
	 * already set.
	 */
	public CamcorderHelper(SurfaceView sv){
		surfaceView = sv;		
		getCamera();
		initHolder(sv);
	}
	
	private void initHolder(SurfaceView sv){
		mHolder = sv.getHolder();
		mHolder.addCallback(cameraCallback);
	}

	/**
	 * Opens the camera lazily and rotates its preview 90 degrees for portrait. If open fails, the
	 * error is logged and mCamera stays null, which setPreviewDisplay checks for.
	 */
	public Camera getCamera() {
		if (mCamera == null) {
			try {
				mCamera = Camera.open(CameraInfo.CAMERA_FACING_FRONT);
				mCamera.setDisplayOrientation(90);
			} catch (Exception e) {
				BonfireLogger.Log(e);
			}
		}
		return mCamera;
	}
	
	/**
	 * The recording is stopped first because the recorder is still using the camera; an exception
	 * from stopPreview is ignored so that release still runs.
	 */
	public void close() {
		// recording in progress, try and stop it
		if (recording){
			recordStop();
		}
		// camera exists, stop the preview and release
		if (mCamera != null){
			try {
				mCamera.stopPreview();
			} catch (Exception e) {
			}
			try {
				mCamera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * If prepare failed inside initRecorder, start() throws, the error is logged and recording
	 * stays false.
	 */
	public void recordStart() {
		if (!recording){
			initRecorder();
			try {
				recorder.start();				
				recording = true;
			} catch (Exception e){
				BonfireLogger.Log(e);
			}
		}
	}
	
	@SuppressLint("InlinedApi")
	private void initRecorder() {		
		if (mHolder != null){
			BonfireLogger.Log("initRecorder mHolder not null");
			// create recorder
			recorder = new MediaRecorder();			
			// MediaRecorder can only use the camera after the preview is stopped and the camera is
			// unlocked.
			mCamera.stopPreview();
			mCamera.unlock();
			recorder.setCamera(mCamera);
			// set up
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setVideoEncodingBitRate(700000);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setAudioEncodingBitRate(64000);
			recorder.setAudioChannels(1);
			recorder.setOrientationHint(270);
			// The file is named by seconds since the epoch, so a clock reading of 1234 seconds
			// gives 1234.mp4, and two recordings started in the same second get the same name.
			int ts = (int) (System.currentTimeMillis()/1000);
			video_file_location = getFileLocation(ts + ".mp4");
			BonfireLogger.Log("video_file_location: " + video_file_location);
			recorder.setOutputFile(video_file_location);
			// add surface view for preview
			recorder.setPreviewDisplay(mHolder.getSurface());
			// prepare for recording
			BonfireLogger.Log("about to prepare");
			// Failures here are only printed; recordStart finds out when start() throws.
			try {
				recorder.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {				
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * The flag is cleared before stop(), so it reads false even if stopping throws.
	 */
	public void recordStop() {
		if (recording){
			recording = false;
			// stop recording
			if (recorder != null){
				try {
					recorder.stop();
					recorder.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public boolean isRecording() {
		return recording;
	}

	/**
	 * Creates the videos directory under external storage on every call and limits read and write
	 * access to the owner, then appends the file name.
	 */
	private String getFileLocation(String filename) {

		String file_location;

		file_location = Environment.getExternalStorageDirectory().getAbsolutePath();
		file_location += "/Blabs/vids/";

		File dir = new File(file_location);
		dir.mkdirs();
		dir.setReadable(true, true);
		dir.setWritable(true, true);
		
		return (file_location + filename);
	}
	
	public String getVideoFileLocation(){
		return video_file_location;
	}
	
	/**
	 * Uses one getParameters/setParameters pass to choose and set the preview size, resize the
	 * view, attach the holder and start the preview; any failure is printed.
	 */
	public void setPreviewDisplay(SurfaceHolder holder) {
		if (mCamera != null){
			try {
				Parameters params = mCamera.getParameters();
				List<Size> preview_sizes = params.getSupportedPreviewSizes();
				Size preview_size = getOptimalPreviewSize(preview_sizes);				

				setSurfaceViewSize(preview_size.width, preview_size.height);

				params.setPreviewSize(preview_size.width, preview_size.height);
				mCamera.setParameters(params);
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();	
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private void setSurfaceViewSize(int width, int height) {
		// The view fills the window width and takes its height from the preview's aspect ratio.
		// Camera sizes are landscape while the display is rotated, so a 1280x720 preview on a
		// 1080-wide window gives 1080 * 1.777… = 1920.
		int w = activity.getWindow().getDecorView().getWidth();
		
		double ratio = (float) width / height;
		int final_height = (int) (w * ratio);
		int final_width = w;
		
		if (surfaceView != null){
			LayoutParams params = new RelativeLayout.LayoutParams(final_width, final_height);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			surfaceView.setLayoutParams(params);
			if (mHolder != null){
				mHolder.setFixedSize(final_width, final_height);
			}
		}
	}

	// call this after the camera has been initialized so we can pull actual system available sizes
	private Size getOptimalPreviewSize(List<Size> sizes) {

		int h = activity.getWindow().getDecorView().getHeight();
		int w = activity.getWindow().getDecorView().getWidth();
		// The window's height/width ratio is compared with each size's width/height because the
		// preview is rotated 90 degrees.
		double targetRatio = (double) h / w;
		
		if (sizes == null || sizes.size() == 0){
			return null;
		}

		Size optimalSize = null;
		ArrayList<Size> matching_ratios = new ArrayList<Size>();

		for (Size size : sizes){
			int size_w = size.width;
			int size_h = size.height;
			double sizeRatio = ((double) size_w / size_h);
			// A size whose dimensions equal the window's dimensions swapped is an exact fit; if
			// several match, the last one wins.
			if (size_w == h && size_h == w){
				optimalSize = size;
			}
			if (sizeRatio == targetRatio){
				matching_ratios.add(size);
			}
		}

		if (optimalSize == null && matching_ratios.size() > 0){
			// find largest option with the matching ratio
			for (Size size : matching_ratios){
				int size_w = size.width;
				int size_h = size.height;
				// Among sizes whose ratio matches exactly, a size replaces the current pick only
				// if it is at least as large in both dimensions.
				if (optimalSize == null || (size_w >= optimalSize.width && size_h >= optimalSize.height)){
					optimalSize = size;
				}
			}
		}
		
		if (optimalSize == null) {
			// Try to find an size match aspect ratio and size
			double minDiff = Float.MAX_VALUE;
			int wDiff = Integer.MAX_VALUE;
			int hDiff = Integer.MAX_VALUE;
			for (Size size : sizes) {
				int size_w = size.width;
				int size_h = size.height;
				double sizeRatio = (double) size_w / size_h;
				if (optimalSize == null || (Math.abs(sizeRatio - targetRatio) < minDiff && Math.abs(size_w - h) < wDiff && Math.abs(size_h - w) < hDiff)) {

					optimalSize = size;
					minDiff = Math.abs(sizeRatio - targetRatio);
					wDiff = Math.abs(size_w - h);
					hDiff = Math.abs(size_h - w);
				}
			}
		}

		return optimalSize;
	}

}
