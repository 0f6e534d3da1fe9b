package com.zenvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.facebook.Request;
import com.facebook.Session;

import com.zenvenor.users.User;
import com.zenvenor.utils.DBClient;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZenveNorTest {
	@Test
	public void startCreatesDatabaseInMediaFolderAndLoadsUser() {
		ZenveNor app = (ZenveNor) RuntimeEnvironment.getApplication();
		File db = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.path_media) + "/" + DBClient.DATABASE_NAME);
		assertTrue(db.exists());
		Cursor cursor = app.dbClient.rawQuery("SELECT name FROM sqlite_master ORDER BY name", null);
		StringBuilder names = new StringBuilder();
		while (cursor.moveToNext())
			names.append(cursor.getString(0)).append(' ');
		for (String name : new String[] { "coupons_estratti", "coupons_riscattati", "coupons_rifiutati", "coupons_scaduti", "cards",
				"card_images", "cards_contacts", "user", "coupons_estratti_cards_view" })
			assertTrue(names.toString(), names.toString().contains(name + " "));

		// L'utente salvato viene caricato alla creazione
		app.dbClient.insertUser(Arrays.asList("NewUser", "mario", "Rossi", "Mario", "mario@example.it", "segreta123", "udid-1"));
		User user = new User(app);
		assertEquals("mario", user.getKey("NickName"));
		assertEquals("mario@example.it", user.getKey("Email"));
		assertTrue(user.isLoggedIn());
	}

	@Test
	public void logoutAndFailedLookupLeaveUserLoggedOut() {
		ZenveNor app = (ZenveNor) RuntimeEnvironment.getApplication();
		Session.setActiveSession(new Session(Collections.singletonList("public_profile")));
		User user = new User(app);
		assertEquals("Anonimo", user.getName()); // la richiesta "me" torna senza utente
		assertTrue(user.isLoggedIn());
		user.logOutFB();
		Request.sent.clear();
		assertFalse(user.isLoggedIn());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(User.PROPERTY_REG_ID, "udid-1").commit();
		app.dbClient.insertUser(Arrays.asList("NewUser", "mario", "Rossi", "Mario", "mario@example.it", "segreta123", "udid-1"));
		assertFalse(user.loginUserWS(false));
		assertFalse(user.isLoggedIn());
	}

	@Test
	public void trackersAreCreatedOncePerName() {
		ZenveNor app = (ZenveNor) RuntimeEnvironment.getApplication();
		assertSame(app.getTracker(ZenveNor.TrackerName.APP_TRACKER), app.getTracker(ZenveNor.TrackerName.APP_TRACKER));
		assertNotSame(app.getTracker(ZenveNor.TrackerName.APP_TRACKER), app.getTracker(ZenveNor.TrackerName.GLOBAL_TRACKER));
	}
}
