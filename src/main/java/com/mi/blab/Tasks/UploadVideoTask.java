/*
 * Uploads a recorded video to one recipient on its own thread. Each recipient constructor chains
 * to the single-argument one, which stores the video path, captures the current activity and
 * creates the API interface. run picks the recipient in a fixed order: user id first, then
 * contact, then friend. It turns that recipient into a Friend, makes a JPEG preview from the video
 * and passes the video file and the preview to the upload call.
 */
package com.mi.blab.Tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.mi.blab.DAO;
import com.mi.blab.Interfaces.BlabInterface;
import com.mi.blab.dao.Contact;
import com.mi.blab.dao.Friend;
import com.mi.blab.dao.User;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireLogger;
import com.solnelix.bonfire.BonfireUtil;

import java.io.File;

import retrofit.RetrofitError;

public class UploadVideoTask extends Thread {
  private String video_uri;
  private Contact contact;
  private Friend friend;
  private Activity activity;
  private String user_id;
  private BlabInterface blab_interface;

  public UploadVideoTask(String video_uri, Contact contact) {
    this(video_uri);
    this.contact = contact;
  }

  public UploadVideoTask(String video_uri, String user_id) {
    this(video_uri);
    this.user_id = user_id;
  }

  public UploadVideoTask(String video_uri, Friend friend) {
    this(video_uri);
    this.friend = friend;
  }

  public UploadVideoTask(String video_uri) {
    activity = BonfireConsts.getActivity();
    this.video_uri = video_uri;
    blab_interface = new BlabInterface();
  }

  private void createUpload(Friend friend) {
    Bitmap thumbnail = ThumbnailUtils
        .createVideoThumbnail(video_uri, MediaStore.Video.Thumbnails.MINI_KIND);
    File file_preview = BonfireUtil
        .saveBitmap(thumbnail, "preview_" + BonfireUtil.stringToMd5(video_uri) + ".jpg",
            Bitmap.CompressFormat.JPEG);
    File media_file = new File(video_uri);

    blab_interface.createUpload(friend, media_file, file_preview);
  }

  @Override
  public void run() {
    BonfireLogger.Log("in background upload task");
    try {
      if (user_id != null) {
        User user = DAO.getInstance().getUserDao().load(user_id);
        Friend friend;
        if (user != null) {
          friend = Friend.getFriendFromUser(user, true);
        } else {
          friend = new Friend();
          friend.setUser_id(user_id);
        }
        createUpload(friend);
      } else if (contact != null) {
        Friend friend = Friend.getFriendFromContact(contact, true);
        createUpload(friend);
      } else if (this.friend != null) {
        createUpload(this.friend);
      }
    } catch (RetrofitError e) {
      BonfireLogger.Log(e);
    }
  }
}
