package com.zenvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvenor.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void shakeWinsAndOpensCoupon() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		Device device = new Device();
		System.out.println(device.screen());
		device.menu("action_shake");
		System.out.println(device.screen());
		device.shake();
		System.out.println(device.screen());
		device.back();
		System.out.println(device.screen());
	}
}
