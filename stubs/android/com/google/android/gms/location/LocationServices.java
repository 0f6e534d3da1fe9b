/* Stand-in di Google Play services (non disponibile qui): solo i membri che l'app chiama. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

/** Nessuna posizione viene mai consegnata. */
public class LocationServices {
	public static final Object API = new Object();
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	public static class FusedLocationProviderApi {
		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
		}
	}
}
