package com.mi.blab.cwac;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds a camera preview and the recorder of a running recording. Nothing in the app records
 * through it yet (CameraView_ only wraps stopRecording).
 */
public class CameraView extends FrameLayout {

	protected MediaRecorder recorder;

	public CameraView(Context context) {
		super(context);
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Stops and releases the running recording, if any. */
	public void stopRecording() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}
}
