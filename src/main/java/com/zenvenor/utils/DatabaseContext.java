/*
 * Wraps an Android Context so that SQLiteOpenHelper finds its database file on external storage,
 * under the folder named by the path_media string resource. getDatabasePath builds that path, adds
 * a ".db" suffix when the name lacks it, and creates the parent folder on first use. Both
 * openOrCreateDatabase overloads open the file directly at that path, ignoring the mode argument;
 * the second passes the error handler through. DBClient hands an instance of this class to its
 * helper, so every database it opens goes through these methods.
 */
package com.zenvenor.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.zenvenor.R;

import java.io.File;

/** Context that places the databases in the media folder of the external storage */
class DatabaseContext extends ContextWrapper {
	private final String TAG = "DatabaseContext";
	private String pathMedia;
	private Logger log;

	public DatabaseContext(Context base) {
		super(base);
		// Read once here, so a change to the resource takes effect only for a newly built context.
		pathMedia = base.getResources().getString(R.string.path_media);
		log = new Logger(TAG);
	}

	@Override
	public File getDatabasePath(String name) {
		File sdcard = Environment.getExternalStorageDirectory();
		// Example: with path_media "media" and name "zenvenor.db" this gives <external
		// storage>/media/zenvenor.db; a name "x" becomes .../media/x.db.
		String dbfile = sdcard.getAbsolutePath() + File.separator + pathMedia
				+ File.separator + name;
		if (!dbfile.endsWith(".db")) {
			dbfile += ".db";
		}
		File result = new File(dbfile);
		// mkdirs also creates missing intermediate folders; when it fails, null is returned
		// instead of a File.
		if (!result.getParentFile().exists()) {
			if (!result.getParentFile().mkdirs()) {
				log.debug("Attenzione!!! Impossibile Creare DIR DB: (" + name + ")");
				return null;
			}
			log.debug("Creata DIR DB: (" + name + ")");
		}
		log.debug("** getDatabasePath(" + name + ") = " + result.getAbsolutePath());
		return result;
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
		// The mode flags are not used; the file is opened by its File path with only the cursor
		// factory.
		SQLiteDatabase result=SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
		log.debug("1 openOrCreateDatabase("+name+") = "+result.getPath());
		return result;
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
		// Uses the absolute path string so that the error handler can be passed along.
		SQLiteDatabase result= SQLiteDatabase.openOrCreateDatabase(getDatabasePath(
				name).getAbsolutePath(), factory, errorHandler);
		log.debug("2 openOrCreateDatabase("+name+") = "+result.getPath());
		return result;
	}

}
