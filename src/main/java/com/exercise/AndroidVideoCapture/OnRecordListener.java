/*
 * Callbacks reporting preview setup and recording start and stop outcomes from the camera widget.
 */
package com.exercise.AndroidVideoCapture;

public interface OnRecordListener {
	boolean isForVideo = true;

	public void onPrepared();
	public void onPreparedError();
	public void onStartRecord();
	public void onStartRecordError();
	public void onStopRecord(String path);
	public void onStopRecordError();
}
