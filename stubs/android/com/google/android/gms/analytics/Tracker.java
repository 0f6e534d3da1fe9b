/* Stand-in di Google Play services (non disponibile qui): solo i membri che l'app chiama. */
package com.google.android.gms.analytics;

import java.util.Map;

/** Tracker che non invia nulla. */
public class Tracker {
	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> params) {
	}
}
