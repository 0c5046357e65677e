/*
 * Wires CountryAdapter to Android threads: it stores a context and copies it into mContext, runs
 * populateList's body on BackgroundExecutor, and posts reloadDataSet's body to a Handler.
 * RuntimeExceptions inside either runnable are logged and swallowed.
 */
package com.mi.blab.Adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.mi.blab.Holders.CountryHolder;

import java.util.ArrayList;
import java.util.Locale;

public final class CountryAdapter_
    extends CountryAdapter
{

    private Context context_;
    /**
     * new Handler() binds to the Looper of the thread that builds the adapter, so reloadDataSet
     * runs on the main thread only when getInstance_ is called there. A thread without a Looper
     * throws here.
     */
    private Handler handler_ = new Handler();

    private CountryAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new adapter with empty lists, and populateList must be called before
     * anything shows.
     */
    public static CountryAdapter_ getInstance_(Context context) {
        return new CountryAdapter_(context);
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
            ;
        }
    }

    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if ((context_ instanceof Activity)) {
            Activity activity_ = ((Activity) context_);
        }
        mContext = ((Context) context_);
    }

    /**
     * Swaps the context used for inflation; the country lists are not rebuilt.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void reloadDataSet(final ArrayList<CountryHolder> list) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    // Calls the superclass body directly; calling this override again would just
                    // post another runnable.
                    CountryAdapter_.super.reloadDataSet(list);
                } catch (RuntimeException e) {
                    Log.e("CountryAdapter_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public void populateList(final Locale pLocale) {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    // Runs the superclass list build on the executor thread, and that build ends
                    // by calling the posting reloadDataSet above.
                    CountryAdapter_.super.populateList(pLocale);
                } catch (RuntimeException e) {
                    Log.e("CountryAdapter_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
