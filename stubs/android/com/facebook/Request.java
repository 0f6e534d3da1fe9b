/* Stand-in del Facebook SDK (servizio di accesso, non disponibile qui): solo i membri che l'app chiama.
 * Nessuna sessione e' aperta finche' un test non ne apre una; le richieste non vanno in rete e restano in Request.sent. */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {
	/** Le richieste "inviate", nell'ordine. */
	public static final List<Request> sent = new ArrayList<Request>();
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod method;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.method = method;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				callback.onCompleted(null, response);
			}
		});
	}

	public void executeAsync() {
		sent.add(this);
		if (callback != null)
			callback.onCompleted(new Response());
	}

	public String getGraphPath() {
		return graphPath;
	}

	public Bundle getParameters() {
		return parameters;
	}

	public HttpMethod getHttpMethod() {
		return method;
	}
}
