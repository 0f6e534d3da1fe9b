/*
 * Hosts the registration form and carries out the save it requests. The validated field list from
 * the fragment is completed with the device Udid, posted to the server through DBServerUser, and
 * inserted into the local database in the same call. The activity finishes with RESULT_OK only
 * when the local insert returns a positive id, and the server's reply is only logged when it
 * arrives later.
 */
package com.zenvenor.users;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.zenvenor.R;
import com.zenvenor.ZenveNor;
import com.zenvenor.utils.DBClient;
import com.zenvenor.utils.Logger;

import java.util.List;

public class UserFragmentActivity extends FragmentActivity implements UserWSRegisterFragment.OnUserWSSaveFragmentInteractionListener, DBServerUser.OnResultInsertNewUserListener {

	private User user;
	private DBClient dbClient; 
	private Logger log;
	private final String TAG = "UserFragmentActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_user_ws_login);
		this.log = new Logger(TAG);
		ZenveNor appState = ((ZenveNor)getApplication());
		user = appState.user;
		dbClient = appState.dbClient;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.user_reg, menu);
		return true;
	}

	@Override
	public void onUserWSSaveFragmentInteractionListener(List<String> userData) {
		String udid = user.getUdid();
		// The fragment fills indices 0 to 5, so the Udid lands at index 6, which is where
		// DBServerUser reads it for a "NewUser" post.
		userData.add(6, udid);
		String[] s = new String[userData.size()];
		userData.toArray(s);
		// Passes itself as the Context, so this activity also becomes the listener for the server
		// reply.
		DBServerUser dbServer = new DBServerUser(UserFragmentActivity.this);
		dbServer.execute(s);
		// Does not wait for the server response; finishing depends only on the local insert's id.
		int idUser = dbClient.insertUser(userData);
		if(idUser >0){
			log.debug("Registrazione avvenuta con successo DBClient.");
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);     
			finish();
		}
		
	}

	@Override
	public void onResultInsertNewUserListener(String result) {
		log.debug("onResultInsertNewUserListener: "+result);
		log.debug("Registrazione nuovo Utene lato server.");
	}
	
}
