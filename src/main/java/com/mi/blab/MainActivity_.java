/*
 * Final subclass of MainActivity that moves attemptLogin onto a BackgroundExecutor thread.
 * intent(context) builds and starts an Intent aimed at this class. Each setContentView variant
 * calls the parent first and then its after-view step.
 */
package com.mi.blab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class MainActivity_
    extends MainActivity
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
    }

    private void afterSetContentView_() {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    @Override
    public void attemptLogin() {
        // Returns at once. The parent's attemptLogin runs later on a background thread, not on the
        // caller's thread.
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    MainActivity_.super.attemptLogin();
                } catch (RuntimeException e) {
                    // Runtime exceptions are logged and swallowed, so the caller learns nothing of
                    // a failed attempt from this call.
                    Log.e("MainActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // The intent names MainActivity_, so starting it launches this subclass.
            intent_ = new Intent(context, MainActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public MainActivity_.IntentBuilder_ flags(int flags) {
            // setFlags replaces any flags set earlier rather than adding to them.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            // Starts the activity through the context that was given to the builder.
            context_.startActivity(intent_);
        }

    }

}
