package com.zenvenor.coupon;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.zenvenor.R;
import com.zenvenor.ReservationFragment;
import com.zenvenor.ZenveNor;
import com.zenvenor.card.CardFragment;
import com.zenvenor.card.CardMapFragmentActivity;
import com.zenvenor.card.DBServerCard;
import com.zenvenor.card.DownloadImageTaskCard;
import com.zenvenor.users.User;
import com.zenvenor.utils.DBClient;
import com.zenvenor.utils.FileCache;
import com.zenvenor.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scheda di un coupon vinto (extra "idCoupon"): proprieta', scheda dell'esercente, prenotazione;
 * dal menu la mappa, il riscatto e il rifiuto.
 */
public class CouponFragmentActivity extends FragmentActivity implements DownloadImageTaskCard.OnDownloadImageTaskCard,
		DBServerCoupon.OnResultCouponListener, DBServerCouponAction.OnResultCouponActionListener, DBServerCard.OnCardResult {
	private final String TAG = "CouponFragmentActivity";
	public static final String ACTION_RISCATTA = "riscatta";
	public static final String ACTION_RIFIUTA = "rifiuta";
	private Logger log;
	private ZenveNor appState;
	private DBClient dbClient;
	private int idCoupon;
	private int idCard;
	private String action;
	private CardFragment cardFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_coupon);
		log = new Logger(TAG);
		appState = (ZenveNor) getApplication();
		dbClient = appState.dbClient;
		getActionBar().setDisplayHomeAsUpEnabled(true);
		idCoupon = getIntent().getExtras().getInt("idCoupon");

		Cursor cursor = dbClient.query(DBClient.TABLE_COUPONS_ESTRATTI, null, "idCoupon = ?",
				new String[] { String.valueOf(idCoupon) }, null, null, null);
		if (cursor.moveToFirst()) {
			idCard = cursor.getInt(cursor.getColumnIndex("idCard"));
			setTitle(cursor.getString(cursor.getColumnIndex("Premio")));
		}
		cursor.close();

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_coupon_proprieta, withIdCoupon(new CouponProprietaFragment()))
					.add(R.id.fl_coupon_reservation, withIdCoupon(new ReservationFragment()))
					.commit();
			// La scheda si mostra dopo la risposta del server, nella lingua dell'utente.
			new DBServerCard(this).execute(String.valueOf(DBServerCard.CARD), String.valueOf(idCard), appState.user.getLocale());
		} else {
			cardFragment = (CardFragment) getSupportFragmentManager().findFragmentById(R.id.fl_coupon_card);
		}
	}

	private <T extends Fragment> T withIdCoupon(T fragment) {
		Bundle args = new Bundle();
		args.putInt("idCoupon", idCoupon);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCardResult(String result) {
		if (result != null) {
			try {
				JSONObject card = new JSONObject(result).getJSONArray("Card").getJSONObject(0);
				ContentValues values = new ContentValues();
				values.put("Denominazione", card.getString("Denominazione"));
				values.put("Descrizione", card.getString("Card_descrizione"));
				values.put("Indirizzo", card.getString("Indirizzo"));
				values.put("Numero", card.getString("Numero"));
				values.put("Comune", card.getString("Comune"));
				values.put("Provincia", card.getString("Provincia"));
				values.put("Lat", card.getString("Lat"));
				values.put("Lon", card.getString("Lon"));
				values.put("CardidLanguage", card.getString("CardidLanguage"));
				dbClient.update(DBClient.TABLE_CARDS, values, "idCard = ?", new String[] { String.valueOf(idCard) });
			} catch (JSONException e) {
				log.error("onCardResult: " + e.getMessage());
			}
		}
		// Senza risposta si mostra la copia locale.
		cardFragment = withIdCoupon(new CardFragment());
		getSupportFragmentManager().beginTransaction().add(R.id.fl_coupon_card, cardFragment).commitAllowingStateLoss();
	}

	@Override
	public void onDownloadImageTaskCard(Bitmap image, String dir, String nameFile, int index) {
		if (image == null || cardFragment == null)
			return;
		cardFragment.updateImage(image, index);
		new FileCache(this, dir).saveBitmap(image, getResources().getInteger(R.integer.dim_img_card_w),
				getResources().getInteger(R.integer.dim_img_card_h), nameFile);
	}

	@Override
	public void onResultCouponListener(String result) {
		// Risposta alla prenotazione
		Toast.makeText(this, getServerMessage(result, "Reservation"), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResultCouponActionListener(String result) {
		try {
			if (new JSONObject(result).getJSONArray("CouponAction").getJSONObject(0).getInt("result") > 0) {
				boolean riscatta = ACTION_RISCATTA.equals(action);
				dbClient.actionCoupon(idCoupon, riscatta ? DBClient.TABLE_COUPONS_RISCATTATI : DBClient.TABLE_COUPONS_RIFIUTATI);
				Toast.makeText(this, riscatta ? R.string.msg_coupon_riscattato : R.string.msg_coupon_rifiutato, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		} catch (JSONException e) {
			log.error("onResultCouponActionListener: " + e.getMessage());
		}
		Toast.makeText(this, getServerMessage(result, "CouponAction"), Toast.LENGTH_LONG).show();
	}

	// Il messaggio "msg" della risposta del server, o l'avviso di errore.
	private String getServerMessage(String result, String key) {
		try {
			return new JSONObject(result).getJSONArray(key).getJSONObject(0).getString("msg");
		} catch (JSONException e) {
			log.error("getServerMessage: " + e.getMessage());
			return getString(R.string.msg_server_error);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.coupon, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_card_map:
			Intent intent = new Intent(this, CardMapFragmentActivity.class);
			intent.putExtra("idCoupon", idCoupon);
			startActivity(intent);
			return true;
		case R.id.action_riscatta:
			sendAction(ACTION_RISCATTA);
			return true;
		case R.id.action_rifiuta:
			sendAction(ACTION_RIFIUTA);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void sendAction(String coupon_action) {
		action = coupon_action;
		User user = appState.user;
		new DBServerCouponAction(this).execute(action, String.valueOf(idCoupon),
				String.valueOf(user.getUserLat()), String.valueOf(user.getUserLon()));
	}
}
