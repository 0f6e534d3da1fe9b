/* Stand-in di Google Play services (non disponibile qui): solo i membri che l'app chiama. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
	private final GoogleMap map;
	private final LatLng position;
	private String title;
	private String snippet;

	public Marker(GoogleMap map, LatLng position) {
		this.map = map;
		this.position = position;
	}

	public void hideInfoWindow() {
	}

	public void setTitle(String title) {
		this.title = title;
		map.refresh();
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
		map.refresh();
	}

	public void setAlpha(float alpha) {
	}

	/**
	 * Ignored in this stub; Google Maps hides the marker.
	 */
	public void setVisible(boolean visible) {
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
