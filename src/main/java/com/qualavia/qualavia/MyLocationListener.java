/*
 * Caches the most recent fix that a LocationManager delivers so callers can poll it later.
 * getLocation returns null until the first onLocationChanged arrives, and provider and status
 * events are ignored.
 */
package com.qualavia.qualavia;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps the latest location it is given.
 */
public class MyLocationListener implements LocationListener {
	private Location location;

	public void makeUseOfNewLocation(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	@Override
	public void onLocationChanged(Location location) {
		makeUseOfNewLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
