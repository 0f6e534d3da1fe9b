/*
 * Drives the registration form through Device. fill opens the form from the menu, types the six
 * fields and submits with the same menu item. A valid form must leave the main activity on top, a
 * logged-in user in the user table and no registration menu item. An invalid one must stay on the
 * form, list every validation message in the alert text and store nothing.
 */
package com.zenvenor.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.TextView;

import com.zenvenor.MainFragmentActivity;
import com.zenvenor.R;
import com.zenvenor.ZenveNor;
import com.zenvenor.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentActivityTest {
	private final ZenveNor app = (ZenveNor) RuntimeEnvironment.getApplication();

	private Device fill(String nick, String cognome, String nome, String email, String pwd, String pwdRepeat) {
		Device device = new Device();
		// The same menu id opens the form here and submits it at the end of fill.
		device.menu("action_user_reg");
		device.type("editUserNick", nick);
		device.type("edit_user_cognome", cognome);
		device.type("edit_user_nome", nome);
		device.type("edit_user_email", email);
		device.type("edit_user_pwd", pwd);
		device.type("edit_user_pwd_repeat", pwdRepeat);
		device.menu("action_user_reg");
		return device;
	}

	@Test
	public void goodFormIsStoredAndRegistrationIsNoLongerOffered() {
		// A System.nanoTime suffix makes nick and email differ from those typed in any earlier
		// run.
		Device device = fill("mario" + System.nanoTime(), "Rossi", "Mario", System.nanoTime() + "@example.it", "segreta123", "segreta123");
		// Device.settle pops the form once it finishes, so the main activity being on top shows
		// the form closed.
		assertTrue(device.current() instanceof MainFragmentActivity);
		Cursor cursor = app.dbClient.rawQuery("SELECT Cognome, Logged FROM user", null);
		assertTrue(cursor.moveToFirst());
		assertEquals("Rossi", cursor.getString(0));
		assertTrue(app.user.isLoggedIn());
		// A fresh RoboMenu gets create and then prepare, the order Android uses, so the visibility
		// checked reflects both steps.
		RoboMenu menu = new RoboMenu(app);
		device.current().onCreateOptionsMenu(menu);
		device.current().onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.action_user_reg).isVisible());
	}

	@Test
	public void missingFieldsAndShortOrDifferentPasswordShowMessages() {
		// Empty nick and nome, a string without an email shape and the 5-character "corta" give
		// four messages in this order; cognome is filled and both passwords match, so neither adds
		// a line.
		Device device = fill("", "Rossi", "", "non-una-email", "corta", "corta");
		assertTrue(device.current() instanceof UserFragmentActivity);
		assertEquals("Il Nick Name è obbligatorio.\nIl Nome è obbligatorio.\nIndirizzo email non valido.\n"
				+ "Le password deve contenere almeno 8 caratteri.\n", text(device));
		// Only the repeat field changes, so the short-password message stays and the mismatch line
		// is appended last.
		device.type("edit_user_pwd_repeat", "diversa");
		device.menu("action_user_reg");
		assertTrue(text(device).endsWith("Le password non coincidono.\n"));
		// Neither failed submit may write a row.
		assertEquals(0, app.dbClient.rawQuery("SELECT * FROM user", null).getCount());
	}

	private String text(Device device) {
		return ((TextView) device.current().findViewById(R.id.tv_user_reg_alert)).getText().toString();
	}
}
