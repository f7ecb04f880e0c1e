package com.ixlerel.renjiand.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Observable;

/**
 * Listens to the enabled location providers, keeps the better fix and passes each new kept fix
 * to its observers.
 */
public class BetterLocationListener extends Observable implements LocationListener {
	private static final long TWO_MINUTES = 2 * 60 * 1000;

	private Location lastKnowLocation;

	/**
	 * Starts from the providers' last known fixes; GPS is used only when gps is true.
	 */
	public void register(LocationManager manager, boolean gps) {
		for (String provider : manager.getProviders(true)) {
			if (gps || !LocationManager.GPS_PROVIDER.equals(provider)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					onLocationChanged(last);
				}
				manager.requestLocationUpdates(provider, 0, 0, this);
			}
		}
	}

	public void unregister(LocationManager manager) {
		manager.removeUpdates(this);
	}

	public Location getLastKnowLocation() {
		return lastKnowLocation;
	}

	/**
	 * A fix is better when there is none yet, when it is much newer, or when it is not much older
	 * and at least as accurate.
	 */
	public void onLocationChanged(Location location) {
		long newer = lastKnowLocation == null ? 0 : location.getTime() - lastKnowLocation.getTime();
		if (lastKnowLocation == null || newer > TWO_MINUTES
				|| newer > -TWO_MINUTES && location.getAccuracy() <= lastKnowLocation.getAccuracy()) {
			lastKnowLocation = location;
			setChanged();
			notifyObservers(location);
		}
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
