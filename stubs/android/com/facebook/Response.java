/* Stand-in del Facebook SDK (servizio di accesso, non disponibile qui): solo i membri che l'app chiama.
 * Nessuna sessione e' aperta finche' un test non ne apre una; le richieste non vanno in rete e restano in Request.sent. */
package com.facebook;

import com.facebook.model.GraphObject;

/** La risposta di una richiesta che non e' andata in rete: nessun oggetto, nessun errore. */
public class Response {
	public GraphObject getGraphObject() {
		return null;
	}

	public FacebookRequestError getError() {
		return null;
	}
}
