/*
 * Shows a dialog asking the user to confirm hiding something, and passes the answer to an
 * OnConfirmListener. getInstance fills a static field on its first call from
 * ContactRemoveDialog_.getInstance_, which keeps one subclass object built from the application
 * context of BonfireConsts.getContext(). showDialog builds the dialog and shows it at once. The
 * positive button calls onConfirm and the negative button calls onCancel. Either button does
 * nothing when the listener is null.
 */
package com.mi.blab.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;
import com.mi.blab.Listeners.OnConfirmListener;
import com.mi.blab.R;
import com.solnelix.bonfire.BonfireConsts;

@EBean(scope = Scope.Singleton)
public class ContactRemoveDialog {

    private static ContactRemoveDialog instance;

    public static synchronized ContactRemoveDialog getInstance() {
        if (instance == null) {
            instance = ContactRemoveDialog_.getInstance_(BonfireConsts.getContext());
        }
        return instance;
    }

    public void showDialog(final Activity activity, final OnConfirmListener confirm) {

        // The dialog is themed from the activity that is passed in, not from the singleton's
        // stored context, so it belongs to that activity's window.
        new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Holo_ButtonBar_AlertDialog))
                .setTitle(activity.getResources().getString(R.string.hide_confirmation))
                .setMessage(activity.getResources().getString(R.string.want_to_hide))
                .setPositiveButton(activity.getResources().getString(R.string.hide), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (confirm != null)
                            confirm.onConfirm();
                    }
                })
                .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirm != null)
                            confirm.onCancel();
                    }
                })
                .show();
    }

}
