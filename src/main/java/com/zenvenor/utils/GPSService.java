package com.zenvenor.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Posizione del dispositivo: l'ultima nota piu' recente fra i provider di LocationManager.
 * Finche' nessuna posizione e' nota, latitudine e longitudine valgono -1.
 */
public class GPSService {
	private final String TAG = "GPSService";
	private Logger log = new Logger(TAG);
	private LocationManager locationManager;

	public GPSService(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public double getLatitude() {
		Location location = getLocation();
		return (location != null) ? location.getLatitude() : -1;
	}

	public double getLongitude() {
		Location location = getLocation();
		return (location != null) ? location.getLongitude() : -1;
	}

	// La posizione piu' recente fra quelle note ai provider abilitati.
	private Location getLocation() {
		Location newest = null;
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime()))
					newest = location;
			}
		} catch (SecurityException e) {
			log.error("Permesso di localizzazione negato: " + e.getMessage());
		}
		return newest;
	}
}
