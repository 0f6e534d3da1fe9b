/*
 * Downloads one image from a URL on a background thread, decodes it into a Bitmap, and passes it
 * to the context on the UI thread. The directory, file name and index given at construction travel
 * with the bitmap unchanged. The constructors differ only in that dir stays null unless given and
 * index defaults to 0. The context must implement OnDownloadImageTaskCard, or the constructor's
 * cast throws.
 */
package com.zenvenor.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.zenvenor.utils.Logger;

import java.io.InputStream;
import java.net.URL;

// Metodo per gestiore le immagini in arrivo da server
public class DownloadImageTaskCard extends AsyncTask<String, Void, Bitmap> {
  private final String TAG = "DownloadImageTaskCard";
  private Logger log;
  public OnDownloadImageTaskCard download;
  private String nameFile;
  private String dir;
  private int imgIndex;

  public DownloadImageTaskCard(Context context, String name_file, int index) {
    super();
    log = new Logger(TAG);
    nameFile = name_file;
    imgIndex = index;
    download = (OnDownloadImageTaskCard) context;
  }

  public DownloadImageTaskCard(Context context, String directory, String name_file, int index) {
    super();
    log = new Logger(TAG);
    dir = directory;
    nameFile = name_file;
    imgIndex = index;
    download = (OnDownloadImageTaskCard) context;
  }

  public DownloadImageTaskCard(Context context, String name_file) {
    this(context, name_file, 0);
  }

  @Override
  protected Bitmap doInBackground(String... urls) {
    // Only spaces are encoded, so "a b.jpg" becomes "a%20b.jpg"; other characters pass through as
    // given.
    String urldisplay = urls[0].replaceAll(" ", "%20");
    Bitmap bm_image = null;
    try {
      InputStream in = new URL(urldisplay).openStream();
      bm_image = BitmapFactory.decodeStream(in);
      in.close();
    } catch (Exception e) {
      log.error("34: doInBackground()" + e.toString());
      e.printStackTrace();
    }
    return bm_image;
  }

  @Override
  protected void onPostExecute(Bitmap btm_image) {
    download.onDownloadImageTaskCard(btm_image, dir, nameFile, imgIndex);
  }

  public interface OnDownloadImageTaskCard {
    public void onDownloadImageTaskCard(Bitmap image, String dir, String nameFile, int index);
  }
}
