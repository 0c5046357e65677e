/*
 * Extends the fragment to move work onto other threads: verifyPin runs on BackgroundExecutor,
 * while onSuccess and onError are posted to this class's handler. In each case a RuntimeException
 * is logged instead of propagating. It keeps the created view so that findViewById can search it,
 * and builder creates instances carrying an arguments Bundle.
 */
package com.mi.blab.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.mi.blab.dao.User;
import com.solnelix.bonfire.APIResponse;

public final class OnboardingVerification_
    extends OnboardingVerification
{

    private View contentView_;
    /**
     * Separate from the parent's private handler. Created with the fragment, it posts to the
     * looper of the thread that constructed it.
     */
    private Handler handler_ = new Handler();

    public OnboardingVerification_() {

    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the parent's inflated view so findViewById can search it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    public View findViewById(int id) {
        // Before onCreateView has run, or if it returned null, there is nothing to search, so null
        // is returned.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static OnboardingVerification_.FragmentBuilder_ builder() {
        return new OnboardingVerification_.FragmentBuilder_();
    }

    

    

    /**
     * The parent's verifyPin body calls onError and onSuccess from a background thread, so these
     * overrides post the work to the handler instead of touching views directly.
     */
    public void onError(final APIResponse<User, ?> result) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    OnboardingVerification_.super.onError(result);
                } catch (RuntimeException e_) {
                    Log.e("OnboardingVerification_", ("A runtime exception was thrown while executing code in a runnable"), e_);
                }
            }

        }
        );
    }

    public void onSuccess(final String number, final String pin, final String full_name, final String username) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    OnboardingVerification_.super.onSuccess(number, pin, full_name, username);
                } catch (RuntimeException e_) {
                    Log.e("OnboardingVerification_", ("A runtime exception was thrown while executing code in a runnable"), e_);
                }
            }

        }
        );
    }

    public void verifyPin(final String phone_number, final String pin) {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    OnboardingVerification_.super.verifyPin(phone_number, pin);
                } catch (RuntimeException e_) {
                    Log.e("OnboardingVerification_", ("A runtime exception was thrown while executing code in a runnable"), e_);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        /**
         * Nothing is ever added to args_, so build always sets an empty Bundle, and every fragment
         * built by one builder shares that same Bundle.
         */
        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public OnboardingVerification build() {
            OnboardingVerification_ fragment_ = new OnboardingVerification_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
