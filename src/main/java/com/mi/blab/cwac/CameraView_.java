/*
 * A CameraView that runs stopRecording on a background thread and adds a one-time setup step after
 * inflation. All three constructors funnel into init_, and each static build method constructs the
 * view and then calls onFinishInflate itself, so a view created in code passes through the same
 * setup as one inflated from XML. mAlreadyInflated_ is the state that keeps that setup to one run
 * per instance.
 */
package com.mi.blab.cwac;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class CameraView_ extends CameraView {

    /**
     * Set on the first onFinishInflate, so a second call (for example, from build and then from a
     * later inflation) skips the setup hook.
     */
    private boolean mAlreadyInflated_ = false;

    private Context context_;

    public CameraView_(Context context) {
        super(context);
        init_();
    }

    public CameraView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CameraView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    private void init_() {
        context_ = getContext();
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    private void afterSetContentView_() {
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    public static CameraView build(Context context) {
        CameraView_ instance = new CameraView_(context);
        // A view created in code is never inflated, so without this call afterSetContentView_ and
        // the superclass's onFinishInflate would not run.
        instance.onFinishInflate();
        return instance;
    }

    public static CameraView build(Context context, android.util.AttributeSet attrs) {
        CameraView_ instance = new CameraView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CameraView build(Context context, android.util.AttributeSet attrs, int defStyle) {
        CameraView_ instance = new CameraView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void stopRecording() {
        // Returns at once; the superclass stopRecording runs later on an executor thread, so
        // callers cannot assume recording has stopped when this returns.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CameraView_.super.stopRecording();
                } catch (RuntimeException e) {
                    Log.e("CameraView_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }
}
