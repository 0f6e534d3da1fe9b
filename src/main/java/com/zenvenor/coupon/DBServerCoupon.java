/*
 * Posts a coupon search to the server URL stored in the app's string resources and hands the raw
 * text reply to the launching Activity. execute() runs getCoupon on a worker thread through
 * doInBackground, then onPostExecute calls the Activity's OnResultCouponListener on the UI thread.
 * The constructor casts the Activity to that interface, so an Activity that does not implement it
 * throws ClassCastException.
 */
package com.zenvenor.coupon;

import android.app.Activity;
import android.os.AsyncTask;

import com.zenvenor.R;
import com.zenvenor.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class DBServerCoupon extends AsyncTask<String, Void, String> {

    private final String TAG = "DBServerCoupon";
    private Logger log;
    
    // URL del server
    private String url_DBServer;
    
    public OnResultCouponListener mResult;
	
	// Interfaccia di call-back per gestire
	// il risultato della query,
	// implementata dall'Activity chiamante.
	public interface OnResultCouponListener {
		void onResultCouponListener(String resultQuery);
	}
	
	// Costruttore
	public DBServerCoupon(Activity activity) {
		log = new Logger(TAG);
		url_DBServer = activity.getResources().getString(R.string.url_db_server_coupon);
		// Istanzio la variabile che mi permette di tornare
		// il risultato della query.
		mResult = (OnResultCouponListener) activity;
	}
	
	@Override
	protected String doInBackground(String... query_typeRequest) {
		
		// The varargs array is passed through unchanged, so execute() must receive the nine
		// strings that getCoupon reads by index.
		return getCoupon(query_typeRequest);
	}
	
	@Override
	protected void onPostExecute(String result) {

		// getCoupon returns null after any caught failure, so a failed request never reaches the
		// listener.
		if (result != null) {
			// Passo il risultato alla callback
			mResult.onResultCouponListener(result);
		}
	}
	
	/**
	 * Expects, in order: search latitude, search longitude, search radius, language, device id,
	 * email, user latitude, user longitude and app version; fewer than nine values throws
	 * ArrayIndexOutOfBoundsException, which none of the catches handle.
	 */
	public String getCoupon(String[] values) {
		InputStream is = null;
		final int BUFFER_SIZE = 8;
			
		try {
	        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        nameValuePairs.add(new BasicNameValuePair("Coupon", "Coupon"));
	        nameValuePairs.add(new BasicNameValuePair("search_lat", values[0]));
	        nameValuePairs.add(new BasicNameValuePair("search_lon", values[1]));
	        nameValuePairs.add(new BasicNameValuePair("search_radius", values[2]));
	        nameValuePairs.add(new BasicNameValuePair("user_lang", values[3]));
	        nameValuePairs.add(new BasicNameValuePair("udid", values[4]));
	        nameValuePairs.add(new BasicNameValuePair("user_email", values[5]));
	        nameValuePairs.add(new BasicNameValuePair("user_lat", values[6]));
	        nameValuePairs.add(new BasicNameValuePair("user_lon", values[7]));
	        nameValuePairs.add(new BasicNameValuePair("app_version", values[8]));
	        
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(url_DBServer);
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity entity = response.getEntity();

	        is = entity.getContent();
	 	    // Decodes the body as UTF-8, refilling the buffer BUFFER_SIZE characters at a time.
	 	    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), BUFFER_SIZE);
	        StringBuilder sb = new StringBuilder();
	 	    String line = null;
	 	    // readLine strips each line ending and a newline is appended, so a body of "a\r\nb"
	 	    // comes back as "a\nb\n".
	 	    while ((line = reader.readLine()) != null) {
	        	log.debug(line + "\n");
	            sb.append(line + "\n");
	        }
	        return sb.toString();
	        
		} catch(UnsupportedEncodingException ex) {
			log.error("178: "+ ex.getMessage());
		} catch (ClientProtocolException e) {
			log.error("182: "+ e.getMessage());
		} catch (IOException e) {
			log.error("186: "+ e.getMessage());
		} finally {
			// Also runs after the return above; a failure to close is swallowed so it cannot
			// replace the result.
			try { if (is != null) is.close(); } catch (IOException e) { }
		}
		return null;
	}
}
