/*
 * Stores and loads resized JPEG bitmaps in a media images folder under external storage. Each file
 * is named with a folder id, an underscore, and the base name with its extension replaced by
 * ".wsc". saveBitmap scales the bitmap to the requested size before compressing it. getImageFile
 * rebuilds the same path from a folder id passed by the caller, so a read finds a saved file only
 * when that id equals the dir given to the constructor. The constructor picks cacheDir and creates
 * it if missing, and clear deletes the entries directly inside it.
 */
package com.zenvenor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import com.zenvenor.R;

import java.io.File;
import java.io.FileOutputStream;

public class FileCache {
	
	private final String TAG="FileCache";
	private Logger log = new Logger(TAG);
    private File cacheDir;
    private String dir,pathMEDIAImages,pathMEDIABaseFolder;

    public FileCache(Context context, String dir){
    	this.dir=dir;
    	this.pathMEDIAImages=context.getResources().getString(R.string.path_media_images);
    	this.pathMEDIABaseFolder=Environment.getExternalStorageDirectory().getAbsolutePath();
    	
    	//Find the dir to save cached images
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir=new File(Environment.getExternalStorageDirectory(),pathMEDIAImages+File.separator);
        else
            cacheDir=context.getCacheDir();
        // mkdirs also creates missing parent folders, and its result is only logged.
        if(!cacheDir.exists()){
            boolean dirCreated=cacheDir.mkdirs();
            log.debug("Dir Created: "+dirCreated);
        }
           
    }

    public Bitmap getImageFile(String folder_id, String fileName){
    	Bitmap bitmap=null;
    	String mFilePath="";
    	if(fileName!=null && (!fileName.equals("")))
    	{
    		
    		String nameFile=fileName;
	       	// An index above zero skips both names without a dot and names whose only dot comes
	       	// first, such as ".hidden".
	       	if (fileName.lastIndexOf('.') > 0)
	       	{
	       		// Only the last extension is swapped: "photo.jpg" becomes "photo.wsc" and
	       		// "a.b.png" becomes "a.b.wsc".
	       		nameFile=fileName.substring(0, fileName.lastIndexOf('.'))+ ".wsc";
	       	}
    		// With folder "12" and "photo.jpg", this gives <base>/<images>/12_photo.wsc.
    		mFilePath=pathMEDIABaseFolder+File.separator+pathMEDIAImages+File.separator+folder_id+"_"+nameFile;
    	    bitmap=BitmapFactory.decodeFile(mFilePath); 
    	}     		
    	return bitmap;
    }
    
 	/**
	 * Save the image to external storage. Return false if the saving has
	 * failed.
	 */
	public boolean saveBitmap(Bitmap bm, int width, int height, String fileName) {
		boolean isSaved = false;
		FileOutputStream fout = null;
		String mFilePath="";
		String nameFile=fileName;
 		try {
 			if (fileName.lastIndexOf('.') > 0)
 			{
 				nameFile=fileName.substring(0, fileName.lastIndexOf('.'))+ ".wsc";
 			}
 			mFilePath=pathMEDIABaseFolder+File.separator+pathMEDIAImages+File.separator+dir+"_"+nameFile;
 			fout = new FileOutputStream(mFilePath);
 			Bitmap photo=getResizedBitmap(bm,width,height);
 			// Always writes JPEG at quality 90, whatever the .wsc extension suggests. compress
 			// returns false when encoding fails.
 			isSaved = photo.compress(Bitmap.CompressFormat.JPEG, 90, fout);
			fout.flush();
			fout.close();
			log.debug("saveBitmap: "+isSaved);
			log.debug("saveBitmap Path: "+mFilePath);
 		} catch (Exception e) {
			log.error("Could not save: "+e.toString());
			// Errors from close are ignored here so that the method still returns false.
			try { if (fout != null) fout.close(); } catch (Exception ex) { }
 			log.error("mFilePath: "+mFilePath);
 			isSaved = false;
 		} 
 		return isSaved;
 	}
   
    
    
    private Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// Each axis is scaled on its own, so 200x100 to 100x100 gives 0.5 and 1.0 and the aspect
		// ratio is not kept.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
		return resizedBitmap;
	}
   
    
    public void clear(){
        File[] files=cacheDir.listFiles();
        // listFiles returns null when cacheDir is not a directory or cannot be read.
        if(files==null)
            return;
        for(File f:files){
        	// delete removes only plain files and empty folders.
        	boolean fileDeleted=f.delete();
        	log.debug("clear(): "+fileDeleted);
        }
            
    }

}
