/*
 * Application object that builds the shared Connections, DBClient and User instances in onCreate,
 * exposes them as public fields, and lazily creates analytics trackers. Fragments reach all of
 * these by casting getActivity().getApplication() to this class.
 */
package com.zenvenor;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zenvenor.users.User;
import com.zenvenor.utils.Connections;
import com.zenvenor.utils.DBClient;
import com.zenvenor.utils.Logger;

import java.util.HashMap;

public class ZenveNor extends Application {
    private Logger log;
	private final String TAG = "ZenveNor";
    
    public User user;
    public Connections connection;
    public DBClient dbClient;
    
    /**
     * Each constant gets one cached tracker: APP_TRACKER is built from PROPERTY_ID, and the other
     * two from XML configs.
     */
    public enum TrackerName {
      APP_TRACKER,
      GLOBAL_TRACKER,
      ECOMMERCE_TRACKER,
    }

    public static int GENERAL_TRACKER = 0;

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    @Override
    public void onCreate() {
        super.onCreate();

		log = new Logger(TAG);
		log.debug(TAG);
		
        connection = new Connections();
    	dbClient = new DBClient(this);
    	
    	user = new User(this);
        

    }


  /**
   * Connections
   */
	public boolean isNetworkAvailable(){
		// Delegates to Connections, passing this application as the context.
		return (connection.isNetworkAvailable(this));
	}
	
  /**
   * Tracker
   * Gets the tracker for use in an app.
   * Creates new tracker if tracker has not been created.
   */
  synchronized public Tracker getTracker(TrackerName trackerId) {
    // Synchronized so that concurrent callers cannot create two trackers for one id; later calls
    // return the map entry. Any id other than APP_TRACKER and GLOBAL_TRACKER uses the ecommerce
    // config.
    if (!mTrackers.containsKey(trackerId)) {
 
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      Tracker t;
      if (trackerId == TrackerName.APP_TRACKER){
        t = analytics.newTracker(PROPERTY_ID);    	  
      }else if (trackerId == TrackerName.GLOBAL_TRACKER){
        t = analytics.newTracker(R.xml.global_tracker);    	  
      }else{
        t = analytics.newTracker(R.xml.ecommerce_tracker);
      }
      mTrackers.put(trackerId, t);
    }
    return mTrackers.get(trackerId);
  }
	
}
