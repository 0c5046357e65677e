/*
 * Subclass that gives HomeContacts its threading. Methods marked for the UI thread are posted to a
 * Handler created with the instance, and methods marked for the background are handed to
 * BackgroundExecutor. Each wrapper calls the superclass method and logs any RuntimeException
 * instead of letting it escape. Because super.syncInbox and super.addFriendByUsername call
 * stopRefreshing and addFriendResponse through this object, those follow-ups are posted back to
 * the handler. The class also keeps the inflated root view for findViewById and provides a
 * builder.
 */
package com.mi.blab.Fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class HomeContacts_
    extends HomeContacts
{

    /**
     * Holds the root view returned by the superclass's onCreateView. It stays null until then, so
     * findViewById returns null before the view exists.
     */
    private View contentView_;
    private Handler handler_ = new Handler();

    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate and does nothing.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
    }

    private void afterSetContentView_() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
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

    public static HomeContacts_ .FragmentBuilder_ builder() {
        return new HomeContacts_ .FragmentBuilder_();
    }

    /**
     * The flag is cleared later, when the posted runnable runs, not when this method returns.
     */
    public void stopRefreshing() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    HomeContacts_.super.stopRefreshing();
                } catch (RuntimeException e) {
                    Log.e("HomeContacts_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public void showError(final int msg, final int color) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    HomeContacts_.super.showError(msg, color);
                } catch (RuntimeException e) {
                    Log.e("HomeContacts_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public void addedUserMessage(final int msg, final String name, final int color) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    HomeContacts_.super.addedUserMessage(msg, name, color);
                } catch (RuntimeException e) {
                    Log.e("HomeContacts_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * The dialog and the field are captured, so the posted call can update the same dialog the
     * background lookup started from.
     */
    public void addFriendResponse(final boolean response, final String username, final AlertDialog alert, final EditText input) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    HomeContacts_.super.addFriendResponse(response, username, alert, input);
                } catch (RuntimeException e) {
                    Log.e("HomeContacts_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public void addFriendByUsername(final String username, final AlertDialog alert, final EditText input) {
        // The lookup runs on BackgroundExecutor. Its call to addFriendResponse lands on the
        // override above and is posted to the handler.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    HomeContacts_.super.addFriendByUsername(username, alert, input);
                } catch (RuntimeException e) {
                    Log.e("HomeContacts_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public void syncInbox() {
        // Each call queues a separate background sync, so repeated resumes can queue several at
        // once.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    HomeContacts_.super.syncInbox();
                } catch (RuntimeException e) {
                    Log.e("HomeContacts_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * args_ starts as an empty Bundle and nothing in the builder adds to it, so every built
     * fragment gets empty arguments.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public HomeContacts build() {
            HomeContacts_ fragment_ = new HomeContacts_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
