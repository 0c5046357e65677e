/*
 * Extends the onboarding fragment so that annotated methods run on the right thread. onSuccess and
 * showError are posted to a Handler, while createUser and syncInbox are handed to
 * BackgroundExecutor, and each wrapper calls the parent body and logs any RuntimeException instead
 * of letting it escape. The view returned by the parent's onCreateView is kept so findViewById can
 * search it, and builder creates instances with an arguments Bundle.
 */
package com.mi.blab.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class OnboardingUsername_
        extends OnboardingUsername {
    /**
     * Created with the object, so posts run on the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler();

    private android.view.View contentView;

    private void init(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView() {
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        return contentView;
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView();
    }

    /**
     * Returns null until onCreateView has stored the content view.
     */
    public android.view.View findViewById(int id) {
        return ((contentView == null)?null:contentView.findViewById(id));
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onSuccess() {
        // Returns at once; the parent's scene switch and tracking run later on the handler's
        // thread instead of the caller's.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    OnboardingUsername_.super.onSuccess();
                } catch (RuntimeException e) {
                    Log.e("OnboardingUsername_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void showError(final int text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    OnboardingUsername_.super.showError(text);
                } catch (RuntimeException e) {
                    Log.e("OnboardingUsername_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void syncInbox() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OnboardingUsername_.super.syncInbox();
                } catch (RuntimeException e) {
                    Log.e("OnboardingUsername_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void createUser(final String phone_number, final String pin, final String user_name, final String name, final String email) {
        // onSubmit already calls this from a new Thread; here the work is queued again on
        // BackgroundExecutor, so that thread ends right after queuing.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OnboardingUsername_.super.createUser(phone_number, pin, user_name, name, email);
                } catch (RuntimeException e) {
                    Log.e("OnboardingUsername_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public static class FragmentBuilder_ {
        private android.os.Bundle args = new android.os.Bundle();

        private FragmentBuilder_() {
            // prevent instantiation
        }

        /**
         * Each build returns a new instance that shares the builder's single args Bundle; the
         * builder offers no way to put values into it.
         */
        public OnboardingUsername build() {
            OnboardingUsername_ fragment_ = new OnboardingUsername_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
