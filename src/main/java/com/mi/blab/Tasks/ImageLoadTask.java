/*
 * Loads one bitmap by URL on a background thread. It takes the bitmap from a BitmapLruCache when
 * the cache holds it, and otherwise downloads the image and puts the stream into that cache. Each
 * constructor sets one destination: a list adapter position, an image view, or a callback.
 * onPostExecute hands the result to whichever destination is set. Any failure while reading or
 * downloading is printed and gives a null result, which is still delivered to the destination.
 */
package com.mi.blab.Tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.mi.blab.Adapters.HistoryAdapter;
import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableImageView;
import com.mi.blab.Listeners.OnImageLoadCallback;
import com.solnelix.bonfire.BonfireLogger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

  private final String url;
  private HistoryAdapter mAdapter;
  private int mPosition;
  private final BitmapLruCache mCache;
  private OnImageLoadCallback callback;
  private CacheableImageView view;

  public ImageLoadTask(String url, HistoryAdapter adapter, BitmapLruCache cache, int pos) {
    this.url = url;
    mAdapter = adapter;
    mPosition = pos;
    mCache = cache;
  }

  public ImageLoadTask(String url, CacheableImageView view, BitmapLruCache cache) {
    this.url = url;
    this.view = view;
    mCache = cache;
  }

  public ImageLoadTask(String url, OnImageLoadCallback callback, BitmapLruCache cache) {
    this.url = url;
    this.callback = callback;
    mCache = cache;
  }

  @Override
  protected Bitmap doInBackground(Void... unused) {
    Bitmap bitmap = null;
    try {
      BonfireLogger.Log("check if it contains: " + url);
      // The cache is keyed by the full URL string, so one image reached through two URLs is cached
      // twice.
      if (mCache.contains(url)) {
        BonfireLogger.Log("it does contain: " + url);
        bitmap = mCache.get(url).getBitmap();
      } else {
        BonfireLogger.Log("it does not contain: " + url);
        URL imageUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) imageUrl
            .openConnection();
        InputStream input = null;
        try {
          connection.setDoInput(true);
          connection.connect();
          input = connection.getInputStream();
          // The cache reads the stream into a new entry and that entry supplies the bitmap, so the
          // download is stored and returned in one step.
          bitmap = mCache.put(url, input).getBitmap();
        } finally {
          // Runs on success and on failure, so the stream and the connection are released before
          // an exception reaches the outer catch.
          if (input != null) {
            input.close();
          }
          connection.disconnect();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  @Override
  protected void onPostExecute(Bitmap result) {
    super.onPostExecute(result);
    if (mAdapter != null) {
      mAdapter.setImage(mPosition, result);
    }
    if (view != null) {
      BonfireLogger.Log("setting bitmap to view: " + result);
      view.setImageBitmap(result);
    }
    if (callback != null) {
      BonfireLogger.Log("calling callback: " + result);
      callback.loadedBitmap(result);
    }
  }
}
