/*
 * Subclass of HomeCameraFragment that keeps the inflated root view for lookups and adds a builder.
 * It runs createDevice, startRecord and _backgroundStopRecording on BackgroundExecutor instead of
 * the calling thread. Each override queues a Runnable that calls the parent version; runtime
 * exceptions inside it are logged and swallowed, so callers see neither a result nor an error.
 */
package com.mi.blab.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.mi.blab.Holders.ContactViewHolder;

public final class HomeCameraFragment_
    extends HomeCameraFragment
{

    private View contentView_;

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This hook runs before the parent onCreate and is empty here.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored so that findViewById searches this fragment's own view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    public View findViewById(int id) {
        // Before onCreateView has run, or if it returned null, lookups return null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static HomeCameraFragment_ .FragmentBuilder_ builder() {
        return new HomeCameraFragment_ .FragmentBuilder_();
    }

    @Override
    public void _backgroundStopRecording(final boolean save) {
        // Returns at once, so stopRecord returns before shouldSave is set and the camera stops.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    HomeCameraFragment_.super._backgroundStopRecording(save);
                } catch (RuntimeException e) {
                    Log.e("HomeCameraFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void startRecord(final ContactViewHolder holder) {
        // The holder is captured by the Runnable; currentContact and video_path are set later, on
        // the worker thread.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    HomeCameraFragment_.super.startRecord(holder);
                } catch (RuntimeException e) {
                    Log.e("HomeCameraFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void createDevice() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    HomeCameraFragment_.super.createDevice();
                } catch (RuntimeException e) {
                    Log.e("HomeCameraFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Builds the fragment with an empty argument Bundle, and no setter adds arguments.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public HomeCameraFragment build() {
            HomeCameraFragment_ fragment_ = new HomeCameraFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
