/*
 * Reports whether the device has a connected Wi-Fi or mobile data network, using the platform
 * ConnectivityManager.
 */
package com.zenvenor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connections {

	/**
	 * check network available
	 * 
	 * */
	public boolean isNetworkAvailable(Context actContext) {
		// True when either check passes; Wi-Fi is checked first and the mobile check runs only
		// when Wi-Fi is not connected.
		return (isWifiConnected(actContext) || isMobileConnected(actContext));
	}

	public boolean isWifiConnected(Context currContext) {
		ConnectivityManager connManager = (ConnectivityManager) currContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo returns null when the device has no network of that type, so the null
		// check below keeps a device without the radio from throwing here.
		NetworkInfo netInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return netInfo != null && netInfo.isConnected();
	}

	public boolean isMobileConnected(Context currContext) {
		ConnectivityManager connManager = (ConnectivityManager) currContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return netInfo != null && netInfo.isConnected();
	}
	
}
