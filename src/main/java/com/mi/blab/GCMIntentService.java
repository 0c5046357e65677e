/*
 * Receives cloud push messages for the app and turns each one into a system notification, and
 * keeps the current push registration id in a static field. onMessage first configures the shared
 * Bonfire settings, parses the extras into a GCMHolder, and drops messages whose user id is not
 * the signed-in member's. It then switches on the action type to fill in the title and text, to
 * load a post preview image, to update local post state, and to choose which MainActivity_ launch
 * the notification opens. Finally it builds the notification, as a big-picture style when a
 * preview exists, and posts it.
 */
package com.mi.blab;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;
import com.mi.blab.Holders.GCMHolder;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.Media;
import com.mi.blab.dao.Post;
import com.mi.blab.dao.User;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;
import com.solnelix.bonfire.BonfireUtil;

import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    /**
     * Written by setRegId from both the register and unregister callbacks; public and static, so
     * other classes read the latest id here.
     */
    public static String registrationId = null;

    public GCMIntentService() {

        // The base service handles registration for this sender id.
        super(Consts.SENDER_ID);
        BonfireLogger.Log("on registered initiatied: " + Consts.SENDER_ID);
    }

    @Override
    protected void onError(Context context, String errorId) {

        BonfireLogger.Log("on registered error: " + errorId);
        BonfireLogger.Log(errorId);
    }

    /*
     * Builds and shows a notification for an incoming push message,
     * unless it is addressed to another member.
     */
    @SuppressLint("NewApi")
	@Override
    protected void onMessage(Context context, Intent intent) {

        // The service can run with no activity open, so the shared Bonfire settings are filled in
        // on every message, before BlabInterface and GCMHolder are created below.
        BonfireConsts.setContext(context);
        BonfireConsts.setApiKey(Consts.api_key);
        BonfireConsts.setApiUrl(Consts.api_url);
        BonfireConsts.setSenderId(Consts.SENDER_ID);
        BonfireConsts.setMixpanelToken(Consts.MIXPANEL_TOKEN);

        BlabInterface blab = new BlabInterface();
        Bundle extras = intent.getExtras();

        GCMHolder holder = new GCMHolder(extras, this);

        String current_user_id = blab.getMemberMeId();
        // The push is kept when the member id is unknown (null) or the payload user id matches
        // either form of it; e.g. with a decimal id of 42, a payload user id of "42" passes.
        if(current_user_id != null && 
        		!current_user_id.equals(holder.getUser_id()) && !("" + blab.getMemberMeIdDecimal()).equals(holder.getUser_id()) ){
        	BonfireLogger.Log("User doesn't match notification, returning mine: " + current_user_id + "  =  " + blab.getMemberMeIdDecimal() + " theirs " + holder.getUser_id());
        	BonfireLogger.Log(holder.toString());
        	return;
        }
        
        // extract relevant bits
        int action_type = holder.getAction_type();
        String action_id = holder.getAction_id();
        GCMHolder.GCMString title_obj = holder.getTitle();
        GCMHolder.GCMString message_obj = holder.getMessage();
        String title = null;
        if(title_obj != null)
        	title = title_obj.toString();
        String message = null;
        if(message_obj != null)
        	message = message_obj.toString();
        int badge = holder.getBadge();
        
        // Never reassigned, so every push is posted under id 0 and replaces the one before it.
        int notification_id = 0;     
        
        User user = null;
        Bitmap largePic = null;
        // Default tap target: brings MainActivity_ to the front with no extras. GROUP_BLAB and
        // NEW_BLAB replace it with their own intents.
        Intent mIntent = new Intent(context, MainActivity_.class);
        mIntent.setAction(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mIntent, 0);
        
        // The ticker takes the payload title as it is now; the fallback titles set in the switch
        // do not change it.
        Notification.Builder mBuilder =
        		new Notification.Builder(context)
        		.setAutoCancel(true)
        		.setTicker(title)
                .setSmallIcon(R.drawable.app_icon);
        // Only lights are on by default. NEW_BLAB adds vibrate and sound.
        int defaults = Notification.DEFAULT_LIGHTS;
        BonfireLogger.Log("receiving push notification with action type: " + action_type);
        // The codes are GCMHolder's action types; ADDED_TO_TOP_TEN is tracked as "group blab".
        // Any other code still posts, but with no content intent.
        switch(action_type){
			case GCMHolder.GROUP_ADDED_YOU:
				// Refreshes the group list only when the member can be logged in; the notification
				// is posted either way.
				if(blab.loginMember()){
					blab.getGroups(true);
				}
				if(message == null){
					// Fallback text when the payload has no message: the title becomes the second
					// localized argument, so the argument list needs at least two entries.
					title =  title_obj.getLoc_args().get(1);
					message = title_obj.toString();
				}
                mBuilder.setContentIntent(pendingIntent);
                BlabTracker.getInstance().track("push notification", "received", "group added you");
				break;
			case GCMHolder.GROUP_BLAB:
                // Without a login the post cannot be fetched, so the payload title and text are
                // posted with no content intent.
                if (!blab.loginMember()) break;
                BlabTracker.getInstance().track("push notification", "received", "group blab");

                Post p = blab.getPost(action_id);
                // An unknown post ends the method with no notification at all.
                if (p == null) return;
                // Only the first media item's preview is loaded; it becomes the big picture at the
                // end of the method.
                if(p.getId() != null) {
                    List<Media> m = p.getMedia();
                    if(m != null && m.size() > 0){
                        BonfireLogger.Log(m.toString());
                        Media media = m.get(0);
                        if(media != null && media.getPreview_path() != null){
                            BonfireLogger.Log(media.getPreview_path());
                            largePic = BonfireUtil.getBitmapFromUri(Uri.parse(media.getPreview_path()));
                        }
                    } else {
                        BonfireLogger.Log("media is null");
                    }
                }
				if(message == null){
					title = title_obj.getLoc_args().get(1);
					message = title_obj.toString();
				}

                Intent watchIntent = new Intent(context, MainActivity_.class);
                if(p != null) {
                    BonfireLogger.Log("Adding friend id to group push: " + p.getFriend_id());
                    // Read back as a long by MainActivity.checkFriendIntent, which opens that
                    // friend's inbox.
                    watchIntent.putExtra(AppConsts.EXTRA_SHOW_FRIEND_INBOX, p.getFriend_id());
                }
                watchIntent.putExtra(AppConsts.EXTRA_NOTIFICATION_ID, notification_id);
                // Request code 0 with FLAG_UPDATE_CURRENT means a matching pending intent already
                // held by the system gets these new extras instead of keeping its old ones.
                pendingIntent = PendingIntent.getActivity(context, 0, watchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pendingIntent);
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
                break;
			case GCMHolder.NEW_BLAB:
                // Logged in: same preview handling as GROUP_BLAB, plus a sender-named fallback and
                // a tap that opens the sender's inbox.
                if(blab.loginMember()) {
                    p = blab.getPost(action_id);
                    if (p == null) return;
                    if(p.getId() != null) {
                        List<Media> m = p.getMedia();
                        if(m != null && m.size() > 0){
                            Media media = m.get(0);
                            if(media != null && media.getPreview_path() != null){
                                largePic = BonfireUtil.getBitmapFromUri(Uri.parse(media.getPreview_path()));
                            }
                        }

                    }
                    if(message == null) {
                        // Setting user here also makes the sender's friend image the large icon
                        // further down.
                        user = blab.getMember(p.getUser_id());
                        title = user.getUser_name();
                        message = this.getResources().getString(R.string.kPSY, "");
                    }
                    Intent inboxIntent = new Intent(context, MainActivity_.class);
                    inboxIntent.putExtra(AppConsts.EXTRA_SHOW_INBOX, p.getUser_id());
                    inboxIntent.putExtra(AppConsts.EXTRA_NOTIFICATION_ID, notification_id);
                    pendingIntent = PendingIntent.getActivity(context, 0, inboxIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(pendingIntent);
                    mBuilder.setPriority(Notification.PRIORITY_HIGH);
                } else if(message == null){
                    title = getString(R.string.new_blab);
                    if(title_obj != null){
                        message = title_obj.toString();
                    }
                }
                // Vibrate and sound are added whether or not the login succeeded.
                defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
                BlabTracker.getInstance().track("push notification", "received", "new");
				break;
            case GCMHolder.VIEWED:

                // No login check here; the post is looked up from the local store or the interface
                // as it stands.
                p = blab.getPost(action_id);
                BonfireLogger.Log("receiving push for viewed");
                if(message == null) {
                    title = title_obj.getLoc_args().get(0);
                    message = this.getResources().getString(R.string.kPV, "");
                }
                if(p != null){
                    BonfireLogger.Log("setting status of post");
                    // Marks the post as viewed by the other side and saves it, so the chat shows
                    // the read state.
                    p.set_indicator_status(1);
                    p.setViewed_by_other_dttm("NOW");
                    p.save(true);
                }
                mBuilder.setContentIntent(pendingIntent);
                if(p != null) {
                    Friend friend = p.getFriend();
                    // The in-app "viewed" message appears only for private chats, that is, friends
                    // with no group client id.
                    if(friend != null
                            && friend.getGroup_client_id() == null) { // only for private messages
                        BlabErrorManager.getInstance().showError(BonfireConsts.getActivity(), AppConsts.MSG_VIEWED, friend.getUser_name());
                    }
                }

                BlabTracker.getInstance().track("push notification", "received", "read");
                break;
            case GCMHolder.MEMBER_JOINED:
                BonfireLogger.Log("receiving member joined");
                // Falls back only when a title object exists; otherwise title and text may stay
                // null and are then left off the notification.
                if(message == null && title_obj != null){
                    title = title_obj.getLoc_args().get(0);
                    message = title_obj.toString();
                }
                BonfireLogger.Log("receiving member joined with title " + title);
                BonfireLogger.Log("receiving member joined with message " + message);
                mBuilder.setContentIntent(pendingIntent);
                BlabTracker.getInstance().track("push notification", "received", "member join");
                break;
            case GCMHolder.ADDED_TO_TOP_TEN:
                if(message == null){
                    title = title_obj.getLoc_args().get(0);
                    message = title_obj.toString();
                }
                mBuilder.setContentIntent(pendingIntent);
                BlabTracker.getInstance().track("push notification", "received", "group blab");
                break;
            case GCMHolder.FAVORITED:
                if(message == null){
                    // Same fallback as MEMBER_JOINED, using the first localized argument as the
                    // title.
                    title = title_obj.getLoc_args().get(0);
                    message = title_obj.toString();
                }
                mBuilder.setContentIntent(pendingIntent);
                BlabTracker.getInstance().track("push notification", "received", "love");
                break;
			default:
				break;

        }
        mBuilder.setDefaults(defaults);
        // user is set only for NEW_BLAB when the payload had no message.
        if(user != null) {
            Friend f = Friend.getFriendFromUser(user, true);
            // The friend image may be missing, and then no large icon is set.
            Bitmap bm = f.getFriendImage();
            if(bm != null)
                mBuilder.setLargeIcon(bm);
        }

        // Title and text are set only when present, so a push with neither shows just the icon and
        // ticker.
        if(title != null)
            mBuilder.setContentTitle(title);
		if(message != null)
			mBuilder.setContentText(message);
        // Zero or negative badge counts show no number.
        if(badge > 0)
            mBuilder.setNumber(badge);

        BonfireLogger.Log(holder.toString());
        Notification notification;
        // BigPictureStyle needs API 16, so older devices get the plain notification even when a
        // preview loaded; the message doubles as the expanded summary.
        if(largePic != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            notification = new Notification.BigPictureStyle(mBuilder)
                    .bigPicture(largePic)
                    .setSummaryText(message)
                    .build();
        } else {
            notification = mBuilder.build();
        }

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(notification_id, notification);

        // Tracked for every message that gets this far, in addition to the per-type event above.
        BlabTracker.getInstance().track("push notification", "received", "silent");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {

        BonfireLogger.Log("on registered " + registrationId);
        // The registration id is stored here, and nothing else is done with it.
        setRegId(registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {

        BonfireLogger.Log("on unregistered " + registrationId);
        // The id passed on unregistering is stored the same way, replacing the previous value.
        setRegId(registrationId);

    }

    public static void setRegId(String reg_id) {
        registrationId = reg_id;
    }

}
