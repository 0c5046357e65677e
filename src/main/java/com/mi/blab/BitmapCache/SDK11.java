package com.mi.blab.BitmapCache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * BitmapFactory.Options.inBitmap exists from API 11. Callers must check the SDK level before
 * reaching this class.
 */
@TargetApi(11)
class SDK11 {
	static void addInBitmapOption(BitmapFactory.Options opts, Bitmap inBitmap) {
    	opts.inBitmap = inBitmap;
    }
}
