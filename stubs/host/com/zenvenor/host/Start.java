/*
 * Avvio dell'app sull'host Robolectric (stand-in del dispositivo): apre l'attivita' di lancio,
 * esegue i passi dati in -Dzenvenor.steps (separati da ';') e dopo ognuno stampa cio' che lo
 * schermo mostra e ne salva un PNG in target/screen-N.png.
 * Passi: menu <id voce> | shake | tap <riga> | type <id campo> <testo> | click <id vista> | ok (conferma il dialogo) | back | rotate | offline
 */
package com.zenvenor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Device device = new Device();
		show(device, 0, "avvio");
		String[] steps = System.getProperty("zenvenor.steps", "").split(";");
		for (int i = 0; i < steps.length; i++) {
			String[] step = steps[i].trim().split(" ", 3);
			switch (step[0]) {
			case "menu": device.menu(step[1]); break;
			case "shake": device.shake(); break;
			case "tap": device.tap(Integer.parseInt(step[1])); break;
			case "type": device.type(step[1], step.length > 2 ? step[2] : ""); break;
			case "click": device.click(step[1]); break;
			case "back": device.back(); break;
			case "rotate": device.rotate(); break;
			case "ok":
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				device.settle();
				break;
			case "offline":
				ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
				shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
				shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
				break;
			case "": continue;
			default: throw new IllegalArgumentException("passo sconosciuto: " + steps[i]);
			}
			show(device, i + 1, steps[i].trim());
		}
	}

	private void show(Device device, int n, String step) throws Exception {
		System.out.println("\n>> " + step + "\n" + device.screen());
		device.savePng("target/screen-" + n + ".png");
	}
}
