/*
 * Runs as a plain thread that fills image caches ahead of use. It first stores the bundled bot
 * drawable under the key "blab_bot", then stores a small square thumbnail for each contact that
 * has a photo URI. Contact thumbnails are keyed by the contact's lookup id, and contacts already
 * in the image cache are skipped, so a repeat run only decodes new photos. The activity used for
 * the contacts query is captured when the task is built, not when it runs.
 */
package com.mi.blab.Tasks;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.ContactsContract;

import com.mi.blab.BlabUtil;
import com.mi.blab.R;
import com.mi.blab.dao.Contact;
import com.solnelix.bonfire.BonfireCache;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireUtil;
import com.solnelix.bonfire.ContactsHelper;

public class CacheMonstersTask extends Thread {
  private Activity activity;

  public static int NUM_FACES = 4;

  public CacheMonstersTask() {
    activity = BonfireConsts.getActivity();
  }

  @Override
  public void run() {
    cacheBlabBot();
    cacheContactPhotos();
  }

  private void cacheBlabBot() {
    Bitmap original = BitmapFactory.decodeResource(BonfireConsts.getContext().getResources(), R.drawable.blabbot);
    BonfireCache.set("blab_bot", original);
  }

  private void cacheContactPhotos() {
    Cursor cursor = ContactsHelper
        .getContactsPhoneCursor(activity, ContactsContract.Contacts.PHOTO_URI + " IS NOT NULL", null);
    // 32dp converted to pixels; it is truncated to int below, so both sides of the thumbnail are
    // equal.
    float small_thumb_size = BlabUtil.convertDpToPixel(32, BonfireConsts.getContext());

    if (cursor != null && cursor.moveToFirst()) {
      do {
        Contact contact = new Contact(cursor);
        String key = "contact_photo_uri_" + contact.getLookup_id();
        // Only cache misses are decoded; a missing or undecodable photo leaves the key empty for
        // the next run.
        if (BlabUtil.getFromImageCache(key) == null) {
          String photo_uri = contact.getPhoto_uri();
          if (photo_uri != null) {
            Uri photoUri = Uri.parse(photo_uri);
            Bitmap photo = BonfireUtil.getContactBitmapFromURI(BonfireConsts.getContext(), photoUri);
            if (photo != null) {
              Bitmap thumbnail = ThumbnailUtils
                  .extractThumbnail(photo, (int) small_thumb_size, (int) small_thumb_size);
              BlabUtil.saveToCache(key, thumbnail);
            }
          }
        }
      } while (cursor.moveToNext());
    }
    // Closed outside the loop so that a cursor with no rows is also released.
    if (cursor != null) {
      cursor.close();
    }
  }
}
