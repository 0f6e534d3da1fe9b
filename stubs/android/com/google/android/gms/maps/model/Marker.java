/* Stand-in di Google Play services (non disponibile qui): solo i membri che l'app chiama. */
package com.google.android.gms.maps.model;

public class Marker {
	private final LatLng position;
	private String title;
	private String snippet;

	public Marker(LatLng position) {
		this.position = position;
	}

	public void hideInfoWindow() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void setAlpha(float alpha) {
	}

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
