/*
 * Checks that GPSService returns -1 for both coordinates while no provider has a last known
 * location. It then expects the network fix once network (enabled, time 2000) and GPS (time 1000)
 * fixes are set. The same instance is queried before and after, so the values must be read at each
 * call and not fixed at construction.
 */
package com.zenvenor.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GPSServiceTest {
	@Test
	public void answersMinusOneWithoutFixThenTheNewestFix() {
		Context context = RuntimeEnvironment.getApplication();
		GPSService gps = new GPSService(context);
		// A delta of 0 requires exactly -1, with no rounding allowed.
		assertEquals(-1, gps.getLatitude(), 0);
		assertEquals(-1, gps.getLongitude(), 0);

		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Network fix at 45.46, 9.19 with time 2000 against the GPS fix at 41.90, 12.49 with time
		// 1000; the assertions below expect the network values.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 45.46, 9.19, 2000));
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 41.90, 12.49, 1000));
		assertEquals(45.46, gps.getLatitude(), 1e-9);
		assertEquals(9.19, gps.getLongitude(), 1e-9);
	}

	private Location fix(String provider, double lat, double lon, long time) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// The time is what distinguishes the two fixes; the coordinates alone say nothing about
		// which is newer.
		location.setTime(time);
		return location;
	}
}
