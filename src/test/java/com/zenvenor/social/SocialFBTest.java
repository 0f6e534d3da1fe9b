package com.zenvenor.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.zenvenor.ZenveNor;
import com.zenvenor.host.Device;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialFBTest {
	@After
	public void closeSession() {
		// Both are static and outlive a test, so without this reset the next test would start with
		// this session and these requests.
		Session.setActiveSession(null);
		Request.sent.clear();
	}

	private void winWith(Session session) {
		// The session is installed before the launch activity opens, so it is in place from the
		// first screen on.
		Session.setActiveSession(session);
		Device device = new Device();
		// The shake screen is opened from its menu first; the shake event then reaches whatever
		// accelerometer listener that screen registered.
		device.menu("action_shake");
		device.shake();
	}

	@Test
	public void winPostsStoryToFeedWithPublishActions() {
		winWith(new Session(Arrays.asList("public_profile", "publish_actions")));
		Cursor cursor = ((ZenveNor) RuntimeEnvironment.getApplication()).dbClient.query("coupons_estratti", null, null, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		String premio = cursor.getString(cursor.getColumnIndex("Premio"));
		// Only the last recorded request is checked, so earlier ones such as "me" requests do not
		// affect it.
		Request feed = Request.sent.get(Request.sent.size() - 1);
		assertEquals("me/feed", feed.getGraphPath());
		assertEquals(HttpMethod.POST, feed.getHttpMethod());
		assertEquals("Ho vinto \"" + premio + "\" con l'APP Win Shaking!!!", feed.getParameters().getString("name"));
	}

	@Test
	public void winWithoutPublishActionsAsksForIt() {
		Session session = new Session(Collections.singletonList("public_profile"));
		winWith(session);
		// Any request other than "me", such as a feed post, fails here; an empty list also passes.
		for (Request request : Request.sent)
			assertEquals("me", request.getGraphPath());
		assertEquals(Arrays.asList("publish_actions"), session.getLastPermissionsRequest().permissions);
	}
}
