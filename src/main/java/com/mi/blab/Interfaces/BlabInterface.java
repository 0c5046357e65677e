/*
 * Bridges the app's local greenDAO database and its REST API. A Retrofit client built in
 * createClient sends each call with app, language and token headers, and the wrapper methods store
 * what comes back through the entities' save methods and the inherited daoSession. Most reads
 * query local tables; getMember and getPost call the server only when no usable local row exists.
 * Feed and group sync page through the server 50 rows at a time and keep a since timestamp in
 * shared preferences. Sending a post runs as createPost, which swaps a stored pending post for the
 * server's post and queues SMS rows, then doFileUpload, which streams the preview and media files
 * to the URLs on that post.
 */
package com.mi.blab.Interfaces;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.exercise.AndroidVideoCapture.CameraWidget;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mi.blab.API;
import com.mi.blab.AppConsts;
import com.mi.blab.BlabErrorManager;
import com.mi.blab.BlabTracker;
import com.mi.blab.BlabUtil;
import com.mi.blab.Consts;
import com.mi.blab.DAO;
import com.mi.blab.R;
import com.mi.blab.Tasks.GCMTask;
import com.mi.blab.dao.Activation;
import com.mi.blab.dao.ActivationDao;
import com.mi.blab.dao.BlabDao;
import com.mi.blab.dao.BlabGroup;
import com.mi.blab.dao.BlabGroupDao;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.ContactDao;
import com.mi.blab.dao.Device;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.FriendDao;
import com.mi.blab.dao.GroupServerContact;
import com.mi.blab.dao.GroupServerContactDao;
import com.mi.blab.dao.GroupUser;
import com.mi.blab.dao.GroupUserDao;
import com.mi.blab.dao.Media;
import com.mi.blab.dao.Phone;
import com.mi.blab.dao.Post;
import com.mi.blab.dao.PostDao;
import com.mi.blab.dao.ServerContact;
import com.mi.blab.dao.ServerContactDao;
import com.mi.blab.dao.Sms;
import com.mi.blab.dao.SmsDao;
import com.mi.blab.dao.Upload;
import com.mi.blab.dao.UploadDao;
import com.mi.blab.dao.User;
import com.mi.blab.dao.UserDao;
import com.mi.blab.dao.Variant;
import com.solnelix.bonfire.APIConverter;
import com.solnelix.bonfire.APIResponse;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;
import com.solnelix.bonfire.BonfireUtil;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

/**
 * Inherits context, daoSession and the saved-token helpers from API. Both constructors build the
 * Retrofit client at once, so every instance can make calls as soon as it exists.
 */
public class BlabInterface extends API {

    /**
     * Retrofit proxy for BlabClient. Each createClient call replaces it, and every network wrapper
     * below goes through it.
     */
    private BlabClient client;
    /**
     * Include parameters appended to several BlabClient paths, asking for media, contacts and
     * image data in the same response.
     */
    private static final String includes = "&include=media&include=contacts&include=image";
    /**
     * Page size for the feed, viral join and group endpoints. getMemberInbox and getGroups treat a
     * page of exactly 50 rows as a sign that more rows follow, so those checks must change
     * together with this value.
     */
    private static final String limit = "&limit=50";
    /**
     * Sideload parameters that name the related records returned alongside the results. Callers
     * store them with getSideloads().save() before they handle the results.
     */
    private static final String sideloads = "sideload=user&sideload=recipient_groups" +
            "&sideload=recipient_users&sideload=recipient_contacts&sideload=participant_users" +
            "&sideload=participant_contacts";
    /**
     * Gson-backed converter installed on the RestAdapter, so every request body and response in
     * BlabClient goes through it.
     */
    private APIConverter converter;

    /**
     * Hands the context to API first, then builds the client.
     */
    public BlabInterface(Context c){
        super(c);
        createClient();
    }

    /**
     * Builds the client without passing a context. doFileUpload uses this constructor only to read
     * the member id.
     */
    public BlabInterface(){
        createClient();
    }

    /**
     * Calling this again swaps in a new client and converter for this instance.
     */
    public void createClient(){
        // SQL logging follows Consts.LOG_SQL, except in PROD, where the static flags are left
        // unchanged.
        if (Consts.ENV != AppConsts.PROD){
            QueryBuilder.LOG_SQL = Consts.LOG_SQL;
            QueryBuilder.LOG_VALUES = Consts.LOG_SQL;
        }

        // Runs before every request, so the headers follow current state. The auth token is read
        // on each call, and a request made before any token exists goes out without X-Auth-Token.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("User-Agent", BonfireUtil.getUserAgent(Consts.short_app_name));
                request.addHeader("Accept-Language", Locale.getDefault().getLanguage());
                request.addHeader("X-Api-Token",Consts.api_key);
                String auth_token = getAuthToken();
                if (auth_token != null){
                    request.addHeader("X-Auth-Token", auth_token);
                }
            }
        };

        // LOWER_CASE_WITH_UNDERSCORES maps camelCase Java field names to snake_case JSON keys, so
        // a field named fullName would be read from full_name. Field names that are already
        // lowercase with underscores map unchanged.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        converter = new APIConverter(gson);

        // Calls are not logged: headers, URLs and bodies carry the auth and API tokens.
        RestAdapter rest_adapter = new RestAdapter.Builder()
                .setEndpoint(Consts.api_url)
                .setRequestInterceptor(requestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setConverter(converter)
                .build();
        client = rest_adapter.create(BlabClient.class);
    }

    /**
     * Posts the SMS row to the sent-report endpoint and drops the response. A RetrofitError is not
     * caught here, so it reaches the caller.
     */
    public void smsSentReport(Sms sms){
        client.smsSentReport(sms);
    }

    /**
     * Same as smsSentReport, for the delivery-report endpoint, with the same error behaviour.
     */
    public void smsDeliveryReport(Sms sms){
        client.smsDeliveryReport(sms);
    }

    /**
     * Turns the saved member id into an int using its last seven hex digits, or returns -1 when no
     * id is saved. Seven digits keep the value at or below 0xFFFFFFF (268435455), inside int
     * range. Example: an id ending in 00000abc gives 0000abc, which is 2748. An id shorter than
     * seven characters throws StringIndexOutOfBoundsException, and non-hex digits throw
     * NumberFormatException.
     */
    public int getMemberMeIdDecimal(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String saved_user_id = sp.getString("user_id", null);
        if (saved_user_id == null) {
            return -1;
        } else {
            String hex_string = saved_user_id.substring(saved_user_id.length() - 7);
            return Integer.parseInt(hex_string, 16);
        }
    }


    /**
     * Returns the id that createMember stores under user_id, or null before signup. The "me"
     * lookups, the device registration and the inbox queries all depend on it.
     */
    public String getMemberMeId(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("user_id", null);
    }

    /**
     * Finds a live group by exact title, skipping deleted and pending-delete rows. greenDAO's
     * unique() returns null when nothing matches and throws when more than one live group shares
     * the title.
     */
    public BlabGroup findGroupByName(String name){
        return daoSession.getBlabGroupDao().queryBuilder()
            .where(BlabGroupDao.Properties.Title.eq(name),
                BlabGroupDao.Properties._status.notEq(BlabDao.STATUS_DELETED),
                BlabGroupDao.Properties._status.notEq(BlabDao.STATUS_PENDING_DELETE))
                .unique();
    }

    /**
     * Counts friends with exactly this user name and returns true for any count above zero.
     */
    public boolean doesFriendExistByUsername(String username){
        QueryBuilder<Friend> qb = daoSession.getFriendDao().queryBuilder();
        qb.where(FriendDao.Properties.User_name.eq(username));
        long count = qb.count();
        if (count > 0){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Local lookup only. addFriendByUsername treats a null result as the signal to search the
     * server.
     */
    public User getUserByUsername(String username){
        return daoSession.getUserDao().queryBuilder().where(UserDao.Properties.User_name.eq(username)).unique();
    }

    /**
     * limit(1) makes unique() return the first match instead of throwing when several groups share
     * a client id. Returns null when none does.
     */
    public BlabGroup getGroupByClientId(Long id){
        return daoSession.getBlabGroupDao().queryBuilder()
            .limit(1)
            .where(BlabGroupDao.Properties.Client_id.eq(id))
            .unique();
    }

    /**
     * Finds the Friend row created for a group by the group's local client id. limit(1) keeps
     * unique() from throwing on duplicates, as in getGroupByClientId.
     */
    public Friend getFriendByGroupClientId(Long group_client_id){
        return daoSession.getFriendDao().queryBuilder()
                .limit(1)
                .where(FriendDao.Properties.Group_client_id.eq(group_client_id))
                .unique();
    }

    /**
     * Friend for a server user id, first match only. Returns null when no friend has that user.
     */
    public Friend getFriendByUserId(String id){
        return daoSession.getFriendDao().queryBuilder()
                .limit(1)
                .where(FriendDao.Properties.User_id.eq(id))
                .unique();
    }

    /**
     * Friend with exactly this user name, first match only. getFriends and updateFriendByUsername
     * match by substring instead.
     */
    public Friend getFriendByUsername(String username){
        return daoSession.getFriendDao().queryBuilder()
                .limit(1)
                .where(FriendDao.Properties.User_name.eq(username))
                .unique();
    }

    /**
     * Likes a post on the server. Errors are logged and swallowed, so callers cannot tell whether
     * the like took effect.
     */
    public void postLike(String post_id){
        try {
            client.postLike(post_id);
        } catch (RetrofitError error){
            BonfireLogger.Log(error);
        }
    }

    /**
     * Mirror of postLike for the unlike endpoint, with the same silent error handling.
     */
    public void postUnlike(String post_id){
        try {
            client.postUnlike(post_id);
        } catch (RetrofitError error){
            BonfireLogger.Log(error);
        }
    }

    /**
     * Resolves a user by name, first from the local user table and then through the find endpoint,
     * and builds a Friend from it with the given cascade flag. Returns true whenever a user is
     * found either way. Tracking labels are Existing for a local hit, Found User for a server hit
     * and User Not Found for an empty list. Error carries the HTTP status, or 0 when there is no
     * response or the result list is null.
     */
    public boolean addFriendByUsername(String username, boolean cascade) {
        boolean track = true;
        // Adding Blab Bot as a friend isn't tracked as a user action.
        if (AppConsts.BLAB_BOT_NAME.equals(username)) {
            track = false;
        }

        // check if it already exists and add that
        User user = getUserByUsername(username);
        if (user == null) {
            // if not add it via API
            try {
                BonfireLogger.Log("add by username: " + username);
                APIResponse<User, BlabSideLoads> response = client.find(username);
                if (response != null) {
                    List<User> users = response.getResults();
                    // saved it back into the DB
                    if (users != null && users.size() > 0) {
                        BonfireLogger.Log("add by username saving: " + String.valueOf(users.get(0)));
                        user = users.get(0);
                        // Saved so that the next lookup of this name is answered from the local
                        // table.
                        user.save();
                        if (track) {
                            BlabTracker.getInstance().track("Friend", "Add", "Found User");
                        }
                    } else {
                        if (track) {
                            if (users == null) {
                                BlabTracker.getInstance().track("Friend", "Add", "Error", 0L);
                            } else {
                                BlabTracker.getInstance().track("Friend", "Add", "User Not Found");
                            }
                        }
                    }
                }
            } catch (RetrofitError error) {
                BonfireLogger.Log(error);
                if (track) {
                    if (error.getResponse() != null) {
                        BlabTracker.getInstance().track("Friend", "Add", "Error", error.getResponse().getStatus());
                    } else {
                        BlabTracker.getInstance().track("Friend", "Add", "Error", 0L);
                    }
                }
            }
        } else {
            if (track) {
                BlabTracker.getInstance().track("Friend", "Add", "Existing");
            }
        }
        if (user != null) {
            // The Friend built here is not returned; callers see only the boolean.
            Friend.getFriendFromUser(user, cascade);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shorthand for the signed-in member, resolved through the saved user_id.
     */
    public User getMember(){
        return getMember("me");
    }

    /**
     * Resolves "me" to the saved id, then reads the local user and falls back to the server when
     * there is no row or the row has no id. Returns null when "me" has no saved id or the server
     * sends no results. Sideloads are saved before the user, and a RetrofitError reaches the
     * caller.
     */
    public User getMember(String member_id){
        if (member_id.equals("me")){
            member_id = getMemberMeId();
            if (member_id == null){
                return null;
            }
        }

        // load() looks up by primary key, so member_id must be the server user id, not a user
        // name.
        User user = daoSession.getUserDao().load(member_id);
        if (user == null || user.getId() == null) {
            APIResponse<User, BlabSideLoads> r = client.getMember(member_id);
            r.getSideloads().save();
            if (r.getResults().size() > 0){
                user = r.getResults().get(0);
                user.save();
            }
        }
        return user;
    }

    /**
     * Asks the server to verify the phone, passing the referrer saved in preferences or null.
     * Returns true only if the call finished without a RetrofitError.
     */
    public boolean verifyPhone(String phone_number){
        boolean sent = false;
        try {
            String referrer = PreferenceManager.getDefaultSharedPreferences(context).getString("referrer", null);
            client.verifyPhone(phone_number, referrer);
            sent = true;
        } catch (RetrofitError e) {
            BonfireLogger.Log(e);
        }
        return sent;
    }

    /**
     * Requests a call carrying the PIN for this phone, sending the SIM operator code and name.
     * Returns the server response, or null after a RetrofitError, whose body is also logged when
     * present.
     */
    public APIResponse<User, BlabSideLoads> callMe(String phone_number, String sim_operator, String sim_operator_name){
        APIResponse<User, BlabSideLoads> res = null;
        try {
            res = client.callMe(phone_number, sim_operator, sim_operator_name);
        } catch (RetrofitError e) {
            BonfireLogger.Log(e);
            if (e != null && e.getBody() != null)
                BonfireLogger.Log(e.getBody().toString());
        }
        return res;
    }

    /**
     * Checks the PIN the user entered against the phone; the endpoint also includes the image.
     * Returns null when the call fails, so callers must handle null as well as an error status in
     * the response.
     */
    public APIResponse<User, BlabSideLoads> verifyPin(String phone_number, String pin){
        APIResponse<User, BlabSideLoads> res = null;
        try {
            res = client.verifyPin(phone_number, pin);
        } catch (RetrofitError e) {
            BonfireLogger.Log(e);
            if (e != null && e.getBody() != null)
                BonfireLogger.Log(e.getBody().toString());
        }
        return res;
    }

    /**
     * Signup without an email; null is passed on as the email.
     */
    public APIResponse<User, BlabSideLoads> createMember(String phone_number, String pin, String user_name, String full_name) {
        return createMember(phone_number, pin, user_name, full_name, null);
    }

    /**
     * Signs up a member. On success it stores the session in a fixed order: the user row, the auth
     * token, the user_id preference, then the device registration, and finally the signup event.
     * The saved referrer is copied into the request when present. On a RetrofitError the error
     * body, cast to APIResponse, is returned instead of null, so callers get the server's error
     * response. That body can be null when the error carries none.
     */
    public APIResponse<User, BlabSideLoads> createMember(String phone_number, String pin,
                String user_name, String full_name, String email) {
        APIResponse<User, BlabSideLoads> res = null;
        User new_user = new User();
        new_user.setUser_name(user_name);
        new_user.setPhone(phone_number);
        new_user.setPhone_verification_token(pin);
        new_user.setFull_name(full_name);
        new_user.setEmail(email);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String referrer = sp.getString("referrer", null);
        if (referrer != null) {
            new_user.referrer = referrer;
        }

        try {
            res = client.createMember(new_user);
            res.getSideloads().save();
            if (res.getResults().size() > 0){
                User user = res.getResults().get(0);
                if (user != null && user.getId() != null){
                    // insertOrReplace rather than save, so any row already stored under this id is
                    // overwritten.
                    daoSession.getUserDao().insertOrReplace(user);
                    String auth_token = user.getAuth_token();
                    // The token and user_id are stored before createDevice runs, so getMemberMeId
                    // already returns the new member when the device is registered.
                    setSavedAuthToken(auth_token);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("user_id", user.getId());
                    edit.commit();
                    createDevice(user.getId());

                    // track the signup
                    new_user.setId(user.getId());
                    new_user.setCreated_dttm(user.getCreated_dttm());
                    // The tracker gets the user built locally, with the entered name, phone and
                    // email, plus the server id and creation time copied in.
                    BlabTracker.getInstance().signup(new_user);
                }
            }
        } catch (RetrofitError error) {
            BonfireLogger.Log(error);
            res = (APIResponse<User, BlabSideLoads>) error.getBody();
        }
        return res;
    }

    /**
     * Reads the single stored device row. unique() throws if the table holds more than one row and
     * returns null when it is empty.
     */
    public Device getDevice(){
        return daoSession.getDeviceDao().queryBuilder().unique();
    }

    /**
     * Creates the group on the server and saves the returned group with the caller's local
     * client_id copied over, so lookups keyed by client id still find it. Returns null on an empty
     * result or a RetrofitError.
     */
    public BlabGroup createGroup(BlabGroup group){
        try {
            APIResponse<BlabGroup, BlabSideLoads> res = client.createGroup(group);
            if (res.getResults().size() > 0){
                BlabGroup created_group = res.getResults().get(0);
                created_group.setClient_id(group.getClient_id());
                created_group.save(true);
                return created_group;
            }
        } catch (RetrofitError error) {
            BonfireLogger.Log(error);
        }
        return null;
    }

    /**
     * Enrolls in the topn-android experiment and returns the assigned variant. Returns null when
     * the result is empty or the call fails.
     */
    public Variant topNExperiment(){
        try {
            APIResponse<Variant, BlabSideLoads> res = client.topNExperiment();
            if (res.getResults().size() > 0){
                return res.getResults().get(0);
            }
        } catch (RetrofitError error) {
            BonfireLogger.Log(error);
        }
        return null;
    }

    /**
     * Same pattern as topNExperiment, for the multi-select button experiment.
     */
    public Variant multiSelectButton(){
        try {
            APIResponse<Variant, BlabSideLoads> res = client.multiSelectButton();
            if (res.getResults().size() > 0){
                return res.getResults().get(0);
            }
        } catch (RetrofitError error) {
            BonfireLogger.Log(error);
        }
        return null;
    }

    /**
     * Registers the device for the saved member, or with no user id before signup.
     */
    public Device createDevice(){
        return createDevice(getMemberMeId());
    }
    /**
     * Builds or updates the single local device row and registers it with the server. The GCM id,
     * Android ids, OS and device details are refreshed on every call, while user_id is overwritten
     * only when one is given. When the server returns a device, that object replaces the local one
     * and is saved. Otherwise the local object comes back without being saved.
     */
    public Device createDevice(String user_id){
        Device device = getDevice();
        if (device == null){
            device = new Device();
        }
        if (user_id != null){
            device.setUser_id(user_id);
        }
        device.setDevice_type("android");
        device.setGcm_registration_id(GCMTask.getRegistrationId());
        device.setAndroid_id(BonfireUtil.getAndroidId());
        device.setAndroid_udid(BonfireUtil.getUdid());
        device.setOs_version(BonfireUtil.getOsVersion());
        device.setDevice_details(BonfireUtil.getDeviceInfo());

        // A failure while reading the operator is logged and does not stop the registration.
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // MCC+MNC and name of the network operator the device is registered to
            device.operator = manager.getNetworkOperator();
            device.operator_name = manager.getNetworkOperatorName();
        } catch (Exception e) {
            BonfireLogger.Log(e);
        }


        // Uses the current activity's package name when one is set, and the application context's
        // otherwise.
        if (BonfireConsts.getActivity() == null){
            device.setApp_identifier(BonfireConsts.getContext().getPackageName());
        } else {
            device.setApp_identifier(BonfireConsts.getActivity().getPackageName());
        }

        // The camera summary is built only while the stored debug text is null or empty. Without a
        // camera widget or a camera the text stays "", which triggers another attempt on the next
        // call.
        String debug = "";
        if (device.getDevice_debug() == null || device.getDevice_debug().equals("")) {
                CameraWidget cw = CameraWidget.getInstance();
                try {
                    BonfireLogger.Log("creating device");
                    if (cw != null) {
                        BonfireLogger.Log("device camera widget exists ");
                        Camera c = cw.getCamera();
                        if (c != null) {
                            BonfireLogger.Log("device camera exists ");
                            Camera.Parameters p = c.getParameters();
                            List<Camera.Size> previewSizes = p.getSupportedPreviewSizes();
                            if (previewSizes != null) {
                                debug += "previewSizes: ";
                                for (Camera.Size size : previewSizes) {
                                    // Each size adds "WxH , ", e.g. "1280x720 , 640x480 , ".
                                    debug += size.width + "x" + size.height + " , ";
                                }
                            }

                            List<Camera.Size> videoSizes = p.getSupportedVideoSizes();
                            if (videoSizes != null) {
                                debug += "\n - videoSizes: ";
                                for (Camera.Size size : videoSizes) {
                                    debug += size.width + "x" + size.height + " , ";
                                }
                            }

                            WindowManager wm = (WindowManager) BonfireConsts.getContext().getSystemService(Context.WINDOW_SERVICE);
                            Display display = wm.getDefaultDisplay();
                            int width = display.getWidth();
                            int height = display.getHeight();
                            // Records the profile that CameraWidget picks for these parameters,
                            // its preview sizes and the display's width and height.
                            CamcorderProfile selected = CameraWidget.createProfile(p, CameraWidget.PREVIEW_SIZES, width, height);
                            debug += "\n - selected: " + selected.videoFrameWidth + " x " + selected.videoFrameHeight;
                        }
                    }
                } catch (RetrofitError error) {
                    BonfireLogger.Log(error);
                }
            device.setDevice_debug(debug);
        }

        // Keeps the local object so its debug text can be copied onto the server's device, which
        // then replaces device.
        Device local_device = device;
        try {
            APIResponse<Device, BlabSideLoads> res = client.createDevice(device);
            res.getSideloads().save();
            if (res.getResults().size() > 0){
                device = res.getResults().get(0);
                device.setDevice_debug(local_device.getDevice_debug());
                device.save(true);
            }
        } catch (RetrofitError error) {
            BonfireLogger.Log(error);
        }
        return device;
    }

    /**
     * Local check only, with no network call: true when a member id is saved, a user row exists
     * for it and a saved auth token exists.
     */
    public boolean loginMember(){
        boolean login_success = false;
        String user_id = getMemberMeId();
        if (user_id != null) {
            User user = daoSession.getUserDao().load(user_id);
            if (user != null) {
                String auth_token = getSavedAuthToken();
                if (auth_token != null) {
                    login_success = true;
                }
            }
        }
        return login_success;
    }
    /**
     * Returns the stored inbox without syncing.
     */
    public LazyList<Post> getMemberInbox(){
        return getMemberInbox(false);
    }

    /**
     * Resets every post with a non-zero indicator to 0 and saves each row.
     */
    public void clearAllIndicators() {
        QueryBuilder<Post> qb = daoSession.getPostDao().queryBuilder()
            .where(PostDao.Properties._indicator_status.notEq(0));

        Iterator<Post> ittr = qb.listIterator();
        while (ittr != null && ittr.hasNext()) {
            Post p = ittr.next();
            p.set_indicator_status(0);
            p.save(true);
            BonfireLogger.Log("saving post as not active");
        }
    }

    /**
     * Returns the post with the given id if it is in a processing state.
     */
    public Post getProcessingPost(String post_id) {
        Post pending_post = null;
        if (post_id != null) {
            PostDao postDao = DAO.getInstance().getPostDao();
            pending_post = postDao.queryBuilder().where(PostDao.Properties._status.eq(BlabDao.STATUS_PROCESSING),
                PostDao.Properties.Id.eq(post_id))
                .unique();
        }
        return pending_post;
    }

    /**
     * Marks the newest pending post of the friend ("pendingPost" + friend id + "-" +
     * (pending_count - 1)) as failed, with status and indicator 3. A null id or a missing post
     * does nothing.
     */
    public void removePendingPost(Long friend_id) {
        if (friend_id != null) {
            PostDao postDao = DAO.getInstance().getPostDao();
            // pending_count defaults to 1, so with no stored value the key ends in "-0". For
            // friend 12 with pending_count 3 the key is "pendingPost12-2".
            int pending_count = PreferenceManager.getDefaultSharedPreferences(BonfireConsts.getContext()).getInt("pending_count", 1);
            Post pending_post = postDao.load("pendingPost" + friend_id + "-" + (pending_count - 1));
            if (pending_post != null) {
                pending_post.set_status(BlabDao.STATUS_FAILED);
                pending_post.set_indicator_status(3);
                pending_post.save(true);
            }
        }
    }



    /**
     * Sets the local state of a post from the server and saves it. Own posts become active, with
     * indicator 1 when viewed_by_me_dttm holds a value other than the text "null", and indicator 4
     * otherwise. Posts from others become active if unviewed and deleted if already viewed, which
     * drops viewed posts out of the live inbox queries.
     */
    public void handleNewPost(Post p) {
        if (p.getUser_id().equals(getMemberMeId())){
            if (p.getViewed_by_me_dttm() != null && ! p.getViewed_by_me_dttm().equals("null")) {
                p.set_status(BlabDao.STATUS_ACTIVE);
                p.set_indicator_status(1);
                p.save(true);
            } else {
                p.set_status(BlabDao.STATUS_ACTIVE);
                p.set_indicator_status(4);
                p.save(true);
            }
        } else {
            if (p.getViewed_by_me_dttm() == null){
                BonfireLogger.Log("about to save post unviewed from someone else");
                p.set_status(BlabDao.STATUS_ACTIVE);
                p.save();
            } else {
                BonfireLogger.Log("Already viewed by me " + p.getViewed_by_me_dttm());
                p.set_status(BlabDao.STATUS_DELETED);
                p.save(true);
            }
        }
    }

    /**
     * Lists server contacts in a group whose full name contains find. A null find becomes "", so
     * the pattern is "%%", which matches every non-null name; % or _ inside find act as LIKE
     * wildcards.
     */
    public List<ServerContact> getServerContactsWithGroup(String group_id, String find){
        QueryBuilder<ServerContact> qb = daoSession.getServerContactDao().queryBuilder();

        if (find == null){
            find = "";
        }

        // The membership test is a raw SQL subquery, so it must match the GROUP_SERVER_CONTACT
        // table and column names exactly.
        WhereCondition where = qb.and(ServerContactDao.Properties.Full_name.like("%" + find + "%"),
            new WhereCondition.StringCondition("ID IN (SELECT SERVER_CONTACT_ID FROM GROUP_SERVER_CONTACT where GROUP_ID = ? and _STATUS=0)", String.valueOf(group_id)));
        qb.where(where);

        Query<ServerContact> query = qb.build();
        return query.list();
    }

    /**
     * Same shape as getServerContactsWithGroup, matching user names against the GROUP_USER table.
     */
    public List<User> getUsersWithGroup(String group_id, String find){
        QueryBuilder<User> qb = daoSession.getUserDao().queryBuilder();

        if (find == null){
            find = "";
        }

        WhereCondition where = qb.and(UserDao.Properties.User_name.like("%" + find + "%"),
                new WhereCondition.StringCondition("ID IN (SELECT USER_ID FROM GROUP_USER where GROUP_ID = ? and _STATUS=0)", String.valueOf(group_id)));
        qb.where(where);

        Query<User> query = qb.build();
        return query.list();
    }

    /**
     * Returns null for a null group id, and otherwise a possibly empty list of active membership
     * rows.
     */
    public List<GroupServerContact> getGroupServerContacts(String groupId) {
        List<GroupServerContact> gsc = null;
        if (groupId != null) {
            GroupServerContactDao gscDao = DAO.getInstance().getGroupServerContactDao();
            gsc = gscDao.queryBuilder().where(GroupServerContactDao.Properties._status.eq(BlabDao.STATUS_ACTIVE),
                                            GroupServerContactDao.Properties.Group_id.eq(groupId)).list();

        }
        return gsc;
    }

    /**
     * Groups marked for deletion locally. getGroups and findGroupByName hide them.
     */
    public List<BlabGroup> getPendingGroupDeletes() {
        BlabGroupDao gDao = DAO.getInstance().getBlabGroupDao();
        return gDao.queryBuilder().where(BlabGroupDao.Properties._status.eq(BlabDao.STATUS_PENDING_DELETE)).list();
    }


    public List<GroupUser> getGroupUsers(String groupId) {
        List<GroupUser> gu = null;
        if (groupId != null) {
            GroupUserDao guDao = DAO.getInstance().getGroupUserDao();
            gu = guDao.queryBuilder().where(GroupUserDao.Properties._status.eq(BlabDao.STATUS_ACTIVE), GroupUserDao.Properties.Group_id.eq(groupId)).list();
        }
        return gu;
    }

    /**
     * With update set, pulls changed groups page by page before reading. Each fetched group is
     * saved and gets its Friend row. The largest updated_ts seen is stored under
     * last_group_fetched_time after the loop, even when a page failed. In every case it returns a
     * lazy list of groups that are neither deleted nor pending delete, which the caller must
     * close.
     */
    public LazyList<BlabGroup> getGroups(boolean update) {
        if (update) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            Long last_fetched_time = sp.getLong("last_group_fetched_time", 0);
            // As in getMemberInbox, the since value stays fixed for all pages.
            Long new_fetched_time = last_fetched_time;
            int offset = 0;
            boolean more = true;
            while (more) {
                more = false;
                try {
                    APIResponse<BlabGroup, BlabSideLoads> result = null;
                    if (last_fetched_time == null || last_fetched_time.equals(0)){
                        result = client.getGroups(offset);
                    } else {
                        result = client.getGroups(last_fetched_time, offset);
                    }
                    result.getSideloads().save();
                    List<BlabGroup> groups = result.getResults();
                    for (BlabGroup g : groups) {
                        g.save();
                        Friend.getFriendFromGroupId(g.getId(), false);
                        if (g.getUpdated_ts() > new_fetched_time) {
                            new_fetched_time = g.getUpdated_ts();
                        }
                    }
                    // A full page means another may follow. Example: 120 groups arrive as pages of
                    // 50, 50 and 20 at offsets 0, 50 and 100, and the short page ends the loop. A
                    // RetrofitError leaves more false, which also ends the sync.
                    if (groups.size() == 50) {
                        more = true;
                        offset += 50;
                    }
                } catch (RetrofitError error) {
                    BonfireLogger.Log(error);
                    if (error != null) {
                        Response res = error.getResponse();
                        if (res != null) {
                            BlabTracker.getInstance().track("post_prepare_upload", "failed with error", res.getReason(), res.getStatus());
                        } else {
                            BlabTracker.getInstance().track("post_prepare_upload", "failed with error", "error - no response");
                        }
                    }
                }
            }
            SharedPreferences.Editor edit = sp.edit();
            edit.putLong("last_group_fetched_time", new_fetched_time);
            // commit() writes synchronously, so the next sync reads the new since value.
            edit.commit();
        }

        QueryBuilder<BlabGroup> qb = daoSession.getBlabGroupDao().queryBuilder()
                .where(BlabGroupDao.Properties._status.notEq(BlabDao.STATUS_DELETED),
                        BlabGroupDao.Properties._status.notEq(BlabDao.STATUS_PENDING_DELETE));
        return qb.listLazy();
    }

    /**
     * Joins through the viral endpoint with the download flag set.
     */
    public Post getViralPost(String number, String referrer) {
        return getViralPost(number, referrer, true);
    }

    /**
     * Calls the viral-join endpoint with the phone number and referrer and stores the first
     * returned post. The post's share_token goes to preferences, handleNewPost sets its state, and
     * saveMedia receives the download flag. Returns null when no post comes back or the call
     * fails.
     */
    public Post getViralPost(String number, String referrer, boolean download) {
        Post post = null;
        try {
            APIResponse<Post, BlabSideLoads> result = client.viralJoin(number, referrer);
            BonfireLogger.Log("about to save sideloads: ");
            if (result != null) {
                result.getSideloads().save();
                List<Post> posts = result.getResults();
                boolean testing = false;
                if (testing){
                    BlabSideLoads sl = new BlabSideLoads();
                    List<User> l = new ArrayList<User>();
                    User u = new User();
                    u.setId("190e9bed-9a46-4729-0000-00000000663c");
                    u.set_type("member");
                    u.setUser_name("test droid");
                    u.setFull_name("test droid");
                    u.setCreated_dttm("2014-10-03 17:00:46");
                    l.add(u);
                    sl.setMember(l);
                    sl.save();

                    post = new Post();
                    Media m = new Media();
                    m.setId("8fb30d79-e432-1aaa-0000-000000008918");
                    m.set_type("media");
                    m.setFull(null,null,"https://cdn.example/video/8fb30d79-e432-1aaa-0000-000000008918_f.mp4");
                    m.setPreview(null,null,"https://cdn.example/images/8fb30d79-e432-1aaa-0000-000000008918_p.jpg");

                    List<Media> ml = new  ArrayList<Media>();
                    ml.add(m);
                    post.media = ml;
                    post.setId("0501afdd-b4b8-5a86-0000-0000000084eb");
                    post.set_type("blab");
                    post.setUser_id("190e9bed-9a46-4729-0000-00000000663c");
                    post.setLike_cnt(0);
                    post.setCreated_dttm("2014-10-03 18:17:02");
                    post.setCreated_ts(1412360222L);
                    post.setUpdated_ts(1412812176L);

                    post.saveMedia(true);
                    handleNewPost(post);

                } else if (posts != null && posts.size() > 0) {
                    post = posts.get(0);

                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    // Saved with commit() before the post is handled, so the token is on disk even
                    // if a later step throws.
                    sp.edit().putString("share_token", post.getShare_token()).commit();
                    handleNewPost(post);
                    post.saveMedia(download);
                }
            }
        } catch (RetrofitError error) {
            BonfireLogger.Log(error);
            if (error != null) {
                Response res = error.getResponse();
                if (res != null) {
                    BlabTracker.getInstance().track("post_prepare_upload", "failed with error", res.getReason(), res.getStatus());
                } else {
                    BlabTracker.getInstance().track("post_prepare_upload", "failed with error", "error - no response");
                }
            }
        }
        return post;
    }

    /**
     * Syncs the feed when force_refresh is set, then returns unviewed posts sent by others or
     * addressed to me, or null when no member id is saved. The sync pages through 50 posts at a
     * time with the since value fixed at the stored time and runs handleNewPost on each post. Once
     * the loop ends it stores the largest updated_ts under last_fetched_time3, even after a failed
     * page. The caller must close the returned LazyList.
     */
    public LazyList<Post> getMemberInbox(boolean force_refresh){
        if (force_refresh){
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            Long last_fetched_time = sp.getLong("last_fetched_time3", 0);
            Long new_fetched_time = last_fetched_time;
            int offset = 0;
            boolean more = true;
            while(more) {
                more = false;
                try {
                    BonfireLogger.Log("offset: " + offset);
                    APIResponse<Post, BlabSideLoads> result = null;
                    if (last_fetched_time == null || last_fetched_time.equals(0)) {
                        result = client.getMemberFeed(offset);
                    } else {
                        result = client.getMemberFeed(last_fetched_time, offset);
                    }
                    BonfireLogger.Log(result.toString());
                    BonfireLogger.Log("about to save sideloads: ");
                    result.getSideloads().save();
                    List<Post> posts = result.getResults();
                    BonfireLogger.Log("going through posts: " + posts.size());
                    for (Post p : posts) {
                        handleNewPost(p);
                        if (p.getUpdated_ts() > new_fetched_time) {
                            new_fetched_time = p.getUpdated_ts();
                        }
                    }
                    // Example: 120 new posts come back as 50, 50 and 20 at offsets 0, 50 and 100,
                    // and the short third page stops the loop.
                    if (posts.size() == 50) {
                        more = true;
                        offset += 50;
                    }
                } catch (RetrofitError error) {
                    BonfireLogger.Log(error);
                    if (error != null) {
                        Response res = error.getResponse();
                        if (res != null) {
                            BlabTracker.getInstance().track("post_prepare_upload", "failed with error", res.getReason(), res.getStatus());
                        } else {
                            BlabTracker.getInstance().track("post_prepare_upload", "failed with error", "error - no response");
                        }
                    }
                }
            }
            SharedPreferences.Editor edit = sp.edit();
            edit.putLong("last_fetched_time3", new_fetched_time);
            edit.commit();
        }

        LazyList<Post> posts = null;
        String user_id = getMemberMeId();
        if (user_id != null) {
            QueryBuilder<Post> qb = daoSession.getPostDao().queryBuilder();
            // Posts with any view time are left out, whoever sent them.
            qb.where(PostDao.Properties.Viewed_by_me_dttm.isNull(),
                    qb.or(PostDao.Properties.User_id.notEq(user_id),
                            PostDao.Properties.Recipient_user_id.eq(user_id)));
            posts = qb.listLazyUncached();
        }
        return posts;
    }

    /**
     * This member's deleted or pending-delete posts, newest first.
     */
    public LazyList<Post> getDeletedPostsForId(String member_id){
        QueryBuilder<Post> qbDeleted = daoSession.getPostDao().queryBuilder()
                .orderDesc(PostDao.Properties.Created_ts);
        qbDeleted.where(PostDao.Properties.User_id.eq(member_id),
                qbDeleted.or(PostDao.Properties._status.eq(BlabDao.STATUS_DELETED),
                        PostDao.Properties._status.eq(BlabDao.STATUS_PENDING_DELETE)));


        return qbDeleted.listLazy();

    }

    /**
     * Live posts by this user, oldest first. When there are none, it falls back to a one-row list
     * with that user's newest post of any status, so a last post that was deleted can still be
     * shown. The caller must close the returned list.
     */
    public LazyList<Post> getMemberInboxForId(String user_id){
        QueryBuilder<Post> qb = daoSession.getPostDao().queryBuilder()
                .orderAsc(PostDao.Properties.Created_ts)
                .where(PostDao.Properties._status.notEq(BlabDao.STATUS_DELETED),
                        PostDao.Properties._status.notEq(BlabDao.STATUS_PENDING_DELETE),
                        PostDao.Properties.User_id.eq(user_id));

        LazyList<Post> results = qb.listLazyUncached();

        if (results != null && results.size() != 0){
        } else {
            // fall back on old posts that may not be available anymore
            if (results != null)
                results.close();

            QueryBuilder<Post> qbDeleted = daoSession.getPostDao().queryBuilder()
                    .limit(1)
                    .orderDesc(PostDao.Properties.Created_ts)
                    .where(PostDao.Properties.User_id.eq(user_id));
            results = qbDeleted.listLazyUncached();
        }
        return results;
    }

    public LazyList<Post> getHistory(Long friend_id){
        QueryBuilder<Post> qb = daoSession.getPostDao().queryBuilder()
                .orderDesc(PostDao.Properties.Created_ts);
        qb.where(qb.or(PostDao.Properties.Recipient_friend_id.eq(friend_id),
                qb.and(PostDao.Properties.Friend_id.eq(friend_id),
                        PostDao.Properties.User_id.notEq(getMemberMeId()))));
        return qb.listLazyUncached();
    }

    /**
     * Counts active posts tied to the friend and not sent by me.
     */
    public long getUnreadCountForFriendId (Long friend_id) {
        QueryBuilder<Post> qb = daoSession.getPostDao().queryBuilder();
        qb.where(PostDao.Properties.Friend_id.eq(friend_id),
                 PostDao.Properties.User_id.notEq(getMemberMeId()),
                 PostDao.Properties._status.eq(BlabDao.STATUS_ACTIVE));
        return qb.count();
    }

    /**
     * Same filter as getDeletedPostsForId, returned as a count.
     */
    public long getMemberDeletedCountForId(String member_id){
        QueryBuilder<Post> qb = daoSession.getPostDao().queryBuilder();
        qb.where(PostDao.Properties.User_id.eq(member_id),
                qb.or(PostDao.Properties._status.eq(BlabDao.STATUS_DELETED),
                        PostDao.Properties._status.eq(BlabDao.STATUS_PENDING_DELETE)));
        return qb.count();
    }

    /**
     * Unviewed posts tied to the friend, from others or addressed to me, oldest first. When there
     * are none it returns the single newest viewed post for that friend instead. The empty first
     * list is closed before the fallback so its cursor is not left open.
     */
    public LazyList<Post> getMemberInboxForFriendId(Long friend_id){
        String id = getMemberMeId();
        QueryBuilder<Post> qb = daoSession.getPostDao().queryBuilder()
                .orderAsc(PostDao.Properties.Created_ts);

        qb.where(PostDao.Properties.Viewed_by_me_dttm.isNull(),
                PostDao.Properties.Friend_id.eq(friend_id),
                qb.or(PostDao.Properties.User_id.notEq(id),
                        PostDao.Properties.Recipient_user_id.eq(id)));

        LazyList<Post> results = qb.listLazyUncached();

        if (results != null && results.size() != 0){
        } else {
            // fall back on old posts that may not be available anymore
            if (results != null)
                results.close();

            QueryBuilder<Post> qbDeleted = daoSession.getPostDao().queryBuilder()
                    .limit(1)
                    .orderDesc(PostDao.Properties.Created_ts)
                    .where(PostDao.Properties.Friend_id.eq(friend_id),
                            PostDao.Properties.Viewed_by_me_dttm.isNotNull());
            results = qbDeleted.listLazyUncached();
        }
        return results;
    }

    public int getMemberDeletedCountForFriendId(Long friend_id){
        QueryBuilder<Post> qb = daoSession.getPostDao().queryBuilder();
        qb.where(PostDao.Properties.Friend_id.eq(friend_id),
                PostDao.Properties.User_id.notEq(getMemberMeId()),
                qb.or(PostDao.Properties._status.eq(BlabDao.STATUS_DELETED),
                        PostDao.Properties._status.eq(BlabDao.STATUS_PENDING_DELETE)));
        return (int)qb.count();
    }

    /**
     * Posts with an upload target, the URL that doFileUpload sends media to, newest first.
     */
    public LazyList<Post> getMemberOutbox(){
        QueryBuilder<Post> qb = daoSession.getPostDao().queryBuilder()
                .where(PostDao.Properties.Target.isNotNull())
                .orderDesc(PostDao.Properties.Created_ts);
        return qb.listLazyUncached();
    }

    /**
     * Outbox posts tied to one friend, newest first.
     */
    public LazyList<Post> getOutboxForFriend(Friend f){
        QueryBuilder<Post> qb = daoSession.getPostDao().queryBuilder()
                .where(PostDao.Properties.Friend_id.eq(f.getId()), PostDao.Properties.Target.isNotNull())
                        .orderDesc(PostDao.Properties.Created_ts);
        return qb.listLazyUncached();
    }

    /**
     * Outbox posts tied to one contact, newest first.
     */
    public LazyList<Post> getOutboxForContactId(String contact_id){
        QueryBuilder<Post> qb = daoSession.getPostDao().queryBuilder()
                .where(PostDao.Properties.Contact_id.eq(contact_id), PostDao.Properties.Target.isNotNull())
                .orderDesc(PostDao.Properties.Created_ts);
        return qb.listLazyUncached();
    }

    /**
     * Contacts flagged in_top. createPost sends a TOP_TEN_ID post to all of them.
     */
    public List<Contact> getTopContacts(){
        QueryBuilder<Contact> qb = daoSession.getContactDao().queryBuilder()
                .where(ContactDao.Properties.In_top.eq(true));
        return qb.list();
    }

    public Post createPost(Upload upload, Friend friend){
        return createPost(upload, friend, null);
    }

    /**
     * Sends a stored pending post to the friend's recipients and swaps it for the server's post.
     * On success the pending row is removed and the upload is reset to pending with retry count 0.
     * SMS rows are queued for each recipient phone, and the server post is saved as processing and
     * returned. On failure an error is shown if an activity is set, and the pending post is
     * returned. A null friend returns null at once.
     */
    public Post createPost(Upload upload, Friend friend, Post pending_post) {
        if (friend == null) {
            return null;
        }

        // Without a given pending post, load the latest pending post for this friend.
        if (pending_post == null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BonfireConsts.getContext());
            // The key must match the one used when the pending post was stored. Friend 7 with
            // pending_count 3 gives "pendingPost7-2".
            int pending_count = sp.getInt("pending_count", 1);
            PostDao postDao = DAO.getInstance().getPostDao();
            pending_post = postDao.load("pendingPost" + friend.getId() + "-" + (pending_count - 1));
        }


        ArrayList<String> to_users = new ArrayList<String>();
        ArrayList<Contact> to_contacts = new ArrayList<Contact>();
        String[] to_groups = null;

        String user_id = friend.getUser_id();
        Long contact_id = friend.getContact_id();
        Long group_id = friend.getGroup_client_id();

        pending_post.setUpload(upload);

        boolean topx = false;
        // A friend whose id equals Consts.TOP_TEN_ID sends to every in_top contact, and topx
        // selects the top-post endpoint below.
        if (friend.getId().longValue() == Consts.TOP_TEN_ID) {
            List<Contact> contacts = getTopContacts();
            for (Contact c : contacts){
                c.getOrderedPhones();
                to_contacts.add(c);
            }
            topx = true;

        } else {
            // Only one recipient kind is set, checked in this order: a user whose type is not
            // "user", then a contact with a positive id, then a group found by client id. A group
            // missing locally leaves to_groups null and both lists empty.
            if (friend.getUser() != null && !friend.getUser().get_type() .equals("user")){
                to_users.add(user_id);
            } else if (contact_id != null && contact_id > 0){
                Contact contact = friend.getContact();
                contact.getOrderedPhones();
                to_contacts.add(contact);
            } else if (group_id != null){
                BlabGroup group = getGroupByClientId(group_id);
                if (group != null){
                    to_groups = new String[]{group.getId()};
                }
            }
        }
        // All three recipient fields are written even when empty, so any values already on the
        // pending post are replaced.
        pending_post.setTo_users(to_users);
        pending_post.setTo_contacts(to_contacts);
        pending_post.setTo_groups(to_groups);

        try {
            APIResponse<Post, BlabSideLoads> post_res = null;
            // Picks the endpoint: posts to me use the plain upload call, top-ten posts add
            // topx=16, and the rest ask for sideloads and includes.
            if (pending_post.isToMe()) {
                post_res = client.createPost(pending_post);
            } else if (topx) {
                post_res = client.createTopPostWithMedia(pending_post);
            } else {
                post_res = client.createPostWithMedia(pending_post);
            }
            post_res.getSideloads().save();

            if (post_res != null && post_res.getResults().size() > 0) {

                // The pending placeholder is removed only after results arrive, so a failed call
                // leaves it stored for the retry path below.
                pending_post.remove(true);

                Post post = post_res.getResults().get(0);
                post.set_indicator_status(4);
                upload.set_status(BlabDao.STATUS_PENDING);
                upload.setRetry_count(0);
                upload.set_type("blab");
                // saveMedia receives the upload only for posts addressed to me.
                if (post.isToMe()) {
                    post.saveMedia(upload);
                }
                upload.save(true);
                post.setUpload(upload);
                // The processing status is what getProcessingPost looks for and what doFileUpload
                // later moves to active or failed.
                post.set_status(BlabDao.STATUS_PROCESSING);
                BonfireLogger.Log("test test 2: " + post.getId());
                post.save(true);
                BlabTracker.getInstance().track("post_prepare_upload", "operationQueue", "success");

                BonfireLogger.Log("post prepare");
                // Every returned post's contacts are processed, but each SMS row is linked to the
                // first post.
                for (Post p : post_res.getResults()) {
                    BonfireLogger.Log("post sms" + p.toString());
                    for (Contact contact : p.getRecipient_contacts()) {
                        BonfireLogger.Log("post contact" + contact.toString());

                        // The server contact's lookup_id is the local contact's row id, so the SMS
                        // rows use the local contact's phones.
                        Contact client_contact = daoSession.getContactDao().loadByRowId(contact.getLookup_id());
                        client_contact.getOrderedPhones();

                        Friend friend_local = Friend.getFriendFromContact(contact, false);

                        // Message ids are the Android id plus a millisecond counter. Starting at
                        // 1000 with two phones, they are "<android id>,1000" and "<android
                        // id>,1001".
                        long id_end = System.currentTimeMillis();

                        // Only contacts for which the server returned an Sms get rows. One row is
                        // saved for each phone of the local contact, all pointing at the same post
                        // and friend.
                        Sms sms = contact.getSms();
                        if (sms != null) {
                            sms.set_status(BlabDao.STATUS_PENDING);
                            sms.setFriend(friend_local);
                            sms.setPost(post);
                            sms.setSender_phone(BonfireUtil.getDevicePhoneNumber());

                            List<Phone> phones = client_contact.getPhones();
                            for (Phone phone : phones) {
                                BonfireLogger.Log("post phone" + phone.toString());

                                sms.setMsg_id(BonfireUtil.getAndroidId() + "," + id_end);
                                id_end += 1; // increment so every message id stays unique

                                sms.setTo_phone(phone.getPhone_number());
                                BonfireLogger.Log("looking at phone with id" + sms.getMsg_id());
                                sms.save();
                                // one object is saved under every id, so each row is read back on its own
                                daoSession.getSmsDao().detach(sms);
                                BonfireLogger.Log("saved sms" + phone.toString());
                            }
                        }
                    }
                }
                return post;
            } else {
                // An empty result list falls through to the failure handling below.
                BlabTracker.getInstance().track("post_prepare_upload", "failed with error", "success - no response");
            }
        } catch (RetrofitError error) {
            BonfireLogger.Log(error);
            if (error != null) {
                Response res = error.getResponse();
                if (res != null) {
                    BlabTracker.getInstance().track("post_prepare_upload", "failed with error", res.getReason(), res.getStatus());
                } else {
                    BlabTracker.getInstance().track("post_prepare_upload", "failed with error", "error - no response");
                }
            }
        }
        if (BonfireConsts.getActivity() != null)
            BlabErrorManager.getInstance().showError(BonfireConsts.getActivity(), BonfireConsts.getActivity().getString(R.string.error_sending), R.color.blab_red);
        // Each failed attempt raises the retry count by one. A count of 9 becomes 10 and the post
        // is kept for another try. The next failure sees 10 and marks the post and upload failed,
        // with indicator 3.
        Integer retry_count = upload.getRetry_count();
        if (retry_count == null) {
            retry_count = 0;
        }

        if (retry_count < 10) {
            upload.setRetry_count(retry_count + 1);
            upload.save(true);
            pending_post.dumbSave(true, true);
        } else {
            pending_post.set_status(BlabDao.STATUS_FAILED);
            pending_post.set_indicator_status(3);
            pending_post.save(true);
            upload.set_status(BlabDao.STATUS_FAILED);
            upload.save(true);
        }

        return pending_post;
    }

    /**
     * Records a processing upload for the friend with the absolute paths of both files.
     * getProcessingUploads picks it up.
     */
    public void createUpload(Friend friend, File mediaFile, File previewFile) {
        Upload upload = new Upload();
        upload.setPreview_uri(previewFile.getAbsolutePath());
        upload.setMedia_uri(mediaFile.getAbsolutePath());
        upload.setFriend(friend);
        upload.set_status(BlabDao.STATUS_PROCESSING);
        upload.save();
    }

    public LazyList<Friend> getFriends(){
        return getFriends(null, false);
    }
    /**
     * A non-blank find matches user names containing it and applies no status filter, so deleted
     * friends are included. Otherwise, unless deleted_friends is set, only friends that are not
     * deleted are returned. Rows are ordered by updated_at, newest first, then by user name
     * descending. The caller must close the lazy list.
     */
    public LazyList<Friend> getFriends(String find, boolean deleted_friends){
        QueryBuilder<Friend> qb = daoSession.getFriendDao().queryBuilder()
                .orderDesc(FriendDao.Properties.Updated_at, FriendDao.Properties.User_name);

        if (find != null && find.trim().length() > 0) {
            qb.where(FriendDao.Properties.User_name.like("%" + find + "%"));
        } else {
            // normally we only want to find un_deleted friends
            if (! deleted_friends) {
                // whereOr also lets rows with no status through, because SQL's != is never true
                // for NULL.
                qb.whereOr(FriendDao.Properties._status.isNull(), FriendDao.Properties._status.notEq(BlabDao.STATUS_DELETED));
            }
        }

        Query<Friend> query = qb.build();
        return query.listLazy();
    }

    public LazyList<Friend> getFriendsWithoutGroups(){
        return getFriendsWithoutGroups(null);
    }
    /**
     * Friends not tied to a group. find narrows by user name as in getFriends, but deleted friends
     * are never filtered out.
     */
    public LazyList<Friend> getFriendsWithoutGroups(String find){
        QueryBuilder<Friend> qb = daoSession.getFriendDao().queryBuilder()
                .orderDesc(FriendDao.Properties.Updated_at, FriendDao.Properties.User_name);

        if (find != null && find.trim().length() > 0) {
            qb.where(FriendDao.Properties.User_name.like("%" + find + "%"),
                    FriendDao.Properties.Group_client_id.isNull());
        } else {
            qb.where(FriendDao.Properties.Group_client_id.isNull());
        }

        Query<Friend> query = qb.build();
        return query.listLazy();
    }

    public LazyList<Contact> getContacts(){
        return getContacts(getFriends(), null, false);
    }

    public LazyList<Contact> getContacts(LazyList<Friend> friends){
        return getContacts(friends, null, false);
    }

    /**
     * Returns contacts by full name, ascending. A non-blank find returns any contact whose name
     * contains it; otherwise only non-deleted contacts are returned unless deleted_contact is set.
     * The friends list is walked only to load each friend's user.
     */
    public LazyList<Contact> getContacts(LazyList<Friend> friends, String find, boolean deleted_contact){
        // load the user of every friend
        if (friends != null) {
            Iterator<Friend> iterator = friends.iterator();
            while (iterator.hasNext()){
                Friend friend = iterator.next();
                friend.getUser();
            }
        }

        QueryBuilder<Contact> qb = daoSession.getContactDao().queryBuilder()
                .orderAsc(ContactDao.Properties.Full_name);
        if (find != null && find.trim().length() > 0) {
            qb.where(ContactDao.Properties.Full_name.like("%" + find + "%"));
        } else {
            // normally we only want to find un_deleted contacts
            if (! deleted_contact) {
                qb.where(ContactDao.Properties._status.notEq(BlabDao.STATUS_DELETED));
            }
        }

        Query<Contact> query = qb.build();
        return query.listLazy();
    }


    public List<Contact> getPopularContacts(){
        return getPopularContacts(null, false);
    }

    public List<Contact> getPopularContacts(boolean exclude_friends){
        return getPopularContacts(null, exclude_friends);
    }

    /**
     * Concatenates four ranked lists: contacts with more than two SMS by SMS count, then contacted
     * ones with fewer than three SMS by times contacted, then never-contacted ones with a photo,
     * then never-contacted ones without. The SMS list is extended and returned.
     */
    public List<Contact> getPopularContacts(String find, boolean exclude_friends){
        List<Contact> sms = getSMSContacts(find, exclude_friends);
        List<Contact> contacts = getContactedContacts(find, exclude_friends);
        List<Contact> photo = getUncontactedPhotoContacts(find, exclude_friends);
        List<Contact> noPhoto = getUncontactedPhotolessContacts(find, exclude_friends);

        if (sms != null && contacts != null) {
            sms.addAll(contacts);
        }
        if (sms != null && photo != null){
            sms.addAll(photo);
        }
        if (sms != null && noPhoto != null){
            sms.addAll(noPhoto);
        }

        return sms;
    }


    /**
     * Contacts with more than two SMS and at least one phone that passes the type filter, most
     * messaged first. exclude_friends drops contacts already linked to a Friend. The result size
     * is sent to trackOnce only when find is null.
     */
    public List<Contact> getSMSContacts(String find, boolean exclude_friends){
        QueryBuilder<Contact> qb = daoSession.getContactDao().queryBuilder();

        // The phone filter is raw SQL over the PHONE table, so its type names and column names
        // must match that table exactly. The same filter is repeated in the three queries below.
        WhereCondition where = qb.and(ContactDao.Properties.Sms_count.gt(2),
                new WhereCondition.StringCondition("LOOKUP_ID IN (SELECT CONTACT_ID FROM PHONE where " +
                        "PHONE_NUMBER_TYPE in (\"MOBILE\", \"FIXED_LINE_OR_MOBILE\", " +
                        "\"TOLL_FREE\", \"PREMIUM_RATE\",\"SHARED_COST\", " +
                        "\"VOIP\", \"PERSONAL_NUMBER\", \"UAN\", \"UNKOWN\") " +
                        "and (USER_CHOSEN_TYPE < 6 OR USER_CHOSEN_TYPE = 8))"));

        if (find != null) {
            where = qb.and(where, ContactDao.Properties.Full_name.like("%" + find + "%"));
        }

        if (exclude_friends){
            where = qb.and(where, new WhereCondition.StringCondition("LOOKUP_ID NOT IN (SELECT CONTACT_ID FROM FRIEND WHERE CONTACT_ID IS NOT NULL)"));
        }

        qb.where(where)
          .orderDesc(ContactDao.Properties.Sms_count);

        Query<Contact> query = qb.build();
        List<Contact> ret = query.list();

        if (find == null)
            BlabTracker.getInstance().trackOnce("Onboarding", "Top Ten", "smsPreSelection", ret.size());

        return ret;

    }


    /**
     * Contacts reached at least once but with fewer than three SMS, so no row overlaps
     * getSMSContacts. Most contacted first.
     */
    public List<Contact> getContactedContacts(String find, boolean exclude_friends){
        QueryBuilder<Contact> qb = daoSession.getContactDao().queryBuilder();

        WhereCondition where = qb.and(ContactDao.Properties.Times_contacted.gt(0),
                ContactDao.Properties.Sms_count.lt(3),
                new WhereCondition.StringCondition("LOOKUP_ID IN (SELECT CONTACT_ID FROM PHONE where " +
                        "PHONE_NUMBER_TYPE in (\"MOBILE\", \"FIXED_LINE_OR_MOBILE\", " +
                        "\"TOLL_FREE\", \"PREMIUM_RATE\",\"SHARED_COST\", " +
                        "\"VOIP\", \"PERSONAL_NUMBER\", \"UAN\", \"UNKOWN\") " +
                        "and (USER_CHOSEN_TYPE < 6 OR USER_CHOSEN_TYPE = 8))"));

        if (find != null) {
            where = qb.and(where, ContactDao.Properties.Full_name.like("%" + find + "%"));
        }

        if (exclude_friends){
            where = qb.and(where, new WhereCondition.StringCondition("LOOKUP_ID NOT IN (SELECT CONTACT_ID FROM FRIEND WHERE CONTACT_ID IS NOT NULL)"));
        }

        qb.where(where)
          .orderDesc(ContactDao.Properties.Times_contacted);


        Query<Contact> query = qb.build();
        return query.list();
    }

    /**
     * Never-contacted contacts with a photo, by full name descending.
     */
    public List<Contact> getUncontactedPhotoContacts(String find, boolean exclude_friends){
        QueryBuilder<Contact> qb = daoSession.getContactDao().queryBuilder();

        WhereCondition where = qb.and(ContactDao.Properties.Photo_uri.isNotNull(),
                ContactDao.Properties.Times_contacted.eq(0),
                new WhereCondition.StringCondition("LOOKUP_ID IN (SELECT CONTACT_ID FROM PHONE where " +
                        "PHONE_NUMBER_TYPE in (\"MOBILE\", \"FIXED_LINE_OR_MOBILE\", " +
                        "\"TOLL_FREE\", \"PREMIUM_RATE\",\"SHARED_COST\", " +
                        "\"VOIP\", \"PERSONAL_NUMBER\", \"UAN\", \"UNKOWN\") " +
                        "and (USER_CHOSEN_TYPE < 6 OR USER_CHOSEN_TYPE = 8))"));


        if (find != null) {
            where = qb.and(where, ContactDao.Properties.Full_name.like("%" + find + "%"));
        }

        if (exclude_friends){
            where = qb.and(where, new WhereCondition.StringCondition("LOOKUP_ID NOT IN (SELECT CONTACT_ID FROM FRIEND WHERE CONTACT_ID IS NOT NULL)"));
        }

        qb.where(where).orderDesc(ContactDao.Properties.Full_name);

        Query<Contact> query = qb.build();
        return query.list();
    }

    /**
     * Never-contacted contacts without a photo, by full name ascending.
     */
    public List<Contact> getUncontactedPhotolessContacts(String find, boolean exclude_friends){
        QueryBuilder<Contact> qb = daoSession.getContactDao().queryBuilder();

        WhereCondition where = qb.and(ContactDao.Properties.Photo_uri.isNull(),
                ContactDao.Properties.Times_contacted.eq(0),
                new WhereCondition.StringCondition("LOOKUP_ID IN (SELECT CONTACT_ID FROM PHONE where " +
                        "PHONE_NUMBER_TYPE in (\"MOBILE\", \"FIXED_LINE_OR_MOBILE\", " +
                        "\"TOLL_FREE\", \"PREMIUM_RATE\",\"SHARED_COST\", " +
                        "\"VOIP\", \"PERSONAL_NUMBER\", \"UAN\", \"UNKOWN\") " +
                        "and (USER_CHOSEN_TYPE < 6 OR USER_CHOSEN_TYPE = 8))"));

        if (find != null) {
            where = qb.and(where, ContactDao.Properties.Full_name.like("%" + find + "%"));
        }

        if (exclude_friends){
            where = qb.and(where, new WhereCondition.StringCondition("LOOKUP_ID NOT IN (SELECT CONTACT_ID FROM FRIEND WHERE CONTACT_ID IS NOT NULL)"));
        }

        qb.where(where).orderAsc(ContactDao.Properties.Full_name);

        Query<Contact> query = qb.build();
        return query.list();
    }

    /**
     * greenDAO applies orderings in call order, so rows sort by full name first and
     * times_contacted only breaks ties.
     */
    public List<Contact> getPendingContacts(){
        QueryBuilder<Contact> qb = daoSession.getContactDao().queryBuilder()
                .orderAsc(ContactDao.Properties.Full_name)
                .where(ContactDao.Properties._status.eq(BlabDao.STATUS_PENDING));
        qb.orderDesc(ContactDao.Properties.Times_contacted);
        return qb.list();
    }

    /**
     * Same as getPendingContacts, capped at limit rows.
     */
    public List<Contact> getPendingContacts(int limit){
        QueryBuilder<Contact> qb = daoSession.getContactDao().queryBuilder()
                .orderAsc(ContactDao.Properties.Full_name)
                .where(ContactDao.Properties._status.eq(BlabDao.STATUS_PENDING));
        qb.limit(limit);
        qb.orderDesc(ContactDao.Properties.Times_contacted);
        return qb.list();
    }

    /**
     * Failed contacts with the same ordering, capped at limit rows.
     */
    public List<Contact> getFailedContacts(int limit){
        QueryBuilder<Contact> qb = daoSession.getContactDao().queryBuilder()
                .orderAsc(ContactDao.Properties.Full_name)
                .where(ContactDao.Properties._status.eq(BlabDao.STATUS_FAILED));
        qb.limit(limit);
        qb.orderDesc(ContactDao.Properties.Times_contacted);
        return qb.list();
    }

    public List<Post> getAllPosts(){
        QueryBuilder<Post> qb = daoSession.getPostDao().queryBuilder()
                .orderDesc(PostDao.Properties.Created_dttm);
        return qb.list();
    }

    /**
     * Blab posts tied to a friend, most recently updated first.
     */
    public List<Post> getOrderedPosts(){
        QueryBuilder<Post> qb = daoSession.getPostDao().queryBuilder()
                .orderDesc(PostDao.Properties.Updated_ts)
                .where(PostDao.Properties._type.eq("blab"),
                        PostDao.Properties.Friend_id.isNotNull());
        return qb.list();
    }

    /**
     * Reads the post locally first. When it is missing, fetches it with sideloads, runs
     * handleNewPost and returns it. Returns null when the server sends no results, and a
     * RetrofitError reaches the caller.
     */
    public Post getPost(String id){
        Post post = daoSession.getPostDao().load(id);
        if (post == null || post.getId() == null) {
            APIResponse<Post, BlabSideLoads> post_response = client.getPost(id);
            BonfireLogger.Log(post_response.toString());
            post_response.getSideloads().save();
            List<Post> list_of_posts = post_response.getResults();
            if (list_of_posts.size() > 0){
                post = list_of_posts.get(0);
                handleNewPost(post);
            }
        }
        return post;
    }

    /**
     * Counts recorded activations that match all four fields exactly.
     */
    public int getActivationCount(String category, String action, String label, long value){
        QueryBuilder<Activation> qb = daoSession.getActivationDao().queryBuilder()
                .where(ActivationDao.Properties.Category.eq(category),
                        ActivationDao.Properties.Action.eq(action),
                        ActivationDao.Properties.Label.eq(label),
                        ActivationDao.Properties.Value.eq(value));
        return qb != null ? (int) qb.count() : 0;
    }

    /**
     * Activations not yet sent. sendActivation and sendActivations mark them active.
     */
    public List<Activation> getPendingActivations(){
        QueryBuilder<Activation> qb = daoSession.getActivationDao().queryBuilder()
                .where(ActivationDao.Properties._status.eq(BlabDao.STATUS_PENDING));
        return qb.list();
    }

    public List<Upload> getProcessingUploads(){
        QueryBuilder<Upload> qb = daoSession.getUploadDao().queryBuilder()
                .where(UploadDao.Properties._status.eq(BlabDao.STATUS_PROCESSING));
        return qb.list();
    }

    public long getPendingUploadsCount(){
        QueryBuilder<Upload> qb = daoSession.getUploadDao().queryBuilder()
                .where(UploadDao.Properties._status.eq(BlabDao.STATUS_PENDING));
        return qb.count();
    }

    /**
     * First pending SMS row for the post, or null.
     */
    public Sms getPendingSms(String post_id){
        QueryBuilder<Sms> qb = daoSession.getSmsDao().queryBuilder()
                .where(SmsDao.Properties._status.eq(BlabDao.STATUS_PENDING),
                        SmsDao.Properties.Post_id.eq(post_id))
                .limit(1);
        return qb.unique();
    }

    /**
     * True only when the server status equals Consts.SUCCESS. Network errors give false without
     * logging.
     */
    public boolean removeMeFromGroup(String group_id){
        try {
            APIResponse<BlabGroup, BlabSideLoads> res = client.removeMeFromGroup(group_id);
            if (res != null && res.getStatus().equals(Consts.SUCCESS)){
                return true;
            }
        } catch (RetrofitError error){
        }
        return false;
    }

    /**
     * Removes one user from a group; the result follows the same rules as removeMeFromGroup.
     */
    public boolean removeFromGroup(String group_id, String user_id){
        try {
            APIResponse<BlabGroup, BlabSideLoads> res = client.removeFromGroup(group_id, user_id);
            if (res != null && res.getStatus().equals(Consts.SUCCESS)){
                return true;
            }
        } catch (RetrofitError error){
        }
        return false;
    }


    /**
     * Sends the whole group object to the group's endpoint. True only on Consts.SUCCESS, and
     * errors give false.
     */
    public boolean addToGroup(BlabGroup group){
        try {
            APIResponse<BlabGroup, BlabSideLoads> res = client.addToGroup(group.getId(), group);
            if (res != null && res.getStatus().equals(Consts.SUCCESS)){
                return true;
            }
        } catch (RetrofitError error){
        }
        return false;
    }

    /**
     * Deletes a post from my inbox, passing share_token when one is given. True only on
     * Consts.SUCCESS.
     */
    public boolean deletePost(String server_id, String share_token){
        try {
            APIResponse<Post, BlabSideLoads> res = null;
            if (share_token != null){
                res = client.deletePost(server_id, share_token);
            } else {
                res = client.deletePost(server_id);
            }

            if (res != null && res.getStatus().equals(Consts.SUCCESS)){
                return true;
            }
        } catch (RetrofitError error){
        }
        return false;
    }

    /**
     * Request body for the contact_lookup and contacts endpoints; Gson writes it as an object with
     * a contacts list.
     */
    class SuggestFriends {
        private List<Contact> contacts;

        public List<Contact> getContacts() {
            return contacts;
        }

        public void setContacts(List<Contact> contacts) {
            this.contacts = contacts;
        }
    }

    /**
     * Looks up the contacts on the server and builds a Friend for each returned row typed
     * "contact", loading the local contact by lookup_id. Other result types are ignored, and
     * errors are logged.
     */
    public void addTopTen(List<Contact> contacts){
        try {
            SuggestFriends request = new SuggestFriends();
            request.setContacts(contacts);
            APIResponse<User, BlabSideLoads> response = client.contactLookup(request);
            if (response != null) {
                BonfireLogger.Log(response.toString());
                List<User> users = response.getResults();
                if (users != null && users.size() > 0){
                    BonfireLogger.Log(users.toString());
                    for (User user : users) {
                        if (user.get_type().equals("contact")){
                            ContactDao contactDao = DAO.getInstance().getContactDao();
                            Friend.getFriendFromContact(contactDao.load(user.getLookup_id()), true);
                        }
                    }
                }
            }
        } catch (RetrofitError error) {
            BonfireLogger.Log( error );
        }
    }

    /**
     * Sends invites to the top contacts, texts the returned invites
     * and adds up to 16 of the contacts as friends.
     * @param contacts the top contacts
     */
    public void sendTopTen(List<Contact> contacts){

        try {
            APIResponse<User, BlabSideLoads> response = client.sendTopTen(contacts);
            if (contacts != null){
                BlabTracker.getInstance().trackOnce("Onboarding", "Top Ten", "Invite", contacts.size());
            }
            SmsManager.getDefault();
            int add_limit = 16;
            int count = 0; // only the first 16 contacts are added as friends
            if (response != null) {
                BonfireLogger.Log(response.toString());
                List<User> users = response.getResults();
                if (users != null && users.size() > 0){
                    BonfireLogger.Log(users.toString());
                    for (User user : users) {
                        if (user.get_type().equals("contact")){
                            ContactDao contactDao = DAO.getInstance().getContactDao();
                            Contact con = contactDao.load(user.getLookup_id());
                            if (con != null){
                                BonfireLogger.Log(user.toString());
                                if (user.sms != null && user.sms.url != null){
                                    // only the first phone of the contact gets the sms
                                    con.getOrderedPhones();
                                    List<Phone> phones = con.getPhones();
                                    String phonenumber = null;
                                    if (phones.size() > 0) {
                                        Phone p = con.getPhones().get(0);
                                        phonenumber = p.getPhone_number();
                                    }
                                    if (phonenumber != null){
                                        BlabUtil.sendSMS(BonfireConsts.getContext(), phonenumber, user.sms.getMessage(), user.sms.getShare_token());
                                    }
                                }
                                // The cap counts contacts actually added. Results that are not
                                // contacts, or that have no local row, do not use up a slot.
                                if (count < add_limit) {
                                    count++;
                                    Friend.getFriendFromContact(con, true);
                                }
                            }
                        }
                    }
                }
            }
        } catch (RetrofitError error) {
            BonfireLogger.Log( error );
        }
    }

    /**
     * Invites the contacts and texts each returned contact that carries an SMS url, on its first
     * ordered phone. With add_friends_to_db set it also builds a Friend for every returned
     * contact, with no cap, unlike sendTopTen.
     */
    public void sendInvites(List<Contact> contacts, boolean add_friends_to_db){
        try {
            APIResponse<User, BlabSideLoads> response = client.sendInvites(contacts);
            SmsManager.getDefault();
            if (response != null) {
                BonfireLogger.Log(response.toString());
                List<User> users = response.getResults();
                if (users != null && users.size() > 0){
                    BonfireLogger.Log(users.toString());
                    for (User user : users) {
                        if (user.get_type().equals("contact")){
                            ContactDao contactDao = DAO.getInstance().getContactDao();
                            Contact con = contactDao.load(user.getLookup_id());
                            if (con != null){
                                BonfireLogger.Log(user.toString());
                                if (user.sms != null && user.sms.url != null){
                                    // only the first phone of the contact gets the sms
                                    con.getOrderedPhones();
                                    List<Phone> phones = con.getPhones();
                                    String phonenumber = null;
                                    if (phones.size() > 0) {
                                        Phone p = con.getPhones().get(0);
                                        phonenumber = p.getPhone_number();
                                    }
                                    if (phonenumber != null){
                                        BlabUtil.sendSMS(BonfireConsts.getContext(), phonenumber, user.sms.getMessage(), user.sms.getShare_token());
                                    }
                                }
                            }
                            if(add_friends_to_db) {
                                Friend.getFriendFromContact(con, true);
                            }
                        }
                    }
                }
            }
        } catch (RetrofitError error) {
            BonfireLogger.Log( error );
        }
    }

    /**
     * Marks the activation active only after the call returns. Any exception leaves it pending, so
     * getPendingActivations returns it again.
     */
    public void sendActivation(Activation activation){
        try {
            client.sendActivation(activation);
            activation.set_status(BlabDao.STATUS_ACTIVE);
            activation.save(true);
        } catch (Exception e) {
        }
    }

    /**
     * Sends all activations in one call and marks them all active only if it succeeds. Nothing is
     * sent for a null or empty list.
     */
    public void sendActivations(List<Activation> activations){
        if (activations != null && activations.size() > 0) {
            try {
                client.sendActivations(activations);
                Iterator<Activation> iterator = activations.iterator();
                while (iterator.hasNext()) {
                    Activation activation = iterator.next();
                    activation.set_status(BlabDao.STATUS_ACTIVE);
                    activation.save(true);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uploads the preview file, then the media file, to the URLs on the post, and succeeds only
     * when both return HTTP 200. A missing file or a failed request gives a code of 0. On success
     * both rows become active, upload times are tracked, and the local files are deleted unless
     * the post is addressed to me. On failure the retry count rises, and error events are tracked
     * only when retries is 0.
     */
    public boolean doFileUpload(Post post, Upload upload, int retries){
        String preview_url = post.getPreview_target();
        String preview_uri = upload.getPreview_uri();
        long start_time = System.currentTimeMillis();
        int preview_code = 0;
        File preview_file = null;
        try {
            preview_file = new File(preview_uri);
            preview_code = filePost(preview_url, preview_file);
        } catch (FileNotFoundException e) {
            BonfireLogger.Log(e);
        }

        String media_url = post.getTarget();
        String media_uri = upload.getMedia_uri();
        int media_code = 0;
        File media_file = null;
        try {
            media_file = new File(media_uri);
            media_code = filePost(media_url, media_file);
        } catch (FileNotFoundException e) {
            BonfireLogger.Log(e);
        }
        BonfireLogger.Log("preview_code: " + preview_code + " media_code: " + media_code);
        // The elapsed time covers both uploads and is reported by both tracking events.
        long time = System.currentTimeMillis() - start_time;

        boolean success = true;
        if (preview_code == 200 && media_code == 200) {
            // user_type labels the tracking events: Contact when the friend has no user id,
            // BlabBot for one fixed user id, and User otherwise.
            String user_type = "User";
            if (post.getFriend() != null && post.getFriend().getUser_id() != null
                    && post.getFriend().getUser_id().equals("48c959f9-3de0-15f5-0000-000000000823")) {
                BlabTracker.getInstance().trackOnce("upload", "First Non BlabBot Blab Sent", "Success");
                user_type = "BlabBot";
            }
            if (post.getFriend() != null && post.getFriend().getUser_id() == null) {
                user_type = "Contact";
            }
            upload.set_status(BlabDao.STATUS_ACTIVE);
            post.set_status(BlabDao.STATUS_ACTIVE);

            JSONObject props = new JSONObject();
            try {
                props.put("uid", post.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BlabTracker.getInstance().track("Blab", "Upload", user_type, time, props);

            JSONObject preview_props = new JSONObject();
            try {
                preview_props.put("uid", post.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BlabTracker.getInstance().track("BlabPreview", "Upload", user_type, time, preview_props);

            BlabInterface blab = new BlabInterface();
            if (post.getRecipient_user_id() == null || !post.getRecipient_user_id().equals(blab.getMemberMeId())) {
                preview_file.delete();
                media_file.delete();
            }
            upload.save(true);
            post.save(true);
        } else {
            JSONObject props = new JSONObject();
            try {
                props.put("uid", post.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (retries == 0) {
                if (preview_code != 200) {
                    BlabTracker.getInstance().track("BlabPreview", "Upload", "Error", preview_code, props);
                } else {
                    BlabTracker.getInstance().track("Blab", "Upload", "Error", media_code, props);
                }
            }

            int retry_count;
            if (upload.getRetry_count() != null) {
                retry_count = upload.getRetry_count() + 1;
            } else {
                retry_count = 1;
            }
            upload.setRetry_count(retry_count);
            // A stored count of 10 becomes 11 and fails both rows with indicator 3. A null count
            // becomes 1, and the post stays processing for another try.
            if (retry_count > 10) {
                upload.set_status(BlabDao.STATUS_FAILED);
                post.set_status(BlabDao.STATUS_FAILED);
                post.set_indicator_status(3);
                upload.save(true);
                post.save(true);
            } else {
                post.set_status(BlabDao.STATUS_PROCESSING);
                post.save(true, true);
                upload.save(true);
            }
            success = false;
        }
        return success;
    }

    /**
     * Saves the sideloads first, then each user together with its Friend row. A null or empty list
     * saves only the sideloads.
     */
    public void saveUsers(APIResponse<User, BlabSideLoads> response){
        response.getSideloads().save();
        List<User> users = response.getResults();
        if (users != null && users.size() > 0) {
            for (User u : users) {
                u.save(true);
                Friend.getFriendFromUser(u, false);
            }
        }
    }

    /**
     * Fetches server suggestions and stores them through saveUsers. Errors are logged.
     */
    public void suggestFriends(){
        try {
            saveUsers(client.suggestFriends());
        } catch (RetrofitError error) {
            BonfireLogger.Log( error );
        }
    }

    /**
     * Sends the contacts for matching and stores the returned users. Returns false without a call
     * for a null or empty list, and false after a RetrofitError.
     */
    public boolean suggestFriends(List<Contact> contacts){
        try {
            if (contacts != null && contacts.size() != 0){
                SuggestFriends request = new SuggestFriends();
                request.setContacts(contacts);
                saveUsers(client.suggestFriends(request));
                return true;
            }
        } catch (RetrofitError error) {
            BonfireLogger.Log( error );
        }
        return false;
    }

    /**
     * Uploads a profile photo from a file uri. It decodes the file, fixes the rotation, writes
     * profile.jpg under the external blab folder at JPEG quality 85, posts it with source "device"
     * and deletes the temp file. On success the bitmap and CDN url are cached under keys ending in
     * the member id, and the full image url is returned. A null uri gives ""; an error or a
     * response without an image url gives null.
     */
    public String fileUpload(Uri uri) throws FileNotFoundException, UnsupportedEncodingException{
        if (uri == null){
            return "";
        }
        BonfireLogger.Log("path: " + uri.getPath());
        try {
            File uriFile = new File(uri.getPath());

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BonfireLogger.Log("PATH: " + uri.getPath());

            Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), options);

            bitmap = BlabUtil.fixRotation(bitmap, uriFile);

            final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/blab";

            File dir = new File(path);

            // mkdirs also creates any missing parent folders.
            if (dir.exists() != true) {
                dir.mkdirs();
            }

            File newfile = new File(dir, "profile.jpg");
            FileOutputStream fOut = new FileOutputStream(newfile);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            fOut.flush();
            fOut.close();

            TypedFile body = new TypedFile("image/jpeg", newfile);
            APIResponse<User, BlabSideLoads> response = client.uploadPhoto(body, "device");

            // The temp file is deleted as soon as the upload returns; only the in-memory bitmap
            // goes to the cache.
            newfile.delete();

            if (response != null){
                List<User> users = response.getResults();
                BonfireLogger.Log("----- check results is not null");
                if (users != null && users.size() > 0){
                    User u = users.get(0);
                    BonfireLogger.Log("----- check user is not null");
                    if (u.image != null && u.image.getFull_url() != null){

                        String user_id = getMemberMeId();
                        BlabUtil.saveToCache(AppConsts.KEY_USER_PHOTO + user_id, bitmap);
                        BlabUtil.saveToCache(AppConsts.KEY_USER_PHOTO_URL + user_id, BlabUtil.createCDNUrl(u.image.getFull_url()));
                        BonfireLogger.Log("----- check saved bitmap to: user_photo_uri_" + user_id);

                        return u.image.getFull_url();
                    }
                }
            }
        } catch (RetrofitError error){
            BonfireLogger.Log(error);
        } catch (IOException e) {
            BonfireLogger.Log(e);
        }
        return null;
    }

    /**
     * Streams the file as a chunked POST to a full URL and returns the HTTP status, or 0 when the
     * request throws. A missing file throws FileNotFoundException before any request is made. The
     * response body is read only to log it. Each call uses a new client and cookie store, so no
     * cookies carry over between uploads.
     */
    public int filePost(String url, File fileToUpload) throws FileNotFoundException {
        int res_code = 0;
        HttpPost httppost = new HttpPost(url);
        httppost.setHeader("User-Agent", BonfireUtil.getUserAgent());
        String mime = BonfireUtil.getMimeType(fileToUpload.getAbsolutePath());
        InputStreamEntity reqEntity = new InputStreamEntity(new FileInputStream(fileToUpload), fileToUpload.length());
        reqEntity.setContentType(mime);
        reqEntity.setChunked(true);
        httppost.setHeader("Content-Type", mime);
        httppost.setHeader("Accept-Language", Locale.getDefault().getLanguage());
        httppost.setHeader("X-File", fileToUpload.getName());
        httppost.setEntity(reqEntity);
        CookieStore cookieStore = new BasicCookieStore();
        HttpContext localContext = new BasicHttpContext();
        localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        HttpClient httpclient = new DefaultHttpClient();
        try {
            long starttime = System.currentTimeMillis();
            HttpResponse response = httpclient.execute(httppost,localContext);
            long executiontime = System.currentTimeMillis() - starttime;
            Log.d("API", "execution_time: " + executiontime + "ms");
            res_code = response.getStatusLine().getStatusCode();
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                InputStream instream = resEntity.getContent();
                BonfireLogger.Log(convertStreamToString(instream));
                instream.close();
            }
            BonfireLogger.Log(response.toString());

        } catch (Exception e) {
            BonfireLogger.Log(e);
        }
        BonfireLogger.Log(""+res_code);
        return res_code;
    }


    public void updateFriendByUsername(String username){
        updateFriendByUsername(username, System.currentTimeMillis());
    }

    /**
     * Touches the friend whose user name contains username and saves it with set_time. A null or
     * blank name adds no filter, so unique() runs over the whole table. unique() throws when more
     * than one friend matches, and nothing happens when none do.
     */
    public void updateFriendByUsername(String username, long set_time){
        QueryBuilder<Friend> qb = daoSession.getFriendDao().queryBuilder();
        if (username != null && username.trim().length() > 0) {
            qb.where(FriendDao.Properties.User_name.like("%" + username + "%"));
        }

        Friend friend = qb.unique();
        if (friend != null) {
            BonfireLogger.Log("updated setting time to " + set_time);
            friend.touch(set_time);
            friend.save(true);
        }

    }

    /**
     * Empties the post, media, friend, user, upload and activation tables. Groups, contacts, the
     * device, SMS rows and preferences such as user_id and the fetch times are kept.
     */
    public void clearDB(){
        if (daoSession != null){
            daoSession.getPostDao().deleteAll();
            daoSession.getMediaDao().deleteAll();
            daoSession.getFriendDao().deleteAll();
            daoSession.getUserDao().deleteAll();
            daoSession.getUploadDao().deleteAll();
            daoSession.getActivationDao().deleteAll();
        }
    }

    /**
     * Retrofit endpoint definitions, with paths relative to Consts.api_url; the fixed query
     * strings are joined with the Query parameters. For example, getMemberFeed(100) requests
     * /members/me/feed?sideload=user...&include=image&limit=50&offset=100. Each method returns the
     * parsed APIResponse and throws RetrofitError on network or HTTP errors.
     */
    private interface BlabClient {
        ///////////// Members
        @GET("/members/{member_id}")
        APIResponse<User, BlabSideLoads> getMember(@Path("member_id") String member_id);

        @GET("/members/me/feed?" + sideloads + includes + limit)
        APIResponse<Post, BlabSideLoads> getMemberFeed(@retrofit.http.Query("offset") int offset);

        @GET("/members/me/feed?"  + sideloads + includes + limit)
        APIResponse<Post, BlabSideLoads> getMemberFeed(@retrofit.http.Query("since") long since,
                                                       @retrofit.http.Query("offset") int offset);

        @GET("/blab/{post_id}?" + sideloads + "&include=media&include=contact")
        APIResponse<Post, BlabSideLoads> getPost(@Path("post_id") String post_id);

        @GET("/members/me/viral_join?" + sideloads + includes + limit)
        APIResponse<Post, BlabSideLoads> viralJoin(@retrofit.http.Query("phone") String phone,
                                                    @retrofit.http.Query("referrer") String referrer);

        @FormUrlEncoded
        @POST("/members/me/find")
        APIResponse<User, BlabSideLoads> find(@Field("name") String name);

        @FormUrlEncoded
        @POST("/members/me/verify_phone")
        APIResponse<User, BlabSideLoads> verifyPhone(@Field("phone") String phone,
                                                     @Field("referrer") String referrer);

        @FormUrlEncoded
        @POST("/member/me/call_me_with_pin")
        APIResponse<User, BlabSideLoads> callMe(@Field("phone") String phone,
            @Field("sim_operator") String sim_operator,
            @Field("sim_operator_name") String sim_operator_name);

        @FormUrlEncoded
        @POST("/members/me/validate_token?include=image")
        APIResponse<User, BlabSideLoads> verifyPin(@Field("phone") String phone,
                                                     @Field("phone_verification_token") String phone_verification_token);

        @POST("/members")
        APIResponse<User, BlabSideLoads> createMember(@Body User new_user);

        ///////////// Group
        @GET("/groups?" + sideloads + "&include=contact" + limit)
        APIResponse<BlabGroup, BlabSideLoads> getGroups(@retrofit.http.Query("offset") int offset);

        @GET("/groups?" + sideloads + "&include=contact" + limit)
        APIResponse<BlabGroup, BlabSideLoads> getGroups(@retrofit.http.Query("since") long since,
                @retrofit.http.Query("offset") int offset);

        @POST("/groups")
        APIResponse<BlabGroup, BlabSideLoads> createGroup(@Body BlabGroup group);

        @POST("/groups/{group_id}")
        APIResponse<BlabGroup, BlabSideLoads> addToGroup(@Path("group_id") String group_id, @Body BlabGroup group);

        @DELETE("/groups/{group_id}")
        APIResponse<BlabGroup, BlabSideLoads> removeMeFromGroup(@Path("group_id") String group_id);

        @DELETE("/groups/{group_id}/{id}")
        APIResponse<BlabGroup, BlabSideLoads> removeFromGroup(@Path("group_id") String group_id, @Path("id") String user_id);

        ///////////// Experiment
        @POST("/experiments/topn-android/enroll")
        APIResponse<Variant, BlabSideLoads> topNExperiment();

        @POST("/experiments/topx-multi-select-button-android/enroll")
        APIResponse<Variant, BlabSideLoads> multiSelectButton();

        ///////////// Device
        @POST("/device")
        APIResponse<Device, BlabSideLoads> createDevice(@Body Device device);

        ///////////// Files
        @Multipart
        @POST("/members/me/image?" + includes)
        APIResponse<User, BlabSideLoads> uploadPhoto(@Part("image") TypedFile typedFile, @Part("source") String source);

        ///////////// Posts
        @POST("/upload?sms=android")
        APIResponse<Post, BlabSideLoads> createPost(@Body Post post);

        @POST("/upload?sms=android&" + sideloads + includes)
        APIResponse<Post, BlabSideLoads> createPostWithMedia(@Body Post post);

        @POST("/upload?topx=16&sms=android&" + sideloads + includes)
        APIResponse<Post, BlabSideLoads> createTopPostWithMedia(@Body Post post);

        @DELETE("/members/me/inbox/{post_id}?include=contact")
        APIResponse<Post, BlabSideLoads> deletePost(@Path("post_id") String post_id, @retrofit.http.Query("share_token") String share_token);

        @DELETE("/members/me/inbox/{post_id}?include=contact")
        APIResponse<Post, BlabSideLoads> deletePost(@Path("post_id") String post_id);

        ///////////// Reports
        @POST("/sms/sent")
        APIResponse<Sms, BlabSideLoads> smsSentReport(@Body Sms sms);

        @POST("/sms/delivery_report")
        APIResponse<Sms, BlabSideLoads> smsDeliveryReport(@Body Sms sms);

        ///////////// Invites
        @POST("/members/me/invite?sms=android")
        APIResponse<User, BlabSideLoads> sendInvites(@Body List<Contact> list);

        @POST("/members/me/top?sms=android")
        APIResponse<User, BlabSideLoads> sendTopTen(@Body List<Contact> list);

        ///////////// Activations
        @POST("/activation")
        APIResponse<Activation, BlabSideLoads> sendActivation(@Body Activation activation);

        /**
         * Same endpoint as sendActivation, with a list body.
         */
        @POST("/activation")
        APIResponse<Activation, BlabSideLoads> sendActivations(@Body List<Activation> activation);

        ///////////// Suggest Friends
        @GET("/members/me/suggest")
        APIResponse<User, BlabSideLoads> suggestFriends();

        @POST("/members/me/contacts")
        APIResponse<User, BlabSideLoads> suggestFriends(@Body SuggestFriends contacts);

        @POST("/members/me/contact_lookup")
        APIResponse<User, BlabSideLoads> contactLookup(@Body SuggestFriends contacts);

        ///////////// Likes
        @POST("/blabs/{post_id}/like")
        APIResponse<Post, BlabSideLoads> postLike(@Path("post_id") String post_id);

        @POST("/blabs/{post_id}/unlike")
        APIResponse<Post, BlabSideLoads> postUnlike(@Path("post_id") String post_id);
    }

}
