/*
 * Keeps the app's view of the current user: the first row of the local "user" table is loaded into
 * a column-to-value map, and the device Udid comes from the default shared preferences. It also
 * provides GPS coordinates and a display name, which is fetched asynchronously from the Facebook
 * Graph API when a session is open. Login state combines an open Facebook session with a Logged
 * column in the local table, and the methods share it through the cached logged flag. Once that
 * flag is true, local checks and updates return early until logOutFB resets it.
 */
package com.zenvenor.users;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.zenvenor.ZenveNor;
import com.zenvenor.utils.DBClient;
import com.zenvenor.utils.GPSService;
import com.zenvenor.utils.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class User {
	private final String TAG = "User";
	private String name;
	/**
	 * Cached login flag shared by the Facebook and local checks; once true, isLoggedInWS and
	 * loginUserWS stop touching the database.
	 */
	private boolean logged;
	private Logger log = new Logger(TAG); 
	/**
	 * Column name to string value for the first row of the user table, filled once at
	 * construction.
	 */
	private Map<String, String> userdata;
	private Context context;
	public String locale;
	private GPSService location;
	public OnSharedFaceBook userSharedFB;
	private DBClient dbClient;
	public static final String 	PROPERTY_REG_ID = "registration_id";
	
	public interface OnUserLogFaceBook {
		public void onUserLogFaceBook(boolean allowExecute);
    }
	
	public interface OnSharedFaceBook {
		public void onSharedFaceBook(boolean allowExecute);
    }
	
	/**
	 * appState.dbClient must already be initialised, because initUser queries it before the
	 * constructor returns.
	 */
	public User(ZenveNor appState) {
		this.context =  appState.getBaseContext();
		this.dbClient = appState.dbClient;
		location =  new GPSService(context);
		logged = false;
		name = "Anonimo";
		locale = Locale.getDefault().getLanguage();
		userdata = new HashMap<String, String>();
		initUser();
	}
	
	private void initUser(){
		String query = "SELECT * FROM user";
		Cursor cursor = dbClient.rawQuery(query, null);
		// Only the first row is read, and every column is read as a string; an empty table leaves
		// the map empty.
		if (cursor.moveToFirst()) {
			int colNum = cursor.getColumnCount();
			for (int i=0; i<colNum;i++ ) {
				userdata.put(cursor.getColumnName(i), cursor.getString(i));
			}
		 }
		cursor.close();
	}
	
	public String getKey(String key){
		// Returns null for an unknown column or when the user table had no rows.
		return userdata.get(key);
	}
	
	/**
	 * Builds text used only for debug logging of the Graph user.
	 */
	private String buildUserInfoDisplay(GraphUser user) {
	    StringBuilder userInfo = new StringBuilder("");

	    userInfo.append(String.format("Name: %s\n\n", 
	        user.getName()));

	    userInfo.append(String.format("Birthday: %s\n\n", 
	        user.getBirthday()));

	    // access via property name (locale)
	    userInfo.append(String.format("Locale: %s\n\n", 
	        user.getProperty("locale")));

	    return userInfo.toString();
	}
	
	/**
	 * Returns the cached name at once, while the request updates it later: the first call with an
	 * open session still returns "Anonimo", and later calls see the fetched name.
	 */
	public String getName() {
	    Session session = Session.getActiveSession();
	    if (session != null && session.isOpened()) {
	        // If the session is open, make an API call to get user data
	        // and define a new callback to handle the response
	        Request request = Request.newMeRequest(session,
	                new Request.GraphUserCallback() {
	            @Override
	            public void onCompleted(GraphUser user, Response response) {
	                if (response != null && user != null) {
	                	log.debug("**********getName***********");
	                	name = user.getName();
	                }
	            }
	        });
	        request.executeAsync();
	    }
	    return name;
	}
	
	/**
	 * Sets logged to true when a session is open but never sets it to false, so an earlier true
	 * survives a closed session.
	 */
	private boolean isLoggedInFB(){
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			logged = true;
			log.debug("logged: "+logged);
    		Request request = Request.newMeRequest(session,
    			new Request.GraphUserCallback(){
    			// callback after Graph API response with user object
    			@Override
    			public void onCompleted(GraphUser user, Response response){
    				if (user != null) 
    					log.debug(buildUserInfoDisplay(user));			
    			}
    		});
    		request.executeAsync();	
    	}
    	return logged;
	}
	
	private boolean isLoggedInWS(){
		if(!logged){
			String query = "SELECT Logged FROM user";
			Cursor cursor = dbClient.rawQuery(query, null);
			// With no rows the flag stays false; a stored 1 makes it true and any other value
			// makes it false.
			if (cursor.moveToFirst()) {
				int col = cursor.getColumnIndexOrThrow("Logged");
				int i = cursor.getInt(col);
				logged = (i == 1);
			 }
			cursor.close();
			
		}
		return logged;
	}
	
	/**
	 * Writes only while not logged in. For example, c=true with one row matching the Udid sets
	 * logged to true, while c=false, or zero matching rows, leaves it false. Once logged is true
	 * the method returns true without writing, even for c=false.
	 */
	public boolean loginUserWS(boolean c){
		if(!logged){
			ContentValues args = new ContentValues();
			args.put("Logged", (c) ? 1 : 0 );
			int rowsAffected = dbClient.update("user", args, "Udid = ?", new String[]{getUdid()});
			logged = rowsAffected > 0 && c;
			
		}
		return logged;
	}
	
	public boolean isLoggedIn() {
		// Short-circuits, so the database is only consulted when no Facebook session is open.
		return  isLoggedInFB() || isLoggedInWS();			
    }
	
	/**
	 * Clears the stored token before closing; resetting logged makes the next isLoggedInWS read
	 * the database again.
	 */
	public void logOutFB(){
		Session session = Session.getActiveSession();
		  if (session != null) {
		      session.closeAndClearTokenInformation();
		      session.close();
		  }
				   
		  Session.setActiveSession(null);
		  logged = false;
		  log.debug("logOutFB()");
	}
	
	public String getUdid(){
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    String udid = prefs.getString(PROPERTY_REG_ID, "");
	    // The empty default means no registration id has been stored, and callers then receive "".
	    if (udid.equals("")) {
	        log.info("Registration not found.");
	        return "";
	    } else {
	    	 log.info("Registration FOUND.");
	    }
	    return udid;
	}
	
	public String getLocale(){
		return this.locale;
	}
	
	public double getUserLat(){
		return location.getLatitude();
	}

	public double getUserLon(){
		return location.getLongitude();
	}
}
