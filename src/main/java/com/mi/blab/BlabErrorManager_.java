/*
 * Wraps BlabErrorManager so that showError and hideError run later through a Handler. Any
 * RuntimeException they throw is logged instead of propagated. One object is cached in a static
 * and bound to the application context.
 */
package com.mi.blab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

public final class BlabErrorManager_
    extends BlabErrorManager
{

    private Context context_;
    /**
     * Handler() uses the looper of the thread that constructs this object, so the posted runnables
     * run on that thread.
     */
    private Handler handler_ = new Handler();

    private BlabErrorManager_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(this.context_ instanceof Activity)) {
            return ;
        }
    }

    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    /**
     * The first caller's context fixes the instance, and later calls ignore their argument.
     * destroy() in the superclass does not reset instance_.
     */
    public static BlabErrorManager_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new BlabErrorManager_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

    private static BlabErrorManager_ instance_;

    @Override
    public void hideError() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    BlabErrorManager_.super.hideError();
                } catch (RuntimeException e) {
                    Log.e("BlabErrorManager_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * showError(Activity, int, String) is not overridden, but it calls this overload. Code-based
     * messages are therefore posted too.
     */
    @Override
    public void showError(final Activity activity, final String msg, final int color) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    BlabErrorManager_.super.showError(activity, msg, color);
                } catch (RuntimeException e) {
                    Log.e("BlabErrorManager_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
