/*
 * Turns the extras bundle of a push message into typed fields. The constructor copies each known
 * key only when it is present, so missing keys leave null strings and zero numbers. Title and
 * message arrive as JSON and become GCMString objects that keep a resource key and its arguments.
 * Each gets the context, so its text is looked up from app string resources only when toString is
 * called, not at parse time.
 */
package com.mi.blab.Holders;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.solnelix.bonfire.BonfireLogger;

import java.util.Arrays;
import java.util.List;

public class GCMHolder {
    public static final int SILENT_BLAB = 0;
    public static final int NEW_BLAB = 1;
    public static final int VIEWED = 2;
    public static final int MEMBER_JOINED = 3;
    public static final int WELCOME_BLAB = 4;
    public static final int GROUP_ADDED_YOU = 6;
    public static final int GROUP_CREATED = 7;
    public static final int GROUP_BLAB = 8;
    public static final int ADDED_TO_TOP_TEN = 10;
    private Gson gson;
    public static final int FAVORITED = 11;

    public GCMHolder(Bundle extras, Context context) {
        // Logs the raw bundle before any parsing, so a message that fails to parse is still
        // recorded.
        BonfireLogger.Log(extras.toString());
        gson = new Gson();
        if (extras.containsKey("user_id")) {
            setUser_id(extras.getString("user_id"));
        }
        if (extras.containsKey("from")) {
            setFrom(extras.getString("from"));
        }
        if (extras.containsKey("title")) {
            // If the JSON parses to null, setContext is skipped and the title stays null.
            GCMString title_string = gson.fromJson(extras.getString("title"), GCMString.class);
            if (title_string != null) {
                title_string.setContext(context);
            }
            setTitle(title_string);
        }
        if (extras.containsKey("action_id")) {
            setAction_id(extras.getString("action_id"));
        }
        if (extras.containsKey("message")) {
            GCMString message_string = gson.fromJson(extras.getString("message"), GCMString.class);
            if (message_string != null) {
                message_string.setContext(context);
            }
            setMessage(message_string);
        }
        if (extras.containsKey("action_type")) {
            // Integer.parseInt throws NumberFormatException on a non-numeric or null value, which
            // ends the constructor; the same holds for badge.
            setAction_type(Integer.parseInt(extras.getString("action_type")));
        }

        if (extras.containsKey("collapse_key")) {
            setCollapse_key(extras.getString("collapse_key"));
        }

        if (extras.containsKey("badge")) {
            setBadge(Integer.parseInt(extras.getString("badge")));
        }

    }

    /**
     * An inner class, so each instance belongs to a GCMHolder; its fields map the hyphenated JSON
     * names loc-key and loc-args. Its context must be set before toString can produce text.
     */
    public class GCMString {
        @SerializedName("loc-args")
        private List<String> loc_args;
        @SerializedName("loc-key")
        private String loc_key;
        private Context context;

        /**
         *
         * @return
         * The loc_args
         */
        public List<String> getLoc_args() {
            return loc_args;
        }

        /**
         *
         * @param loc_args
         * The loc-args
         */
        public void setLoc_args(List<String> loc_args) {
            this.loc_args = loc_args;
        }

        /**
         *
         * @return
         * The loc_key
         */
        public String getLoc_key() {
            return loc_key;
        }

        /**
         *
         * @param loc_key
         * The loc-key
         */
        public void setLoc_key(String loc_key) {
            this.loc_key = loc_key;
        }

        @Override
        public String toString() {
            // Resolves the text each time it is called. Any failure, such as no context or an
            // unknown key (id 0), is logged and yields "". No args fill no placeholders.
            String text = "";
            try {
                // Finds a string resource whose name equals loc_key in this app's package.
                int resID = context.getResources().getIdentifier(loc_key , "string", context.getPackageName());
                // Copies the list into an Object[] for the varargs format call; for example, args
                // ["x","y"] fill placeholders %1$s and %2$s in order.
                Object[] objs = loc_args == null ? new Object[0] : Arrays.copyOf(loc_args.toArray(), loc_args.size(), Object[].class);
                text = context.getResources().getString(resID, objs);
            } catch (Exception e) {
                BonfireLogger.Log(e);
            }
            return text;
        }

        public void setContext(Context context) {
            this.context = context;
        }
    }

    private String user_id;
    private String from;
    private GCMString title;
    private String action_id;
    private GCMString message;
    private int action_type;
    private String collapse_key;
    private int badge;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public GCMString getTitle() {
        return title;
    }

    public void setTitle(GCMString title) {
        this.title = title;
    }

    public String getAction_id() {
        return action_id;
    }

    public void setAction_id(String action_id) {
        this.action_id = action_id;
    }

    public GCMString getMessage() {
        return message;
    }

    public void setMessage(GCMString message) {
        this.message = message;
    }

    /**
     * Boxes the int field, so the result is never null and is 0 when no action_type was sent.
     */
    public Integer getAction_type() {
        return action_type;
    }

    public void setAction_type(int action_type) {
        this.action_type = action_type;
    }

    public String getCollapse_key() {
        return collapse_key;
    }

    public void setCollapse_key(String collapse_key) {
        this.collapse_key = collapse_key;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    @Override
    public String toString() {
        // Title and message are printed through GCMString.toString, so this resolves their
        // localized text, or prints null when absent; user_id is left out.
        return "action_type: " + getAction_type() +
                " action_id: " + getAction_id() +
                " title: " + getTitle() +
                " message: " + getMessage() +
                " badge: " + getBadge() +
                " from: " + getFrom() +
                " collapse_key: " + getCollapse_key();
    }
}
