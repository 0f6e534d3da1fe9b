/* Stand-in del Facebook SDK (servizio di accesso, non disponibile qui): solo i membri che l'app chiama.
 * Nessuna sessione e' aperta finche' un test non ne apre una; le richieste non vanno in rete e restano in Request.sent. */
package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Session {
	private static Session activeSession;
	private final List<String> permissions;
	private boolean opened;
	private NewPermissionsRequest lastPermissionsRequest;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		public final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	/** Una sessione aperta con i permessi dati. */
	public Session(List<String> permissions) {
		this.permissions = new ArrayList<String>(permissions);
		this.opened = true;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean isOpened() {
		return opened;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		lastPermissionsRequest = request;
	}

	public NewPermissionsRequest getLastPermissionsRequest() {
		return lastPermissionsRequest;
	}

	public void closeAndClearTokenInformation() {
		permissions.clear();
		close();
	}

	public void close() {
		opened = false;
	}
}
