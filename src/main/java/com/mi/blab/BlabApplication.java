package com.mi.blab;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.brisaren.apcs.DefaultPersistentCookieStore;
import uk.co.senab.bitmapcache.BitmapLruCache;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class BlabApplication extends Application {
	private BitmapLruCache mCache;

	public static int cacheSize = 16 * 1024 * 1024;

	public static BlabApplication getApplication(Context context) {
		return (BlabApplication) context.getApplicationContext();
	}

	@Override
	public void onCreate() {

		super.onCreate();

		File cacheLocation;
		// Check if media is mounted, if so, use external storage
        // otherwise use internal files dir
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
        	cacheLocation = new File(Environment.getExternalStorageDirectory() + "/Android-BitmapCache");
        } else {
        	cacheLocation = new File(this.getFilesDir() + "/Android-BitmapCache");

        }
        // mkdirs returns false when the folder already exists; the result is ignored.
        cacheLocation.mkdirs();
		BitmapLruCache.Builder builder = new BitmapLruCache.Builder(this);
		// The memory cache takes 30% of the heap. The disk cache is capped at cacheSize: 16 * 1024
		// * 1024 = 16,777,216 bytes.
		builder.setMemoryCacheEnabled(true).setMemoryCacheMaxSizeUsingHeapSize(.30f);			
		builder.setDiskCacheMaxSize(cacheSize);
		builder.setDiskCacheEnabled(true).setDiskCacheLocation(
				cacheLocation);

		mCache = builder
				.build();

		// ==============================================================================================
		// Initialise HttpURLConnection cookie manager:
		// ==============================================================================================

		// Set up a CookieManager accepting cookies from the original server, with a persistent cookie store:

		// Without external storage the cookies are kept in the internal files dir.
		File cookieDir = this.getExternalFilesDir(null);
		CookieManager cookieManager = new CookieManager(
				new DefaultPersistentCookieStore(new File(
						(cookieDir != null ? cookieDir : this.getFilesDir())
						+ File.separator + ".cookies.dat")),
				CookiePolicy.ACCEPT_ORIGINAL_SERVER);

		// Installed process-wide for HttpURLConnection. ACCEPT_ORIGINAL_SERVER rejects cookies set
		// for a domain other than the responding host.
		CookieHandler.setDefault(cookieManager);
	}

	public BitmapLruCache getBitmapCache() {
		return mCache;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

	}

	@Override
	public void onTerminate() {

		super.onTerminate();
	}
}
