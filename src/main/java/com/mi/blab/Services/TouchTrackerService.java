package com.mi.blab.Services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.mi.blab.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * Bound while a clip is held or played (Home, History, ViralTutorial). The bound activity gets the
 * touches itself through dispatchTouchEvent; the service only keeps which activity that is.
 */
public class TouchTrackerService extends Service {
	private final IBinder binder = new LocalBinder();
	private WeakReference<BaseActivity> activity;

	public class LocalBinder extends Binder {
		public TouchTrackerService getServerInstance() {
			return TouchTrackerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void setActivity(BaseActivity activity) {
		this.activity = new WeakReference<BaseActivity>(activity);
	}
}
