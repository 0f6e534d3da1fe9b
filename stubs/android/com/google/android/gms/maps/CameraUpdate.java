/* Stand-in di Google Play services (non disponibile qui): solo i membri che l'app chiama. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {
	// null per un solo zoom
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
