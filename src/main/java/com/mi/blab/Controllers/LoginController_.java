package com.mi.blab.Controllers;

import android.content.Context;
import android.util.Log;

import com.googlecode.androidannotations.api.BackgroundExecutor;

/**
 * Singleton: getInstance_ builds the one instance on its first call and returns it afterwards.
 */
public final class LoginController_
    extends LoginController
{

    private Context context_;
    private static LoginController_ instance_;

    private LoginController_(Context context) {
        context_ = context;
    }

    public static LoginController_ getInstance_(Context context) {
        if (instance_ == null) {
            // LoginController reads its preferences itself, so the context may still be null here.
            instance_ = new LoginController_(context);
        }
        return instance_;
    }

    @Override
    public void submitNumber() {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    LoginController_.super.submitNumber();
                } catch (RuntimeException e) {
                    Log.e("LoginController_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
