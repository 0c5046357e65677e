/*
 * Wraps the parent service's work so callers return at once. sync and smsReport run the parent's
 * code on a background executor. syncLater runs the parent's code one minute later through
 * handler_, and showSent runs it through handler_ as soon as possible. In every wrapper a
 * RuntimeException from the parent is logged and dropped, so callers never see it. IntentBuilder_
 * builds the Intent that starts this subclass rather than the parent.
 */
package com.mi.blab.Services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class UploadService_
    extends UploadService
{

    /**
     * new Handler() binds to the Looper of the thread that constructs the service, so syncLater
     * and showSent run on that thread.
     */
    private Handler handler_ = new Handler();

    private void init_() {
    }

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    public static UploadService_.IntentBuilder_ intent(Context context) {
        return new UploadService_.IntentBuilder_(context);
    }

    @Override
    public void sync() {
        // Each call queues a separate task, and the caller gets no sign of when or whether the
        // sync finished.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    UploadService_.super.sync();
                } catch (RuntimeException e) {
                    Log.e("UploadService_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void smsReport(final String msg_id, final int result, final boolean delivery) {
        // The arguments are final so the queued task can capture them; each report runs as its own
        // task.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    UploadService_.super.smsReport(msg_id, result, delivery);
                } catch (RuntimeException e) {
                    Log.e("UploadService_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void syncLater() {
        // Every call schedules another run 60000 ms later, and nothing cancels earlier ones, so
        // three calls give three delayed syncs.
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    UploadService_.super.syncLater();
                } catch (RuntimeException e) {
                    Log.e("UploadService_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }, 60000L);
    }

    @Override
    public void showSent(final String name) {
        // The parent's showSent runs after the caller returns, on handler_'s thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    UploadService_.super.showSent(name);
                } catch (RuntimeException e) {
                    Log.e("UploadService_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public static class IntentBuilder_ {

        private Context context_;
        /**
         * get() hands out this same Intent, so later flags() calls also change an Intent already
         * returned; setFlags replaces all flags rather than adding to them.
         */
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, UploadService_.class);
        }

        public Intent get() {
            return intent_;
        }

        public UploadService_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public ComponentName start() {
            // Starts the service with the Intent as built so far; Context.startService returns
            // null when no such service exists.
            return context_.startService(intent_);
        }

    }

}
