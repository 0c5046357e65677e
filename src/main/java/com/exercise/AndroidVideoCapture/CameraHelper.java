package com.exercise.AndroidVideoCapture;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

/**
 * {@code CameraHelper} provides methods for interacting with the android camera.
 */
public class CameraHelper {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    // a size fits better if its heuristic is clearly lower, or about equal but with a larger area
    private static boolean check_better_fit(double heuristic, Camera.Size size, double minHeuristic, int largest) {
        // A candidate must beat the best score by over 1%; within 2%, it wins only if its area is
        // larger.
        return heuristic < 0.99 * minHeuristic || (heuristic < 1.02 * minHeuristic && size.width * size.height > largest);
    }

    // selects best PREVIEW size given VIDEO sizes and output sizes
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> prevSizes, List<Camera.Size> vidSizes, int w, int h) {
        Camera.Size optimalSize = null;
        optimalSize = prevSizes.get(prevSizes.size()-1);        
        // Starting at MAX_VALUE means the first pair scored is always accepted.
        float minHeuristic = Float.MAX_VALUE;
        float previewRatio = 0.0f;
        float screenRatio = (float)(w) / (float)(h);
        float screenToPreviewWeight = 1.0f;
        float videoToPreviewWeight = 1.0f;
        float videoRatio = 0.0f;
        float heuristic = 0.0f;
        int largest = 0;
        for ( Camera.Size size : prevSizes ) { 
            for ( Camera.Size vidSize : vidSizes ) { 
                videoRatio = (float)(vidSize.width) / (float)(vidSize.height);
                previewRatio = (float)(size.width) / (float)(size.height);
                // Example: preview 1280x720 (1.778), video 640x480 (1.333), screen 1.778 gives
                // 0.444 + 0 = 0.444.
                heuristic = Math.abs(previewRatio - videoRatio) * videoToPreviewWeight + Math.abs(previewRatio - screenRatio) * screenToPreviewWeight;
                if ( check_better_fit(heuristic, size, minHeuristic, largest) ) {
                    optimalSize = size;
                    minHeuristic = heuristic;
                    largest = size.width * size.height;
                }
            }
        }
        return optimalSize;
    }

    // given a list of sizes returns the optimal match for the given width and height
    public static Camera.Size getOptimalRecorderSize(List<Camera.Size> sizes, int w, int h) {
        Camera.Size optimalSize = null;
        double targetRatio = (double)w / h;
        // A null list gives null, but an empty list throws on the get below.
        if (sizes == null) return null;
        
        optimalSize = sizes.get(sizes.size()-1);

        double minDiff = Double.MAX_VALUE;

        int largest = 0;
        double tempDiff = Double.MAX_VALUE;
        // Try to find a size matching the aspect ratio
        for (Camera.Size size : sizes) {
            // Example: 1920x1080 against a 4:3 target gives |1.778 - 1.333| = 0.444.
            tempDiff = Math.abs((double) size.width / size.height - targetRatio);
            if (check_better_fit(tempDiff, size, minDiff, largest)) {
                optimalSize = size;
                minDiff = tempDiff;
                largest = size.width * size.height;
            }
        }
        Log.v("CameraWidget", "chosen size is " + optimalSize.width + " x " + optimalSize.height);
        return optimalSize;
    }

    /** Get the default instance of Camera object */
    public static Camera getDefaultCameraInstance(){
        return Camera.open();
    }
    
    /** Get a back facing instance of Camera object */
    public static Camera getDefaultBackFacingCameraInstance(){
        return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }
    
    /** Get a front facing instance of Camera object */
    public static Camera getDefaultFrontFacingCameraInstance(){
        return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }    
    
    /** Get the camera id by facing position */
    public static int getCameraId(int facing) {
    	// Returns the first id with a matching facing. Otherwise it returns 0 if any camera
    	// exists, else -1.
    	int numberOfCameras = Camera.getNumberOfCameras();

        // Find the ID of the camera with the given facing
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraId = 0;
        for (cameraId = 0; cameraId < numberOfCameras; cameraId++) {
        	Camera.getCameraInfo(cameraId, cameraInfo);
        	if (cameraInfo.facing == facing) {
        		return cameraId;
        	}
        }
        // no match: fall back to the first camera, or -1 if there is none
        cameraId = 0;
        if( cameraId < numberOfCameras ){
        }else{
        	cameraId = -1;
        }
        return cameraId;
    }
            
    /** Get a camera instance */
    private static Camera getDefaultCamera(int facing) {
        Camera cam;
        int cameraId = getCameraId(facing);
        
        // This device always gets camera 0, whatever facing was requested.
        if( CameraWidget.getDeviceInfo().equals("asus nexus 7") ){
            cam = Camera.open(0);
        }else if( cameraId > -1 && cameraId < Camera.getNumberOfCameras()  ){
            cam = Camera.open(cameraId);
        }else{
            // When no camera was found, cameraId is -1 and camera 0 is still opened.
            cam = Camera.open(0);
        }
        return cam;
    }

}
