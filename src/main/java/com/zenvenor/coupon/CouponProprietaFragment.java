package com.zenvenor.coupon;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenvenor.R;
import com.zenvenor.ZenveNor;
import com.zenvenor.utils.DBClient;
import com.zenvenor.utils.Logger;

/*
 * 
 * Fragment che visualizza la scheda del Coupon.
 * 
 */
public class CouponProprietaFragment extends Fragment  {
	private final String TAG = "CouponProprietaFragment";
	
	private Logger log;
	
	private TextView tv_reservation;
	private TextView tv_pPropDesc;
	private TextView tv_pInfoDesc;
	private TextView tv_cPropDesc;
	private TextView tv_cInfoDesc;
	
    private int idCoupon;
    
    // Database locale.
	private Cursor cursor;
	private DBClient dbClient;

    // La posizione corrente del fragment selezionato.
    public static final String ARG_POSITION = "position";
    /**
     * -1 means no position is saved yet. It is restored only from the saved state in onCreateView
     * and written back in onSaveInstanceState.
     */
    int mCurrentPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log = new Logger(TAG);
		log.debug("onCreate()");
        
        // Get the shared Application object.
        final ZenveNor appState = ((ZenveNor)getActivity().getApplication());
        
        // Obtain the shared Tracker instance.
        Tracker tracker = appState.getTracker(ZenveNor.TrackerName.APP_TRACKER);
        
        // This hit is sent once per fragment creation. Returning to an existing fragment does not
        // log another screen view.
        tracker.setScreenName("Coupon");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // Inizializzo DBClient
        dbClient = appState.dbClient;
		
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
       // Se lo stato e' stato ripristinato e' necessario impostare il corretto valore del param.
        if (savedInstanceState != null) {
            // Imposto il param mCurrentPosition
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
        }
        
        View view = inflater.inflate( R.layout.lay_proprieta_frag, container, false );

        // updateCouponView writes to these views, so it must only run after onCreateView.
        tv_reservation   = (TextView) view.findViewById(R.id.tv_proprieta_reservation);
        tv_pPropDesc   	 = (TextView) view.findViewById(R.id.tv_pPropDesc);
        tv_pInfoDesc     = (TextView) view.findViewById(R.id.tv_pInfoDesc);
        tv_cPropDesc   	 = (TextView) view.findViewById(R.id.tv_cPropDesc);
        tv_cInfoDesc     = (TextView) view.findViewById(R.id.tv_cInfoDesc);
       
        return view;
   }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
	    super.onStart();
        // This call is paired with reportActivityStop in onStop.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());	
        log.debug("** onStart()");
        
		Bundle args = getArguments();
		if (args != null) {
		    // This runs on every start, so the card is reloaded from the local database each time
		    // it becomes visible. A missing "idCoupon" key yields 0, which updateCouponView
		    // ignores.
		    updateCouponView(args.getInt("idCoupon"));
		} else if (mCurrentPosition != -1) {
		    // Viene chiamato nel caso in cui mCurrentPosition era stato salvato con onSaveInstanceState().
			log.debug("Bundle args == null");
		}
	}
	
	@Override
	public void onPause() {
 		super.onPause();
 		log.debug("** onPause()");
	}

	@Override
	public void onResume() {
		super.onResume();
		log.debug("** onResume()");
	}

	/*
	 * Aggiorno i valori della scheda Coupon.
	 */
	public void updateCouponView(int id_coupon) {
		
		// An id of 0 or less leaves every view untouched. Only the first matching row of
		// coupons_estratti is shown.
		idCoupon = id_coupon;
		if (id_coupon > 0) {
			cursor = dbClient.query("coupons_estratti", null,
					"idCoupon = ?", new String[] { String.valueOf(idCoupon)}, null, null, null);
            // With no matching row the views are not reset and keep their previous content.
            if (cursor.moveToFirst()) {
            	
            	final int col_pPropDesc = cursor.getColumnIndex("pPropDesc");
                final int col_pInfoDesc = cursor.getColumnIndex("pInfoDesc");
                final int col_cPropDesc = cursor.getColumnIndex("cPropDesc");
                final int col_cInfoDesc = cursor.getColumnIndex("cInfoDesc");
                final int col_reservation = cursor.getColumnIndex("Reservation");
                
                
                // An absent description is NULL, when the server left the key out, or the literal
                // text "null", when it sent a JSON null. Either keeps a field hidden below.
                String premioProprieta = cursor.getString(col_pPropDesc);
                String premioInfo = cursor.getString(col_pInfoDesc);
                String concorsoProprieta = cursor.getString(col_cPropDesc);
                String concorsoInfo = cursor.getString(col_cInfoDesc);
                int reservation = cursor.getInt(col_reservation);
                
                // Everything is hidden first so that a field shown for a previous coupon does not
                // stay visible when the new one lacks it.
                tv_reservation.setVisibility(View.GONE);
                tv_pPropDesc.setVisibility(View.GONE);
                tv_pInfoDesc.setVisibility(View.GONE);
                tv_cPropDesc.setVisibility(View.GONE);
                tv_cInfoDesc.setVisibility(View.GONE);

                log.debug("reservation: " + reservation);
                log.debug("premioProprieta: " + premioProprieta);
                log.debug("premioInfo: " + premioInfo);
                log.debug("concorsoProprieta: " + concorsoProprieta);
                log.debug("concorsoInfo: " + concorsoInfo);
                
                // Se richiesta la reservation e' maggiore di 0
                // visualizzo a TextView associato.
                if (reservation > 0) {
                    tv_reservation.setText("- " + (getResources().getString(R.string.txt_proprieta_reservation)));                		
                	tv_reservation.setVisibility(View.VISIBLE);
                }

                // Se la condizione è diversa da null
                // visualizzo la TextView associata
                // e imposto il testo.
                if (premioProprieta != null && !premioProprieta.equals("null")) {    	
	                //Usato per interpretare l'html del testo
	                Spanned spa_premioProprieta = Html.fromHtml(premioProprieta);		 
	                // Concatenating turns the Spanned into plain text. Tags are interpreted and
	                // entities decoded, but the styling is dropped.
	                tv_pPropDesc.setText("- " + spa_premioProprieta);                		
	                tv_pPropDesc.setVisibility(View.VISIBLE);
                }
                
                // Se la condizione è diversa da null
                // visualizzo la TextView associata
                // e imposto il testo.
                if (premioInfo != null && !premioInfo.equals("null")) {    	
	                //Usato per interpretare l'html del testo
	                Spanned spa_premioInfo = Html.fromHtml(premioInfo);		 
	                tv_pInfoDesc.setText("- " + spa_premioInfo);                		
	                tv_pInfoDesc.setVisibility(View.VISIBLE);
                }
                
                // Se la condizione è diversa da null
                // visualizzo la TextView associata
                // e imposto il testo.
                if (concorsoProprieta != null && !concorsoProprieta.equals("null")) {      	
	                //Usato per interpretare l'html del testo
	                Spanned spa_concorsoProprieta = Html.fromHtml(concorsoProprieta);		 
	                tv_cPropDesc.setText("- " + spa_concorsoProprieta);                		
	                tv_cPropDesc.setVisibility(View.VISIBLE);
                }
                
                // Se la condizione è diversa da null
                // visualizzo la TextView associata
                // e imposto il testo.
                if (concorsoInfo != null && !concorsoInfo.equals("null")) {     
	                //Usato per interpretare l'html del testo
	                Spanned spa_concorsoInfo = Html.fromHtml(concorsoInfo);		 
	                tv_cInfoDesc.setText("- " + spa_concorsoInfo);                		
	                tv_cInfoDesc.setVisibility(View.VISIBLE);
                }
                
            } else {// Nessun Record.
            	log.debug("Nessun Record: " + idCoupon);
            }
            cursor.close();
		}
	}

	/*
	 * Salvo lo stato corrente per ricrearlo subito dopo.
	 * Salvo la posizione corrente.
	 */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
 		log.debug("** onSaveInstanceState()");
            
        // This value is read back in onCreateView when the fragment is recreated.
        outState.putInt(ARG_POSITION, mCurrentPosition);
    }
	
	
	@Override
	public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}

}
