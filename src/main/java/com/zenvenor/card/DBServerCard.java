/*
 * Fetches a card record from a server on a background thread and hands the reply text to the
 * activity that created the task. The first argument passed to execute is a request type written
 * as a decimal string. doInBackground copies it into result[0], so onPostExecute can route
 * result[1] on the UI thread. Only type CARD does any work. getCard posts the card id and the user
 * language from arguments 1 and 2 as form fields to a URL read from resources, and returns the
 * whole response body. The activity must implement OnCardResult, because the constructor casts it.
 */
package com.zenvenor.card;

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
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class DBServerCard extends AsyncTask<String, Void, String[]> {
  private final String TAG = "DBServerCard";
  private Logger log;
  private String url_DBServer;
  private OnCardResult rCard;
  /**
   * Request type matched against the first execute argument; for example, execute("1", id, lang)
   * gives Integer.valueOf("1") = 1, which selects the card request.
   */
  public static final int CARD = 0x1;

  public DBServerCard(Activity activity) {
    super();
    log = new Logger(TAG);
    log.debug("DBServerCard");
    url_DBServer = activity.getResources().getString(R.string.url_db_server_coupon);
    // Throws ClassCastException here if the activity does not implement OnCardResult.
    rCard = (OnCardResult) activity;
  }

  @Override
  protected String[] doInBackground(String... query_typeRequest) {
    String[] result = new String[2];
    result[0] = query_typeRequest[0];
    // A first argument that is not a decimal integer makes Integer.valueOf throw
    // NumberFormatException.
    switch (Integer.valueOf(result[0])) {
      case CARD:
        result[1] = getCard(query_typeRequest);
        break;
      // Any other type leaves result[1] null, and onPostExecute then calls nothing.
      default:
        break;
    }
    return result;
  }

  @Override
  protected void onPostExecute(String[] result) {
    switch (Integer.valueOf(result[0])) {
      case CARD:
        setCard(result[1]);
        break;
      default:
        break;
    }
  }

  private void setCard(String result) {
    rCard.onCardResult(result);
  }

  public String getCard(String[] values) {
    InputStream is = null;
    try {
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      nameValuePairs.add(new BasicNameValuePair("Card", "Card"));
      // Needs at least three execute arguments; fewer throw ArrayIndexOutOfBoundsException.
      nameValuePairs.add(new BasicNameValuePair("id_card", values[1]));
      nameValuePairs.add(new BasicNameValuePair("user_lang", values[2]));
      HttpClient httpclient = new DefaultHttpClient();
      HttpPost httppost = new HttpPost(url_DBServer);
      httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
      HttpResponse response = httpclient.execute(httppost);
      HttpEntity entity = response.getEntity();
      is = entity.getContent();
      BufferedReader reader = new BufferedReader(
          new InputStreamReader(is, "UTF-8"), 8);
      StringBuilder sb = new StringBuilder();
      String line = null;
      // readLine drops line terminators and each line gets "\n" back, so a reply "a\r\nb" becomes
      // "a\nb\n".
      while ((line = reader.readLine()) != null) {
        sb.append(line + "\n");
      }
      return sb.toString();
    } catch (UnsupportedEncodingException e) {
      log.error("163: " + e.getMessage());
    } catch (ClientProtocolException e) {
      log.error("167: " + e.getMessage());
    } catch (IOException e) {
      log.error("171: " + e.getMessage());
    } finally {
      try { if (is != null) is.close(); } catch (IOException e) { }
    }
    // Reached after any caught exception, so the callback receives null.
    return null;
  }

  public interface OnCardResult {
    public void onCardResult(String result);
  }
}
