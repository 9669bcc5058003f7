package com.renmelio.gtravel.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.renmelio.gtravel.app.MyApplication;

/**
 * The device's last known position.
 */
public class LocationHelper {

	/**
	 * Last known location from the GPS provider, else from the network provider. type 0 (first
	 * launch, Activity_Guide) uses only the providers; type 1 (later screens) falls back to the
	 * position already kept in MyApplication when the providers have none. Returns null when
	 * there is no position.
	 */
	public static Location getLocation(LocationManager manager, MyApplication app,
			Context context, int type) {
		if (manager == null && context != null) {
			manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		Location loc = null;
		if (manager != null) {
			loc = lastKnown(manager, LocationManager.GPS_PROVIDER);
			if (loc == null) {
				loc = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
			}
		}
		if (loc == null && type == 1 && app != null
				&& (app.getLat() != 0.0 || app.getLon() != 0.0)) {
			loc = new Location("app");
			loc.setLatitude(app.getLat());
			loc.setLongitude(app.getLon());
		}
		return loc;
	}

	static Location lastKnown(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			// no location permission
			return null;
		} catch (IllegalArgumentException e) {
			// provider unknown on this device
			return null;
		}
	}
}
