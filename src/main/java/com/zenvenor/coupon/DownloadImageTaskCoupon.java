/*
 * Downloads one image off the UI thread and returns the decoded Bitmap, with the file name given
 * at construction, to the caller's callback.
 */
package com.zenvenor.coupon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.zenvenor.utils.Logger;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTaskCoupon extends AsyncTask<String, Void, Bitmap> {

    private final String TAG = "DownloadImageTaskCoupon";
    private Logger log;
    
    public OnDownloadImageTaskCoupon download;
    
    private String nameFile;
    
	public interface OnDownloadImageTaskCoupon {	
		
		void onDownloadImageTaskCoupon(Bitmap bm_image, String nameFile);
	}
	
	public DownloadImageTaskCoupon(OnDownloadImageTaskCoupon couponFragment, String name_file) {
		
		log = new Logger(TAG);
		
		nameFile = name_file;
		
		download = couponFragment;

	}
	
    @Override
    protected Bitmap doInBackground(String... urls) {
    	
    	// Only spaces are percent-encoded; other characters are sent as given.
    	String urldisplay = urls[0].replaceAll(" ", "%20");
    	Bitmap bm_image = null;
        try {
            InputStream in = new URL(urldisplay).openStream();
            // Yields null when the data cannot be decoded; any exception also leaves null.
            bm_image = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
			log.error("34: doInBackground()" + e.toString());
            e.printStackTrace();
        }
        
        return bm_image;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
    	
    	// Called even when the image is null, so the callback must handle a missing bitmap.
    	download.onDownloadImageTaskCoupon(result, nameFile);
    }
}
