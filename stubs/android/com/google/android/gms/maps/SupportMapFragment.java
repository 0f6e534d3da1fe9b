/* Stand-in di Google Play services (non disponibile qui): solo i membri che l'app chiama. */
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Frammento della mappa: una vista vuota e una GoogleMap che tiene marker e camera. */
public class SupportMapFragment extends Fragment {
	private GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
		return new View(getActivity());
	}

	public GoogleMap getMap() {
		return map;
	}
}
