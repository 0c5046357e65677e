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
    private static boolean check_better_fit(double heuristic, Camera.Size size, double minHueristic, int largest) {
        // A candidate must beat the best score by over 1%; within 2%, it wins only if its area is
        // larger.
        return heuristic < 0.99 * minHueristic || (heuristic < 1.02 * minHueristic && size.width * size.height > largest);
    }

    // selects best PREVIEW size given VIDEO sizes and output sizes
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> prevSizes, List<Camera.Size> vidSizes, int w, int h) {
        Camera.Size optimalSize = null;
        optimalSize = prevSizes.get(prevSizes.size()-1);        
        // Starting at MAX_VALUE means the first pair scored is always accepted.
        float dr = Float.MAX_VALUE;
        float r = 0.0f;
        float screenRatio = (float)(w) / (float)(h);
        float screenToPreviewWeight = 1.0f;
        float videoToPreviewWeight = 1.0f;
        float ratio = 0.0f;
        float hueristic = 0.0f;
        int largest = 0;
        for ( Camera.Size size : prevSizes ) { 
            for ( Camera.Size vidSize : vidSizes ) { 
                ratio = (float)(vidSize.width) / (float)(vidSize.height);
                r = (float)(size.width) / (float)(size.height);
                // Example: preview 1280x720 (1.778), video 640x480 (1.333), screen 1.778 gives
                // 0.444 + 0 = 0.444.
                hueristic = Math.abs(r - ratio) * videoToPreviewWeight + Math.abs(r - screenRatio) * screenToPreviewWeight;
                if ( check_better_fit(hueristic, size, dr, largest) ) {
                    optimalSize = size;
                    dr = hueristic;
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
    public static int getCameraId(int position) {
    	// Returns the first id with a matching facing. Otherwise it returns 0 if any camera
    	// exists, else -1.
    	int mNumberOfCameras = Camera.getNumberOfCameras();

        // Find the ID of the camera with the given facing
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraId = 0;
        for (cameraId = 0; cameraId < mNumberOfCameras; cameraId++) {
        	Camera.getCameraInfo(cameraId, cameraInfo);
        	if (cameraInfo.facing == position) {
        		return cameraId;
        	}
        }
        // no match: fall back to the first camera, or -1 if there is none
        cameraId = 0;
        if( cameraId < mNumberOfCameras ){
        }else{
        	cameraId = -1;
        }
        return cameraId;
    }
            
    /** Get a camera instance */
    private static Camera getDefaultCamera(int position) {
        Camera cam;
        int i = getCameraId(position);
        
        // This device always gets camera 0, whatever facing was requested.
        if( CameraWidget.getDeviceInfo().equals("asus nexus 7") ){
            cam = Camera.open(0);
        }else if( i > -1 && i < Camera.getNumberOfCameras()  ){
            cam = Camera.open(i);
        }else{
            // When no camera was found, i is -1 and camera 0 is still opened.
            cam = Camera.open(0);
        }
        return cam;
    }

}
