/*
 * Stand-in del dispositivo Android per Robolectric (l'host, non parte dell'app): avvia il backend
 * sostitutivo (stubs/backend/server.py), mette un accelerometro nel SensorManager e le informazioni
 * dei file audio nel MediaPlayer, avvia l'attivita' di lancio del manifest e passa da un'attivita'
 * all'altra come farebbe Android (startActivity, startActivityForResult, finish).
 */
package com.zenvenor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class Device {
	public static final int BACKEND_PORT = 8089;
	private static Process backend;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	private android.widget.Toast shownToast;
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	/** Avvia il backend se non risponde gia', prepara l'hardware e apre l'attivita' di lancio. */
	public Device() {
		startBackend();
		// I task in background corrono subito; onPostExecute resta in coda al looper principale.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Every media source reports the same fixed duration here, whereas a real MediaPlayer
		// takes the duration from the audio file.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600, 0));
		shadowOf(sensorManager()).addSensor(accelerometer);
		// External storage is always reported as mounted, whatever the state of a real device.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
	}

	public static synchronized void startBackend() {
		if (listening())
			return;
		try {
			backend = new ProcessBuilder("python3", "stubs/backend/server.py", String.valueOf(BACKEND_PORT))
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
			for (int i = 0; i < 100 && !listening(); i++)
				Thread.sleep(100);
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("backend non avviato", e);
		}
	}

	private static boolean listening() {
		try (Socket socket = new Socket("127.0.0.1", BACKEND_PORT)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	public Activity current() {
		return stack.get(stack.size() - 1).get();
	}

	private void open(Intent intent, int requestCode) {
		if (!stack.isEmpty())
			stack.get(stack.size() - 1).pause().stop();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// Each intent pushes a new activity instance; intent flags and launch modes, which
			// Android honours (for example clearing the task or reusing an existing instance), are
			// ignored.
			stack.add(Robolectric.buildActivity(cls, intent).setup());
			requestCodes.add(requestCode);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		settle();
	}

	/** Esegue cio' che e' in coda, poi apre o chiude le attivita' come farebbe Android. */
	public void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity shadow = shadowOf(current());
		Intent started = shadow.getNextStartedActivity();
		// Only activities of the app's own package are opened; an intent aimed at another app is
		// left unhandled, where Android would start that app.
		if (started != null && started.getComponent() != null
				&& started.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
			open(started, (forResult != null && forResult.intent.filterEquals(started)) ? forResult.requestCode : -1);
		} else if (current().isFinishing() && stack.size() > 1) {
			Activity finished = current();
			stack.remove(stack.size() - 1).pause().stop().destroy();
			int requestCode = requestCodes.remove(requestCodes.size() - 1);
			ActivityController<? extends Activity> previous = stack.get(stack.size() - 1);
			if (requestCode >= 0)
				shadowOf(previous.get()).receiveResult(new Intent(finished.getIntent()).setComponent(finished.getComponentName()),
						shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
			previous.restart().resume();
			settle();
		}
	}

	/** Sceglie la voce di menu con l'id dato (per esempio action_shake). */
	public void menu(String idName) {
		shadowOf(current()).clickMenuItem(id(idName));
		settle();
	}

	/** Una scossa del telefono. */
	public void shake() {
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setTimestamp(System.nanoTime()).setValues(new float[] { 30f, 25f, 9.8f }).build());
		settle();
	}

	public void tap(int row) {
		ListView list = (ListView) current().findViewById(id("lv_coupons"));
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		settle();
	}

	public void type(String idName, String text) {
		((TextView) current().findViewById(id(idName))).setText(text);
	}

	public void click(String idName) {
		current().findViewById(id(idName)).performClick();
		settle();
	}

	/** Ruota lo schermo: Android ricrea l'attivita' corrente e i suoi frammenti. */
	public void rotate() {
		stack.get(stack.size() - 1).recreate();
		settle();
	}

	public void back() {
		current().onBackPressed();
		settle();
	}

	public int id(String idName) {
		return current().getResources().getIdentifier(idName, "id", current().getPackageName());
	}

	/** Il testo che lo schermo mostra: titolo, testi visibili, righe dell'elenco, ultimo toast. */
	public String screen() {
		StringBuilder sb = new StringBuilder("== " + current().getClass().getSimpleName() + ": " + current().getTitle() + "\n");
		describe(current().getWindow().getDecorView(), sb);
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != shownToast)
			sb.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append("\n");
		shownToast = ShadowToast.getLatestToast();
		return sb.toString();
	}

	private void describe(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				sb.append("[riga ").append(i).append("]\n");
				describe(list.getAdapter().getView(i, null, list), sb);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), sb);
		} else if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
			if (tv.getText().length() > 0 || tv.getHint() != null)
				sb.append("  ").append(name).append(": ").append(tv.getText().length() > 0 ? tv.getText() : "(" + tv.getHint() + ")").append("\n");
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			sb.append("  [immagine]\n");
		}
	}

	/** Salva in PNG cio' che lo schermo mostra (con GraphicsMode NATIVE). */
	public void savePng(String path) throws IOException {
		View decor = current().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
