/*
 * Callback that receives a loaded Bitmap through its one method.
 */
package com.mi.blab.Listeners;

import android.graphics.Bitmap;

public interface OnImageLoadCallback {
	void loadedBitmap(Bitmap bitmap);
}
