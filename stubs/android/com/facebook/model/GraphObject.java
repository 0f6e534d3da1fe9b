/* Stand-in del Facebook SDK (servizio di accesso, non disponibile qui): solo i membri che l'app chiama.
 * Nessuna sessione e' aperta finche' un test non ne apre una; le richieste non vanno in rete e restano in Request.sent. */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
	JSONObject getInnerJSONObject();
}
