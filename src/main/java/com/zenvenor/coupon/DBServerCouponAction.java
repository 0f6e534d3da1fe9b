/*
 * Sends a coupon action to the same server URL as the coupon search and returns the raw text reply
 * to the launching Activity. execute() runs sendCouponAction on a worker thread, and onPostExecute
 * passes a non-null reply to the Activity's OnResultCouponActionListener on the UI thread. The
 * constructor casts the Activity to that interface, so the Activity must implement it.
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

public class DBServerCouponAction extends AsyncTask<String, Void, String> {

    private final String TAG = "DBServerCouponAction";
    private Logger log;
    
    // URL del server
    private String url_DBServer;
    
    public OnResultCouponActionListener mResult;
	
	// Interfaccia di call-back per gestire
	// il risultato della query,
	// implementata dall'Activity chiamante.
	public interface OnResultCouponActionListener {
		void onResultCouponActionListener(String resultQuery);
	}
	
	// Costruttore
	public DBServerCouponAction(Activity activity) {
		log = new Logger(TAG);
		url_DBServer = activity.getResources().getString(R.string.url_db_server_coupon);
		// Istanzio la variabile che mi permette di tornare
		// il risultato della query.
		mResult = (OnResultCouponActionListener) activity;
	}
	
	@Override
	protected String doInBackground(String... query_typeRequest) {
		
		// The four strings given to execute() are passed through unchanged.
		return sendCouponAction(query_typeRequest);
	}
	
	@Override
	protected void onPostExecute(String result) {

		// A null result means a caught network or encoding failure; the listener is then not
		// called at all.
		if (result != null) {
			// Passo il risultato alla callback
			mResult.onResultCouponActionListener(result);
		}
	}
	
	/**
	 * Reads four values by index: the action, the coupon id, user latitude and user longitude; a
	 * shorter array throws ArrayIndexOutOfBoundsException outside the catches.
	 */
	public String sendCouponAction(String[] values) {
		InputStream is = null;
		final int BUFFER_SIZE = 8;
			
		try {
	        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        nameValuePairs.add(new BasicNameValuePair("CouponAction", values[0]));
	        nameValuePairs.add(new BasicNameValuePair("idCoupon", values[1]));
	        nameValuePairs.add(new BasicNameValuePair("user_lat", values[2]));
	        nameValuePairs.add(new BasicNameValuePair("user_lon", values[3]));
	        
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(url_DBServer);
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity entity = response.getEntity();

	        is = entity.getContent();
	 	    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), BUFFER_SIZE);
	        StringBuilder sb = new StringBuilder();
	 	    String line = null;
	 	    // Each line loses its original ending and gets "\n", so the result always ends with a
	 	    // newline when the body is non-empty.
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
			// Closes the stream on success and failure alike, ignoring any error from close.
			try { if (is != null) is.close(); } catch (IOException e) { }
		}
		return null;
	}
}
