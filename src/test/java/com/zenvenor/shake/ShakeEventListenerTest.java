package com.zenvenor.shake;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeEventListenerTest {
	private int shakes;

	@Test
	public void shakeCallsOnShakeOnceWhileStillPhoneDoesNot() {
		ShakeEventListener listener = new ShakeEventListener();
		listener.setOnShakeListener(() -> shakes++);
		listener.onSensorChanged(event(0f, 0.3f, 9.8f)); // fermo sul tavolo
		assertEquals(0, shakes);
		listener.onSensorChanged(event(28f, 22f, 9.8f));
		listener.onSensorChanged(event(-27f, -20f, 9.8f)); // la stessa scossa
		assertEquals(1, shakes);
		SystemClock.sleep(1500);
		listener.onSensorChanged(event(28f, 22f, 9.8f));
		assertEquals(2, shakes);
	}

	private android.hardware.SensorEvent event(float x, float y, float z) {
		return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setTimestamp(0).setValues(new float[] { x, y, z }).build();
	}
}
