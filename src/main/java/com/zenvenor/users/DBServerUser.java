/*
 * Runs on an AsyncTask to post user data as a URL-encoded form to a server address read from a
 * string resource, and returns the response body as text. The first parameter is an action tag
 * that picks the form layout: "NewUser" sends six profile fields, and any other tag sends only a
 * Udid. The Context given to the constructor must also implement OnResultInsertNewUserListener,
 * because it receives the response text, or null on failure, back on the main thread.
 */
package com.zenvenor.users;

import android.content.Context;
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

public class DBServerUser extends AsyncTask<String, Void, String>{
	private final String TAG = "DBServerUser";
	private String url_DBServer;
	private Logger log = new Logger(TAG);
    
    /**
     * Receives the outcome in onPostExecute; it is taken from the constructor's Context rather
     * than set separately.
     */
    public OnResultInsertNewUserListener mResult;  // Our listener


    public DBServerUser(Context ctx) {
    	this.url_DBServer = ctx.getResources().getString(R.string.url_db_server_user);
    	// Throws ClassCastException here if the Context does not implement the listener interface.
    	mResult = (OnResultInsertNewUserListener)ctx;
	}
	
	@Override
	protected String doInBackground(String... param) {
		 // Runs off the main thread; the returned string is what AsyncTask hands to onPostExecute.
		 return insert(param);
	}
	
	@Override
    protected void onPostExecute(String result) {
        // Runs on the main thread and gets null whenever insert caught an exception.
        mResult.onResultInsertNewUserListener(result);
    }
	
	public String insert(String param[]) {
        InputStream is = null;
        try {
        	
        	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The tag is sent as both name and value, so a registration posts NewUser=NewUser
            // alongside the other fields.
            nameValuePairs.add(new BasicNameValuePair(param[0],param[0]));
            
            // For "NewUser", param must hold at least seven entries: the tag at index 0 and the
            // profile fields plus the Udid at indices 1 to 6.
            if("NewUser".equals(param[0])){
            	nameValuePairs.add(new BasicNameValuePair("NickName",param[1]));
                nameValuePairs.add(new BasicNameValuePair("Cognome",param[2]));
                nameValuePairs.add(new BasicNameValuePair("Nome",param[3]));
                nameValuePairs.add(new BasicNameValuePair("Email",param[4]));
                nameValuePairs.add(new BasicNameValuePair("Pwd",param[5]));
                nameValuePairs.add(new BasicNameValuePair("Udid",param[6]));
            }else{
                nameValuePairs.add(new BasicNameValuePair("Udid",param[1]));
            }
            
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(this.url_DBServer);
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
             
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
             
            is = entity.getContent();
            // Decodes the body as UTF-8, using a small 8-character read buffer.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
          
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine drops line terminators, so each line gets "\n" added back and a non-empty
            // body always ends with a newline.
            while ((line = reader.readLine()) != null) {
                log.debug(line+"\n");
                sb.append(line + "\n");
            }
             
            return sb.toString();
        } catch(UnsupportedEncodingException uee) {
        	log.error("105: "+ uee.getMessage());
        } catch(ClientProtocolException cpe) {
        	log.error("109: "+cpe.getMessage());
        } catch(IOException ioe) {
        	log.error("113: "+ioe.getMessage());
        } finally {
            // Closes the response stream on both the success and the failure paths; an error while
            // closing is ignored.
            try { if (is != null) is.close(); } catch (IOException e) { }
        }
         
        // Reached only after one of the catch blocks has logged an error.
        return null;
    }
	
	
	
	public interface OnResultInsertNewUserListener {
		public void onResultInsertNewUserListener(String input);
    }
}
