package com.zenvenor.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.zenvenor.R;
import com.zenvenor.ZenveNor;
import com.zenvenor.coupon.CouponFragmentActivity;
import com.zenvenor.coupon.DBServerCoupon;
import com.zenvenor.host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShakeFragmentActivityTest {
	private final ZenveNor app = (ZenveNor) RuntimeEnvironment.getApplication();

	@Test
	public void shakeWinsStoresAndOpensTheCoupon() {
		Device device = new Device();
		device.menu("action_shake");
		device.shake();
		Cursor cursor = app.dbClient.query("coupons_estratti", null, null, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		int idCoupon = cursor.getInt(cursor.getColumnIndex("idCoupon"));
		assertTrue(device.current() instanceof CouponFragmentActivity);
		assertEquals(idCoupon, device.current().getIntent().getIntExtra("idCoupon", 0));
		assertEquals(cursor.getString(cursor.getColumnIndex("Premio")), device.current().getTitle().toString());
	}

	@Test
	public void winWithoutOptionalDescriptionsIsStoredShownAndRefused() throws Exception {
		Device device = new Device();
		device.menu("action_shake");
		ShakeFragmentActivity shake = (ShakeFragmentActivity) device.current();
		// Una vincita vera, senza le descrizioni facoltative
		String[] search = { "41.9028", "12.4964", "50000", "it", "", "", "41.9028", "12.4964", "1" };
		JSONObject response = new JSONObject(new DBServerCoupon(shake).getCoupon(search));
		for (String key : new String[] { "pProprieta_descrizione", "pInformativa_descrizione", "cProprieta_descrizione", "cInformativa_descrizione" })
			response.getJSONArray("Coupon").getJSONObject(0).remove(key);
		shake.onResultCouponListener(response.toString());
		device.settle();
		assertTrue(device.current() instanceof CouponFragmentActivity);
		assertEquals(View.GONE, device.current().findViewById(R.id.tv_cPropDesc).getVisibility());
		device.menu("action_rifiuta");
		assertEquals(1, app.dbClient.query("coupons_rifiutati", null, null, null, null, null, null).getCount());
	}

	@Test
	public void shakeOutOfRangeSaysNoWin() {
		// Il telefono e' a Milano, lontano da ogni esercizio
		Location milano = new Location(LocationManager.GPS_PROVIDER);
		milano.setLatitude(45.4642);
		milano.setLongitude(9.19);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, milano);
		Device device = new Device();
		device.menu("action_shake");
		device.shake();
		assertTrue(device.current() instanceof ShakeFragmentActivity);
		assertEquals(app.getString(R.string.msg_shake_no_win), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.msg_shake_no_win), ((TextView) device.current().findViewById(R.id.tv_shake)).getText().toString());
		assertEquals(0, app.dbClient.query("coupons_estratti", null, null, null, null, null, null).getCount());
	}

	@Test
	public void shakeWithoutNetworkShowsToast() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		Device device = new Device();
		device.menu("action_shake");
		device.shake();
		assertEquals(app.getString(R.string.alert_no_internet), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.txt_shake), ((TextView) device.current().findViewById(R.id.tv_shake)).getText().toString());
	}
}
