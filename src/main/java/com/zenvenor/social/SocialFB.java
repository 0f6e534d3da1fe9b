/*
 * Posts a prize-win story to the signed-in user's feed through the Facebook SDK. publishStory
 * checks the active session. With no open session it does nothing. Without publish_actions it sets
 * pendingPublishReauthorization and asks for the permission instead of posting. Otherwise it sends
 * an asynchronous POST to me/feed. statusCallback forwards session changes to
 * onSessionStateChange, which only logs them.
 */
package com.zenvenor.social;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.zenvenor.utils.Logger;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialFB {
	private final String TAG = "SocialFB";
	private Logger log;
	public static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	// Permesso di pubblicazione publish_actions
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	/**
	 * Set to true when a publish call had to ask for permission instead. The story from that call
	 * is not posted.
	 */
	public boolean pendingPublishReauthorization = false;

	private Activity activity;

	public SocialFB(Activity act) {
		this.log = new Logger(TAG);
		this.activity = act;
	}

	public Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	public void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state.isOpened()) { 
			// If the session state is open:
			log.info("Logged in...");
		} else if (state.isClosed()) {
			log.info("Logged out...");
		}
	}

	public boolean isLoggedIn(Session session) {
		return (session != null && session.isOpened());
	}

	/**
	 * Expects nine strings in the order built by ShakeFragmentActivity. A shorter array throws
	 * before any session check.
	 */
	public void publishStory(String[] post) // Pubblica la storia su FB
	{
		log.debug("publishStory()");
		String idZenvenor = post[0],premio = post[1],dettaglio = post[2],descrizione = post[3],
		image = post[4],denominazione = post[5],indirizzo = post[6],comune = post[7],provincia="";
		// The province is added in parentheses only when it differs from the town. Town Milano
		// with province MI gives " (MI)", while Roma with Roma adds nothing.
		if(!post[8].equals(comune))
		{
			provincia = " ("+post[8]+")";
		}
		Session session = Session.getActiveSession();
		if (isLoggedIn(session)) {
			List<String> permissions = session.getPermissions();
			if (!isSubsetOf(PERMISSIONS, permissions)) {
				// The story is not retried here once the permission is granted. This flag is the
				// only trace left.
				pendingPublishReauthorization = true;
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
			} else {
				Bundle postParams = new Bundle();
				postParams.putString("name", "Ho vinto \"" + premio + "\" con l'APP Win Shaking!!!");
				postParams.putString("caption", indirizzo + " - " + comune + provincia);
				postParams.putString("description", dettaglio + ". - " + descrizione
										+ ". Scarica anche tu l'App Android Win Shaking e partecipa al concorso Shekera e Vinci. "
										+ "Ogni giorno fantastici premi in palio.");
				postParams.putString("link", "http://www.prize-app.example");
				postParams.putString("message", denominazione + " - " + comune + provincia);
				postParams.putString("picture", "http://www.uploads-host.example/app/_uploads/"+ idZenvenor +"/thumbnail/" + image);
				// Both a JSON error and a NullPointerException from a missing graph object are
				// caught and logged. After that, any request error is shown as a short toast.
				Request.Callback callback = new Request.Callback() {
					public void onCompleted(Response response) {
						String postId = null;
						try {
							JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
							postId = graphResponse.getString("id");
						} catch (JSONException e) {
							log.error("JSON error " + e.getMessage());
						} catch (NullPointerException e) {
							log.error("NullPointerException " + e.getMessage());
						}
						FacebookRequestError error = response.getError();
						if (error != null) {
							Toast.makeText(activity, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				};
				Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();
			}
		}
	}// Fine pubblica storia FB

	/**
	 * Returns false at the first item of subset missing from superset. Otherwise it returns true,
	 * including for an empty subset.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}
}
