package com.mi.blab.Dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Singleton subclass that keeps the context it was built with.
 */
public final class ContactRemoveDialog_
    extends ContactRemoveDialog
{

    private Context context_;
    private static ContactRemoveDialog_ instance_;

    /**
     * Private, so instances only come from getInstance_.
     */
    private ContactRemoveDialog_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
        }
    }

    public void rebind(Context context) {
    }

    /**
     * The Activity will be given by using context.
     * No UiThreadBlock is used to inject the Activity.
     */
    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if ((context_ instanceof Activity)) {
            Activity activity;
            activity = ((Activity) context_);
        }
    }

    /**
     * The mechanism to get the Instance of this class.
     */
    public static ContactRemoveDialog_ getInstance_(Context context) {
        if (instance_ == null) {
            // Keeps the application context rather than the passed one, so the cached singleton
            // never holds a caller's Activity.
            instance_ = new ContactRemoveDialog_(context.getApplicationContext());
        }
        return instance_;
    }

}
