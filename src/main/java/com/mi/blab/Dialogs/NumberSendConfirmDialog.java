/*
 * Shows a dialog whose title adds LoginController's display number on a second line, asking the
 * user to confirm before the number is submitted. getInstance fills a static field on its first
 * call from NumberSendConfirmDialog_.getInstance_, which keeps one subclass object built from the
 * application context. Pressing the send button may submit the number through LoginController.
 * Pressing the edit button only calls the listener's onCancel.
 */
package com.mi.blab.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;
import com.mi.blab.Consts;
import com.mi.blab.Controllers.LoginController;
import com.mi.blab.Listeners.OnConfirmListener;
import com.mi.blab.R;
import com.solnelix.bonfire.BonfireConsts;

@EBean(scope = Scope.Singleton)
public class NumberSendConfirmDialog {

    private static NumberSendConfirmDialog instance;

    public static synchronized NumberSendConfirmDialog getInstance() {
        if (instance == null) {
            instance = NumberSendConfirmDialog_.getInstance_(BonfireConsts.getContext());
        }
        return instance;
    }

    public void showDialog(final Activity activity, final OnConfirmListener confirm) {

        new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Holo_ButtonBar_AlertDialog))
                .setTitle(activity.getResources().getString(R.string.number_confirmation) + "\n" + LoginController.getInstance().getDisplayNumber())
                .setMessage(activity.getResources().getString(R.string.going_to_send_pin))
                .setPositiveButton(activity.getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (confirm != null)
                            confirm.onConfirm();

                        // The listener's onConfirm runs before submitNumber. submitNumber runs
                        // even when the listener is null, and Consts.TESTINGUI is the only thing
                        // that skips it.
                        if (!Consts.TESTINGUI)
                            LoginController.getInstance().submitNumber();
                    }
                })
                .setNegativeButton(activity.getString(R.string.edit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirm != null)
                            confirm.onCancel();
                    }
                })
                .show();
    }

}
