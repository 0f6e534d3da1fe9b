/* Stand-in di Google Play services (non disponibile qui): solo i membri che l'app chiama. */
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Frammento della mappa: una GoogleMap che tiene marker e camera e li scrive, come testo, nella sua vista. */
public class SupportMapFragment extends Fragment {
	private GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
		return map.setView(new TextView(getActivity()));
	}

	public GoogleMap getMap() {
		return map;
	}
}
