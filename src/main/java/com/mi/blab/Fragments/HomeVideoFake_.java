/*
 * Final subclass of HomeVideoFake that records the view from its parent's onCreateView for
 * findViewById and creates instances through builder(). It also reroutes updateCountView so the
 * parent's version runs later on the handler's thread.
 */
package com.mi.blab.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class HomeVideoFake_
    extends HomeVideoFake
{

    private View contentView_;
    /**
     * Bound to the looper of the thread that constructs the fragment. Constructing this class on a
     * thread without a looper fails.
     */
    private Handler handler_ = new Handler();

    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
    }

    private void afterSetContentView_() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static HomeVideoFake_.FragmentBuilder_ builder() {
        return new HomeVideoFake_.FragmentBuilder_();
    }

    public void updateCountView(final int count) {
        // Returns at once. The parent's updateCountView runs when the handler's queue reaches it,
        // so the shown count lags the call, and several calls run in the order posted.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    HomeVideoFake_.super.updateCountView(count);
                } catch (RuntimeException e) {
                    Log.e("HomeVideoFake_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public HomeVideoFake build() {
            HomeVideoFake_ fragment_ = new HomeVideoFake_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
