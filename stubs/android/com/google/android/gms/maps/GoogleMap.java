/* Stand-in di Google Play services (non disponibile qui): solo i membri che l'app chiama. */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Mappa senza disegno: tiene i marker aggiunti e l'ultima posizione della camera. */
public class GoogleMap {
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition;
	private TextView view;

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public static class UiSettings {
		public void setZoomControlsEnabled(boolean enabled) {
		}
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
	}

	public void animateCamera(CameraUpdate update) {
		if (update.position != null)
			cameraPosition = update.position;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options.getPosition());
		markers.add(marker);
		refresh();
		return marker;
	}

	TextView setView(TextView view) {
		this.view = view;
		view.setBackgroundColor(0xFFDCEDC8);
		refresh();
		return view;
	}

	/** Scrive nella vista della mappa i marker con titolo, indirizzo e posizione. */
	public void refresh() {
		if (view == null)
			return;
		StringBuilder sb = new StringBuilder();
		for (Marker m : markers)
			if (m.getTitle() != null)
				sb.append("\u25BC ").append(m.getTitle()).append(" (").append(m.getPosition().latitude).append(", ")
						.append(m.getPosition().longitude).append(")\n").append(m.getSnippet()).append("\n");
		view.setText(sb);
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}
}
