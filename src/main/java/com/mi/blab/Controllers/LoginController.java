/*
 * Singleton store for sign-up details. Pin, numbers, username and name are kept in fields and
 * mirrored to the default SharedPreferences. Each getter returns the field if it is set and
 * otherwise falls back to the stored preference, so values can outlive the in-memory instance.
 * getInstance builds the instance through the AndroidAnnotations-generated LoginController_ and
 * loads preferences once a context exists; until then writes reach only the fields. Locale and
 * bitmap live only in memory. submitNumber sends the number for verification on a background
 * thread.
 */
package com.mi.blab.Controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;
import com.mi.blab.Interfaces.BlabInterface;
import com.solnelix.bonfire.BonfireConsts;

import java.util.Locale;

@EBean(scope = Scope.Singleton)
public class LoginController {
    private static LoginController instance;
    /**
     * Static and shared by all callers; it stays null until getInstance runs with a non-null
     * context.
     */
    private static SharedPreferences prefs;

    private String pin;
    private Locale locale;
    private String displayNumber;
    private String number;
    private String username;
    private String name;
    private Bitmap bitmap;

    public void put(String key, String value)
    {
        // Without preferences the write is dropped silently, though the setter has already updated
        // the field.
        if(prefs != null)
        {
            prefs.edit().putString(key, value).apply();
        }
    }
    public String get(String key)
    {
        // A null result means either the key is absent or preferences are not loaded yet.
        return prefs != null ? prefs.getString(key, null) : null;
    }
    public String getPin()
    {
        // Once setPin("1234") has run, the field answers; after a restart the field is null and
        // the saved "pin" preference is returned.
        return pin != null ? pin : get("pin");
    }

    public void setPin(String pin)
    {
        this.pin = pin;
        put("pin", pin);
    }

    public Locale getLocale()
    {
        return locale;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    public String getDisplayNumber()
    {
        return displayNumber != null ? displayNumber : get("displayNumber");
    }

    public void setDisplayNumber(String displayNumber)
    {
        this.displayNumber = displayNumber;
        put("displayNumber", displayNumber);
    }

    public String getNumber() {
        return number != null ? number : get("number");
    }

    public void setNumber(String number)
    {
        this.number = number;
        put("number", number);
    }

    public String getUsername()
    {
        return username != null ? username : get("username");
    }

    public void setUsername(String username)
    {
        this.username = username;
        put("username", username);
    }
    /**
     * Synchronized so that concurrent first calls create a single instance and load preferences
     * only once.
     */
    public static synchronized LoginController getInstance()
    {
        if(instance == null)
        {
            instance = LoginController_.getInstance_(BonfireConsts.getContext());
        }
        Context context = BonfireConsts.getContext();
        // Checked on every call, so preferences are picked up on a later call if the context was
        // null at first.
        if(prefs == null && context != null)
        {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return instance;
    }
    /**
     * The generated subclass runs this off the UI thread.
     */
    @Background
    public void submitNumber()
    {
        BlabInterface user_client = new BlabInterface();
        // Reads the field directly, so it sends the value set in this process, without getNumber's
        // preference fallback.
        user_client.verifyPhone(number);
    }

    public String getName()
    {
        return name != null ? name : get("name");
    }

    public void setName(String name)
    {
        this.name = name;
        put("name", name);
    }

    /**
     * Not persisted; getBitmap returns null after the instance is recreated.
     */
    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }
    public Bitmap getBitmap()
    {
        return bitmap;
    }

}
