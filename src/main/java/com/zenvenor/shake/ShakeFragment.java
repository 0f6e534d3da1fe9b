package com.zenvenor.shake;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenvenor.R;
import com.zenvenor.ZenveNor;
import com.zenvenor.users.User;
import com.zenvenor.utils.Logger;

/**
 * Hosts the shake screen: it listens to the accelerometer and hands each accepted shake to the
 * activity. The activity must implement OnShakeFragmentInterface, because onCreate casts it
 * without checking.
 */
public class ShakeFragment extends Fragment {
    private final String TAG = "ShakeFragment"; //Stringa usata nei log
    private ZenveNor appState; //Stato della app.
    private ShakeEventListener mSensorListener; //Classe che gestisce l'evento di "Agitazione".
    private ImageView img; //Immagine centrale
    private TextView tv_shakeMsg; //Scritta iniziale sotto l'immagine
    private TextView tv_shakeLocation; //Scritta in basso con la localita' e distanza massima
    private Logger log; //Logger della classe
    private SensorManager mSensorManager; //Manager per la gestione dei sensori, indispensabile
    private ProgressBar progress; //Progressbar circolare galleggiante
    private String radius; //Variablie temporanea radius, utilizzata per impostare la scritta inferiore
    private String sel_location; //Variablie temporanea sel_location, utilizzata per impostare la scritta inferiore
    public OnShakeFragmentInterface shake; //Interfaccia da implementare nell'Activity
    public static final String ARG_POSITION = "position"; //Chiave della posizione salvata nello stato
    int mCurrentPosition = -1; //Posizione iniziale nella classe
    public interface OnShakeFragmentInterface
    {
    	public void onShakeFragmentInterface();
    }
    
	public ShakeFragment()
	{

	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        log = new Logger(TAG);
        appState = ((ZenveNor)getActivity().getApplication());
        /**Google Analytics, si segnala alla page view, si obbliga la visione della pagina**/
        Tracker t = appState.getTracker(ZenveNor.TrackerName.APP_TRACKER);
        t.setScreenName("Shake");
        t.send(new HitBuilders.AppViewBuilder().build());
        
        //Interfaccia per il metodo che viene eseguito dopo l'avvenuta Scossa. onShakeFragmentInterface()
        shake = (OnShakeFragmentInterface)getActivity();
        
        /**Determina le coordinate da utilizzare nella ricerca lat/lon**/
        User user = appState.user;
        String user_lat = getResources().getString(R.string.capital_lat);
    	String user_lon =  getResources().getString(R.string.capital_lon);
        // The user's coordinates are used only when both are above -1. Otherwise both capital
        // defaults stay, so latitude and longitude always come from the same source.
        if(user.getUserLat() > -1 && user.getUserLon() > -1)
        {
        	user_lat = String.valueOf(user.getUserLat());
        	user_lon = String.valueOf(user.getUserLon());
        }
        
        /**Preferences**/
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String key_search_radius = getResources().getString(R.string.pref_search_radius);
        String key_search_lat = getResources().getString(R.string.pref_search_lat);
        String key_search_lon = getResources().getString(R.string.pref_search_lon);
        String key_location = getResources().getString(R.string.pref_val_location);
        String search_lat = settings.getString(key_search_lat, user_lat);
        String search_lon = settings.getString(key_search_lon, user_lon);
        // The radius is stored in metres. Integer division turns it into whole km for the label:
        // the default 50000 gives "50", and 2500 gives "2".
        radius = String.valueOf(settings.getInt(key_search_radius, 50000) / 1000); //Senza la divisione si visualizza la descrizione con metri, diventa illeggibile
        sel_location = settings.getString(key_location, "Roma");
        /**Preferences end**/

        //Sensor init, accelerometro per rilevare l'agitazione.
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // The listener is created here but only registered in onResume, so no shake is detected
        // before the fragment is resumed.
        mSensorListener = new ShakeEventListener();               
        mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
            public void onShake() {
            	// With no network there is no animation and the listener stays registered, so the
            	// next shake simply tries again.
            	if(appState.isNetworkAvailable())
            	{
            		anim(); // Effettua l'animazione della "grande immagine"
            		vibrate(); // Scossa rilevata, si vibra.
                	tv_shakeMsg.setText(getResources().getString(R.string.txt_shake_wait)); // Inserisce il messaggio centrale "attendere"
                	progress.setVisibility(View.VISIBLE); //Mette in attesa con la progress ball
            		// The listener is unregistered before the host is called, so extra shakes
            		// during the request cannot start a second search. Only
            		// setSensorListener(true) or the next onResume turns it back on.
            		mSensorManager.unregisterListener(mSensorListener); //Blocca "temporaneamente" la gestione della scossa
            		shake.onShakeFragmentInterface(); //Implementato da onShakeFragmentInterface()
            	}
            	else
            	{
                    Toast.makeText(getActivity(), getResources().getString(R.string.alert_no_internet), Toast.LENGTH_SHORT).show(); //Alert no internet connection
            	}
            }
        });
       
	}//Fine OnCreate

	@Override
	public void onStart()
	{
		super.onStart();
		
		/**Google Analytics report start**/
	    GoogleAnalytics.getInstance(getActivity().getBaseContext()).reportActivityStart(getActivity());
	    log.debug("onStart()");
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		/**Google Analytics report stop**/
	      GoogleAnalytics.getInstance(getActivity().getBaseContext()).reportActivityStop(getActivity());
          log.debug("onStop()");
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		log.debug("onResume()");
		// Registering in onResume and unregistering in onPause means the accelerometer is only
		// read while the fragment is in the foreground.
		setSensorListener(true);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		log.debug("onPause()");
		setSensorListener(false);	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.lay_shake_frag, container, false);
		img = (ImageView)view.findViewById(R.id.img_shake_moby);
		tv_shakeMsg = (TextView)view.findViewById(R.id.tv_shake);
		tv_shakeLocation = (TextView)view.findViewById(R.id.tv_shake_location);
		progress = (ProgressBar)view.findViewById(R.id.progressBarShake);
		return view;
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
	    super.onActivityCreated(savedInstanceState);
    	// This is set here, not in onCreate, because the TextView only exists after onCreateView.
    	// sel_location and radius were already read in onCreate.
    	tv_shakeLocation.setText("Destinazione: "+sel_location+".\nDistanza Massima: "+ radius+" km.");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    // Salva la posizione corrente
	    outState.putInt(ARG_POSITION, mCurrentPosition);
	}
	
	private void anim() //Animazione della scossa, prende la definizione da shake.xml)
	{
		//carichiamo la nostra animazione
		Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
		//il metodo effettua solo la partenza dell'animazione, null fare altro!
		img.startAnimation(shakeAnimation);
	}

	private void vibrate()//Vibrazione con OnShaking
	{
		Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(500);//500 millisecondi
	}

	public void setSensorListener(boolean listen)//Imposta sensor listener on/off
	{
		log.debug("setSensorListener: "+listen);
		if(listen) mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		else mSensorManager.unregisterListener(mSensorListener);
	}
	
	/**
	 * Ends the waiting state that onShake started by hiding the progress. It does not re-register
	 * the sensor, so another shake is only detected after setSensorListener(true) or a resume.
	 */
	public void setMessage(String msg)
	{
		tv_shakeMsg.setText(msg);
		progress.setVisibility(View.GONE);
	}

}//Fine Classe ShakeFragment
