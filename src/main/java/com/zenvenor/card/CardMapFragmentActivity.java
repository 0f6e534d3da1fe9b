package com.zenvenor.card;

import android.app.ActionBar;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenvenor.R;
import com.zenvenor.ZenveNor;
import com.zenvenor.utils.DBClient;
import com.zenvenor.utils.Logger;

/**
 * Card data is loaded in onStart, which runs before onResume places the marker and moves the
 * camera, so latLonCard is already set by then when a card row exists.
 */
public class CardMapFragmentActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener,
		GoogleMap.OnMyLocationButtonClickListener {
	private Logger log;

	private DBClient dbClient;

	private TextView tv_cardmap_denominazione;

	private TextView tv_cardmap_indirizzo;

	private TextView tv_cardmap_comune;

	private TextView tv_cardmap_provincia;

	private GoogleMap mMap;

	private GoogleApiClient mGoogleApiClient;

	/**
	 * Shared by every instance. Updates are requested about every 10 seconds, but the fused
	 * provider may deliver them as often as the fastest interval when other clients ask for faster
	 * fixes.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(10000) // 10 seconds
			.setFastestInterval(16) // 16ms = 60fps
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	private final String TAG = "CardMapFragment";

	private Marker mMarker_card;

	private LatLng latLonCard;

	private String fullAddress;

	private String denominazione;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_card_map);
		this.log = new Logger(TAG);
		ZenveNor appState = ((ZenveNor) getApplication());
		dbClient = appState.dbClient;
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// On a restored instance the map is set up before onStart has loaded the card, so setUpMap
		// adds no marker here. setMarkerOnMap in onResume places it instead.
		if (savedInstanceState != null) {
			setUpMapIfNeeded();
		}
		tv_cardmap_denominazione = (TextView) findViewById(R.id.tv_card_map_denominazione);
		tv_cardmap_indirizzo = (TextView) findViewById(R.id.tv_card_map_indirizzo);
		tv_cardmap_comune = (TextView) findViewById(R.id.tv_card_map_comune);
		tv_cardmap_provincia = (TextView) findViewById(R.id.tv_card_map_provincia);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume because the map may only become available after Play services is
		// installed. The null checks keep the map and the client set up only once.
		setUpMapIfNeeded();
		setUpGoogleApiClientIfNeeded();
		// Paired with disconnect in onPause. The same client object is reused across resumes.
		mGoogleApiClient.connect();
		// Relies on the data loaded in onStart. With no card loaded, latLonCard is null and
		// neither a marker nor a camera move happens.
		setMarkerOnMap();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Bundle data_coupon = getIntent().getExtras();
		// getInt returns 0 when the key is absent, and that skips the query below.
		int idCoupon = data_coupon.getInt("idCoupon");
		log.debug("idCoupon :" + idCoupon);
		if (idCoupon > 0) {
			Cursor cursor = dbClient.query("cards", null, "idCoupon = ?",
					new String[] { String.valueOf(idCoupon) }, null, null, null);
			// Only the first matching row is used. With no row, the fields keep their earlier
			// values, which are null on a first start.
			if (cursor.moveToFirst()) {
				int col_denominazione = cursor.getColumnIndex("Denominazione");
				int col_indirizzo = cursor.getColumnIndex("Indirizzo");
				int col_numero = cursor.getColumnIndex("Numero");
				int col_comune = cursor.getColumnIndex("Comune");
				int col_provincia = cursor.getColumnIndex("Provincia");
				int col_lat = cursor.getColumnIndex("Lat");
				int col_lon = cursor.getColumnIndex("Lon");

				denominazione = cursor.getString(col_denominazione);
				String str_Indirizzo = cursor.getString(col_indirizzo);
				String str_numero = cursor.getString(col_numero);
				String str_Comune = cursor.getString(col_comune);
				String str_Provincia = cursor.getString(col_provincia);
				double lat = cursor.getDouble(col_lat);
				double lon = cursor.getDouble(col_lon);

				latLonCard = new LatLng(lat, lon);

				// Stored text is parsed as HTML, so tags and entities in the database render as
				// formatted text.
				Spanned spa_Denominazione = Html.fromHtml(denominazione);
				Spanned spa_Indirizzo = Html.fromHtml(str_Indirizzo + ", "
						+ str_numero);
				Spanned spa_Comune = Html.fromHtml(str_Comune);
				Spanned spa_Provincia = Html.fromHtml(str_Provincia);

				tv_cardmap_denominazione.setText(spa_Denominazione);
				tv_cardmap_indirizzo.setText(spa_Indirizzo);
				tv_cardmap_comune.setText(spa_Comune);
				tv_cardmap_provincia.setText(spa_Provincia);

				// Plain-text snippet for the marker, for example "Street, 5\nTown (PR)".
				fullAddress = str_Indirizzo + ", " + str_numero + '\n'
						+ str_Comune + " ("+str_Provincia+")";
			}
			cursor.close();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	/**
	 * Sets up the map if it is possible to do so (i.e., the Google Play
	 * services APK is correctly installed) and the map has not already been
	 * instantiated.. This will ensure that we only ever call
	 * {@link #setUpMap()} once when {@link #mMap} is not null.
	 * <p>
	 * If it isn't installed {@link SupportMapFragment} (and
	 * {@link com.google.android.gms.maps.MapView MapView}) will show a prompt
	 * for the user to install/update the Google Play services APK on their
	 * device.
	 * <p>
	 * A user can return to this FragmentActivity after following the prompt and
	 * correctly installing/updating/enabling the Google Play services. Since
	 * the FragmentActivity may not have been completely destroyed during this
	 * process (it is likely that it would only be stopped or paused),
	 * {@link #onCreate(Bundle)} may not be called again so we should call this
	 * method in {@link #onResume()} to guarantee that it will be called.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.cardmap)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * This is where we can add markers or lines, add listeners or move the
	 * camera. In this case, we add the card marker if its position is known.
	 * <p>
	 * This should only be called once and when we are sure that {@link #mMap}
	 * is not null.
	 */
	private void setUpMap() {
		mMap.getUiSettings().setZoomControlsEnabled(true);
		mMap.setMyLocationEnabled(true);
		// zoom di partenza
		mMap.animateCamera(CameraUpdateFactory.zoomTo(10));
		mMap.setOnMyLocationButtonClickListener(this);

		// A marker is added here only if onStart has already run. On the restore path through
		// onCreate, latLonCard is still null.
		if (latLonCard != null)
			mMarker_card = mMap
					.addMarker(new MarkerOptions()
							.position(latLonCard)
							.icon(BitmapDescriptorFactory
									.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));

	}

	private void setUpGoogleApiClientIfNeeded() {
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
		}
	}

	/**
	 * Adds the marker only if setUpMap or an earlier resume has not already added it, so the map
	 * keeps one. It then applies the title, the snippet and the transparency.
	 */
	private void setMarkerPosition(LatLng toPosition, String titolo,
			String snippet) {
		if (latLonCard != null && mMarker_card == null)
			mMarker_card = mMap
					.addMarker(new MarkerOptions()
							.position(latLonCard)
							.icon(BitmapDescriptorFactory
									.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
		// no card position loaded, so there is no marker to update
		if (mMarker_card == null)
			return;
		// Hidden first so an open info window does not keep showing the old title and snippet.
		mMarker_card.hideInfoWindow();
		mMarker_card.setTitle(titolo);
		mMarker_card.setSnippet(snippet);

		mMarker_card.setAlpha(0.7f);
		mMarker_card.setVisible(true);
	}

	private void animateCamera(LatLng toPosition) {
		if (toPosition != null) {
			final CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(toPosition) // Sets the new camera position
					.zoom(11) // Sets the zoom
					.bearing(0) // Rotate the camera
					.tilt(30) // Set the camera tilt
					.build(); // Creates a CameraPosition from the builder
			// Runs after the zoomTo(10) from setUpMap, so this camera position is the one that
			// remains.
			mMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
		}
	}

	@Override
	public boolean onMyLocationButtonClick() {
		log.debug("onMyLocationButtonClick: ");
		// Returning false lets the map still perform its default move to the user's location.
		return false;
	}

	@Override
	public void onLocationChanged(Location my_location) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		log.debug("onConnectionFailed: " + result);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, REQUEST, this); // LocationListener
	}

	@Override
	public void onConnectionSuspended(int cause) {
		log.debug("onConnectionSuspended: " + cause);
	}

	private void setMarkerOnMap() {
		// imposta icona in mappa
		setMarkerPosition(latLonCard, denominazione, fullAddress);
		// Zoom
		animateCamera(latLonCard);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		log.debug("ALERT!!! Low Memory");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home/up finishes this activity. Every other item goes to the default handling, whose
		// result is returned.
		boolean retVal = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

}
