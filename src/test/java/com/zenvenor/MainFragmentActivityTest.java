package com.zenvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {
	@Test
	public void listShowsWonCouponWithItsImage() {
		Device first = new Device();
		first.menu("action_shake");
		first.shake();
		Device device = new Device(); // l'app riaperta: l'immagine di ogni riga arriva dal download
		assertTrue(device.current() instanceof MainFragmentActivity);
		ListView list = (ListView) device.current().findViewById(R.id.lv_coupons);
		assertEquals(1, list.getAdapter().getCount());
		RowItem row = (RowItem) list.getAdapter().getItem(0);
		assertNotNull(row.getBitmapImage());
		android.view.View view = list.getAdapter().getView(0, null, list);
		String premio = ((TextView) view.findViewById(R.id.tv_row_first)).getText().toString();
		assertTrue(premio, premio.equals("Pizza margherita") || premio.equals("Coppa di gelato"));
		assertEquals("Roma", ((TextView) view.findViewById(R.id.tv_row_four)).getText().toString());
		assertEquals(64, ((BitmapDrawable) ((ImageView) view.findViewById(R.id.img_row_coupon)).getDrawable()).getBitmap().getWidth());
	}
}
