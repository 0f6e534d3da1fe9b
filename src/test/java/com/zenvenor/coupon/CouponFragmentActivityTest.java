package com.zenvenor.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zenvenor.MainFragmentActivity;
import com.zenvenor.R;
import com.zenvenor.ZenveNor;
import com.zenvenor.card.CardMapFragmentActivity;
import com.zenvenor.host.Device;
import com.zenvenor.utils.DBClient;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponFragmentActivityTest {
	private final ZenveNor app = (ZenveNor) RuntimeEnvironment.getApplication();
	private Device device;

	// Una vincita dalla schermata iniziale apre la scheda del coupon
	@Before
	public void win() {
		device = new Device();
		device.menu("action_shake");
		device.shake();
		assertTrue(device.current() instanceof CouponFragmentActivity);
	}

	private Cursor card() {
		Cursor cursor = app.dbClient.query("cards", null, null, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		return cursor;
	}

	private String text(int id) {
		return text(device.current(), id);
	}

	private String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void propertiesAreShown() {
		assertEquals("- Concorso Scuoti e Vinci 2026", text(R.id.tv_cPropDesc));
		assertEquals(View.GONE, device.current().findViewById(R.id.tv_cInfoDesc).getVisibility());
		assertEquals(card().getString(card().getColumnIndex("Denominazione")), text(R.id.tv_card_denominazione));
	}

	@Test
	public void contactButtonsStartTheirIntents() {
		LinearLayout contacts = (LinearLayout) device.current().findViewById(R.id.linear_card_contacts);
		Cursor rows = app.dbClient.rawQuery("SELECT Contatto FROM cards_contacts ORDER BY _id", null);
		assertEquals(rows.getCount(), contacts.getChildCount());
		rows.moveToFirst(); // il primo contatto di ogni esercizio e' un numero di telefono
		contacts.getChildAt(0).performClick();
		Intent call = shadowOf(device.current()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + rows.getString(0), call.getDataString());
	}

	@Test
	public void galleryIsDownloadedThenReadFromCache() {
		assertEquals(Arrays.asList(64, 64), galleryWidths()); // scaricate
		device.back();
		device.tap(0);
		assertEquals(Arrays.asList(160, 160), galleryWidths()); // dalla cache, ridimensionate
	}

	private List<Integer> galleryWidths() {
		LinearLayout gallery = (LinearLayout) device.current().findViewById(R.id.ll_card_gallery);
		Integer[] widths = new Integer[gallery.getChildCount()];
		for (int i = 0; i < widths.length; i++)
			widths[i] = ((BitmapDrawable) ((ImageView) gallery.getChildAt(i)).getDrawable()).getBitmap().getWidth();
		return Arrays.asList(widths);
	}

	@Test
	public void cardIsRefreshedInUserLanguage() {
		device.back();
		app.user.locale = "it";
		device.tap(0);
		Cursor card = card();
		assertEquals("it", card.getString(card.getColumnIndex("CardidLanguage")));
		String descrizione = card.getString(card.getColumnIndex("Descrizione"));
		assertTrue(descrizione, Arrays.asList("Pizza cotta nel forno a legna dal 1968.", "Gelato artigianale con frutta di stagione.").contains(descrizione));
		assertEquals(descrizione, text(R.id.tv_card_descrizione));
	}

	@Test
	public void mapShowsMarkerAtTheCard() {
		device.menu("action_card_map");
		assertTrue(device.current() instanceof CardMapFragmentActivity);
		List<Marker> markers = ((SupportMapFragment) ((FragmentActivity) device.current()).getSupportFragmentManager()
				.findFragmentById(R.id.cardmap)).getMap().getMarkers();
		Marker marker = markers.get(markers.size() - 1);
		Cursor card = card();
		assertEquals(card.getString(card.getColumnIndex("Denominazione")), marker.getTitle());
		assertTrue(marker.getSnippet().endsWith("Roma (RM)"));
		assertEquals(card.getDouble(card.getColumnIndex("Lat")), marker.getPosition().latitude, 1e-9);
		assertEquals(card.getDouble(card.getColumnIndex("Lon")), marker.getPosition().longitude, 1e-9);
	}

	@Test
	public void reservationIsSentAndEmptyRequiredFieldRefused() {
		device.click("btn_prenota");
		assertEquals("La data è obbligatoria", ShadowToast.getTextOfLatestToast());
		device.click("img_date");
		confirmDialog();
		device.click("ed_time");
		confirmDialog();
		assertTrue(text(R.id.ed_data).matches("\\d{1,2}/\\d{1,2}/\\d{4}"));
		assertTrue(text(R.id.ed_time).matches("\\d{1,2}:\\d{1,2}"));
		device.type("ed_cognome", "Rossi");
		device.type("ed_persone", "4");
		device.type("ed_telefono", "3331234567");
		device.type("ed_email", "rossi@example.it");
		device.click("btn_prenota");
		assertEquals("Prenotazione ricevuta: 4 persone il " + text(R.id.ed_data) + " alle " + text(R.id.ed_time) + " a nome Rossi",
				ShadowToast.getTextOfLatestToast());
	}

	// Android ricrea la schermata dallo stato salvato, con il calendario aperto
	@Test
	public void restoredScreenShowsCardAndKeepsDatePicker() {
		Intent intent = device.current().getIntent();
		ActivityController<CouponFragmentActivity> first = Robolectric.buildActivity(CouponFragmentActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		first.get().findViewById(R.id.img_date).performClick();
		Bundle state = new Bundle();
		first.pause().saveInstanceState(state).stop().destroy();
		CouponFragmentActivity restored = Robolectric.buildActivity(CouponFragmentActivity.class, intent).setup(state).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(card().getString(card().getColumnIndex("Denominazione")), text(restored, R.id.tv_card_denominazione));
		confirmDialog();
		assertTrue(text(restored, R.id.ed_data).matches("\\d{1,2}/\\d{1,2}/\\d{4}"));
	}

	private void confirmDialog() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.settle();
	}

	@Test
	public void redeemMovesCouponAndSecondRedeemIsRefused() {
		int idCoupon = device.current().getIntent().getIntExtra("idCoupon", 0);
		device.menu("action_riscatta");
		assertTrue(device.current() instanceof MainFragmentActivity);
		assertEquals(0, device.current().<android.widget.ListView>findViewById(R.id.lv_coupons).getAdapter().getCount());
		Cursor riscattato = app.dbClient.query("coupons_riscattati", null, "idCoupon = ?", new String[] { "" + idCoupon }, null, null, null);
		assertTrue(riscattato.moveToFirst());
		assertEquals("giorni", riscattato.getString(riscattato.getColumnIndex("Exp_period")));

		device.current().startActivity(new Intent(app, CouponFragmentActivity.class).putExtra("idCoupon", idCoupon));
		device.settle();
		device.menu("action_riscatta");
		assertTrue(device.current() instanceof CouponFragmentActivity);
		assertEquals("Coupon gia' usato: riscatta", ShadowToast.getTextOfLatestToast());
		assertEquals(1, app.dbClient.query("coupons_riscattati", null, null, null, null, null, null).getCount());
	}

	@Test
	public void giftedCouponGoesToItsOwnTable() {
		int idCoupon = device.current().getIntent().getIntExtra("idCoupon", 0);
		app.dbClient.actionCoupon(idCoupon, DBClient.TABLE_COUPONS_REGALATI);
		assertEquals(1, app.dbClient.query("coupons_regalati", null, null, null, null, null, null).getCount());
		assertEquals(0, app.dbClient.query("coupons_rifiutati", null, null, null, null, null, null).getCount());
	}
}
