package com.zenvenor.shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Riconosce la scossa dai valori dell'accelerometro: una forza oltre SHAKE_THRESHOLD volte la
 * gravita' e' una scossa; le scosse entro SHAKE_SLOP_MS dall'ultima contano come la stessa.
 */
public class ShakeEventListener implements SensorEventListener {
	private static final float SHAKE_THRESHOLD = 2.5f;
	private static final long SHAKE_SLOP_MS = 1000;
	private OnShakeListener mShakeListener;
	private long lastShake = -1;

	public interface OnShakeListener {
		public void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		// Con il telefono fermo la forza e' circa 1 (la sola gravita').
		double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
		if (gForce < SHAKE_THRESHOLD || mShakeListener == null)
			return;
		long now = SystemClock.elapsedRealtime();
		if (lastShake >= 0 && now - lastShake < SHAKE_SLOP_MS)
			return;
		lastShake = now;
		mShakeListener.onShake();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
