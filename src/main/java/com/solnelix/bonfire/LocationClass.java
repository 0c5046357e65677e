/*
 * Fetches one location fix. getLocation registers listeners on whichever of the GPS and network
 * providers are enabled, and the first fix from either is passed to the LocationResult, after
 * which both listeners are removed. If nothing arrives within 20 seconds, a timer task removes the
 * listeners and reports the newer last-known fix, or null. When neither provider is enabled,
 * getLocation returns false and no callback is made.
 */
package com.solnelix.bonfire;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class LocationClass {
	/**
	 * Shared by both listeners, which cancel it so the 20-second fallback does not report a second
	 * result.
	 */
	Timer timer;
	LocationManager lm;
	LocationResult locationResult;
	boolean gps_enabled = false;
	boolean network_enabled = false;

	public boolean getLocation(Context context, LocationResult result) {
		// the LocationResult callback passes the location back to the caller
		locationResult = result;
		if (lm == null) {
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		// exceptions will be thrown if provider is not permitted.
		try {
			// A swallowed exception leaves the flag at its previous value, which is false on a
			// fresh instance.
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {}
		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {}

		// don't start listeners if no provider is enabled
		if (!gps_enabled && !network_enabled) {
			return false;
		}
		if (gps_enabled) {
			// A minimum time and distance of zero asks for updates as soon as the provider has
			// them.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, locationListenerGps);
		}
		if (network_enabled) {
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, locationListenerNetwork);
		}
		timer = new Timer();
		// The fallback fires once, 20000 ms after registration, on the Timer's own background
		// thread.
		timer.schedule(new GetLastLocation(), 20000);
		return true;
	}

	LocationListener locationListenerGps = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Cancelling first stops the fallback task from also reporting after this fix.
			timer.cancel();
			locationResult.gotLocation(location);
			lm.removeUpdates(this);
			lm.removeUpdates(locationListenerNetwork);
		}

		public void onProviderDisabled(String provider) {}

		public void onProviderEnabled(String provider) {}

		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			timer.cancel();
			locationResult.gotLocation(location);
			lm.removeUpdates(this);
			lm.removeUpdates(locationListenerGps);
		}

		public void onProviderDisabled(String provider) {}

		public void onProviderEnabled(String provider) {}

		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	class GetLastLocation extends TimerTask {
		@Override
		public void run() {
			// Live updates stop before the cached fixes are read, so no listener can report after
			// the fallback.
			lm.removeUpdates(locationListenerGps);
			lm.removeUpdates(locationListenerNetwork);

			Location net_loc = null;
			Location gps_loc = null;
			if (gps_enabled) {
				gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (network_enabled) {
				net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

			// if there are both values use the latest one
			if (gps_loc != null && net_loc != null) {
				// Equal timestamps pick the network fix.
				if (gps_loc.getTime() > net_loc.getTime()) {
					locationResult.gotLocation(gps_loc);
				} else {
					locationResult.gotLocation(net_loc);
				}
			} else if (gps_loc != null) {
				locationResult.gotLocation(gps_loc);
			} else if (net_loc != null) {
				locationResult.gotLocation(net_loc);
			} else {
				// The callback still fires, with null, when neither provider has a cached fix.
				locationResult.gotLocation(null);
			}

		}
	}

	/**
	 * Callers subclass this to receive the result. It may run on a location-listener thread or on
	 * the Timer thread.
	 */
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
