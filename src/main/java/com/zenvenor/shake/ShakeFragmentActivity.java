/*
 * Hosts the shake fragment and turns a shake into a coupon draw. onShakeFragmentInterface packs
 * search and user data into a string array for DBServerCoupon, with this activity as its listener.
 * The JSON reply comes back to onResultCouponListener. A win plays a sound, posts the prize
 * through SocialFB, stores it through DBClient and finishes with the new coupon id. Every other
 * outcome keeps the activity open and shows the no-win message in the fragment.
 */
package com.zenvenor.shake;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.zenvenor.R;
import com.zenvenor.ZenveNor;
import com.zenvenor.coupon.DBServerCoupon;
import com.zenvenor.social.SocialFB;
import com.zenvenor.users.User;
import com.zenvenor.utils.DBClient;
import com.zenvenor.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeFragmentActivity extends FragmentActivity implements ShakeFragment.OnShakeFragmentInterface, DBServerCoupon.OnResultCouponListener{
	
	private final String TAG = "ShakeFragmentActivity";
	private ShakeFragment shakeFragment;
	private Logger log;
	private SocialFB socialFB;
	private boolean isLogged;
	private User user;
	private DBClient dbClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_shake_fragmentactivity);
        log = new Logger(TAG);
        final ZenveNor appState = (ZenveNor)getApplication();
        user = appState.user;
		dbClient = appState.dbClient;
		// The fragment is found in the layout loaded above. Every non-winning path in
		// onResultCouponListener calls setMessage on it.
		shakeFragment = (ShakeFragment) getSupportFragmentManager().findFragmentById(R.id.shake_fragment);
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		isLogged = false;
		// SocialFB keeps this activity to build permission requests and to show error toasts.
		socialFB = new SocialFB(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId())
	    {// Respond to the action bar's Up/Home button
	        case android.R.id.home:
	            finish();
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	/**
	 * Runs after ShakeFragment has unregistered its sensor listener and shown its progress bar.
	 * Another shake cannot start a second request until the fragment registers the listener again
	 * in onResume.
	 */
	@Override
	public void onShakeFragmentInterface()
	{
		/**Dati per invio al database remoto**/
		 log.debug("358: onShakeFragmentInterface()");
		 String user_lat = getResources().getString(R.string.capital_lat);
     	 String user_lon =  getResources().getString(R.string.capital_lon);
         // The user's coordinates replace the capital defaults only when both are above -1. Lat
         // 45.4 with lon 9.2 is used, but lat 45.4 with lon -0.1 keeps both defaults.
         if(user.getUserLat() > -1 && user.getUserLon() > -1)
         {
         	user_lat = String.valueOf(user.getUserLat());
         	user_lon = String.valueOf(user.getUserLon());
         }
         SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
         String key_search_radius = getResources().getString(R.string.pref_search_radius);
         String key_search_lat = getResources().getString(R.string.pref_search_lat);
         String key_search_lon = getResources().getString(R.string.pref_search_lon);
         Toast.makeText(getApplicationContext(), getString(R.string.txt_attendere), Toast.LENGTH_LONG).show();
         
		 // Fixed positions: search lat, search lon, radius in meters (default 50000), locale,
		 // udid, email, the user's own lat and lon, then the version code. Saved search
		 // coordinates take priority over the user's position.
		 String[] search_data = {
				settings.getString(key_search_lat, user_lat),
				settings.getString(key_search_lon, user_lon),
				String.valueOf(settings.getInt(key_search_radius, 50000)), //Il valore di default e' 50000 metri
				user.getLocale(),
				user.getUdid(),
				user.getKey("Email"),
				user_lat,
				user_lon,
				String.valueOf(getAppVersion())
				 };
		 
		 //Instanziamo il server DB_COUPON
		 DBServerCoupon dbRemote = new DBServerCoupon(this);
		 dbRemote.execute(search_data);
		 log.debug("search_lat: "+search_data[0]);
		 log.debug("search_lon: "+search_data[1]);
		 log.debug("search_radius: "+search_data[2]);
		 log.debug("user_lang :"+search_data[3]);
		
	}
	
	/**
	 * Returns the versionCode of this package, or 0 if the package manager cannot find it.
	 */
	private int getAppVersion()
	{
		int versionCode = 0;
		try
		{
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionCode;
	}
	
	@Override
	public void onResultCouponListener(String str)
	{
		try
		{
			// A null reply is treated the same as a loss.
			if(str != null)
			{
				JSONObject bigData = new JSONObject(str);
				// Only the first element of the Coupon array is read, and a result above zero
				// counts as a win.
				JSONObject json_data_coupon = bigData.getJSONArray("Coupon").getJSONObject(0);
				if(json_data_coupon.getInt("result") > 0)
				{
					sound(); //Suona Tada
					// Card is read only for a win, so a losing reply can lack it without an error.
					JSONObject json_data_card = bigData.getJSONArray("Card").getJSONObject(0);
					// The indices must match what SocialFB.publishStory reads: 0 is the id, 1 to 4
					// are the prize texts and image, and 5 to 8 are the shop name, address, town
					// and province.
					String [] postFB = 
						{
							String.valueOf(json_data_coupon.getInt("idZenveNor")), //0
							json_data_coupon.getString("Premio"),// 1
							json_data_coupon.getString("Dettaglio"), // 2
							json_data_coupon.getString("Premio_descrizione"), // 3
							json_data_coupon.getString("Image_coupon"),  // 4
							json_data_card.getString("Denominazione"), // 5
							json_data_card.getString("Indirizzo"), // 6
							json_data_card.getString("Comune"), // 7
							json_data_card.getString("Provincia")// 8
						};

							// Returns nothing. It may only request permissions, and the extraction
							// below is stored whatever happens here.
							socialFB.publishStory(postFB);
					
					json_data_coupon.put("Posted_FB_id","");
					int idCoupon = dbClient.insertExtraction(bigData);
					// Only a positive id finishes with RESULT_OK and "idcoupon". Otherwise the
					// activity stays open and shows the no-win message.
					if(idCoupon > 0)
					{
						Intent returnIntent = new Intent();
						returnIntent.putExtra("idcoupon",idCoupon);
						setResult(RESULT_OK,returnIntent);
						finish();
					}
					else
					{
						Toast.makeText(this, getResources().getString(R.string.msg_shake_no_win), Toast.LENGTH_LONG).show();
						shakeFragment.setMessage(getResources().getString(R.string.msg_shake_no_win));
					}
				}
				else
				{
					Toast.makeText(this, getResources().getString(R.string.msg_shake_no_win), Toast.LENGTH_LONG).show();
					shakeFragment.setMessage(getResources().getString(R.string.msg_shake_no_win));
					log.debug("Query: "+json_data_coupon.getString("query"));
				}
			}
			else
			{
				Toast.makeText(this, getResources().getString(R.string.msg_shake_no_win), Toast.LENGTH_LONG).show();
				shakeFragment.setMessage(getResources().getString(R.string.msg_shake_no_win));
			}
		}
		catch (JSONException e)
		{
			// Any missing key or empty array ends up here. It is logged and shown as no win, which
			// also hides the progress.
			log.error("526: "+e.getMessage());
			log.error("Problem result: "+str);
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.msg_shake_no_win), Toast.LENGTH_LONG).show();
			shakeFragment.setMessage(getResources().getString(R.string.msg_shake_no_win));
		}
	}

	private void sound() //Riproduce il suono di vincita
	{
		// Each win creates a new player, and the completion listener releases it when playback
		// ends.
		MediaPlayer mp = MediaPlayer.create(this, R.raw.tada); //Crea mp (MediaPlayer) prendendo l'audio dalla cartella res>raw>
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) { player.release(); } //Libera mp a fine suono
		});
		mp.start(); //Fa partire mp
	}
	
	public boolean isLoggedInFB(){ return isLogged; }
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{	
		super.onSaveInstanceState(savedInstanceState);
	}
	
}
