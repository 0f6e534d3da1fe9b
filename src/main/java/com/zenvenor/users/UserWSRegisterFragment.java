/*
 * Shows the user registration form and validates it when the registration menu action is selected.
 * Every field check runs, and all failures are gathered into one message shown in the alert view,
 * so the user sees each problem at once. Valid input is passed to the host activity, which must
 * implement OnUserWSSaveFragmentInteractionListener, as an ordered list beginning with the
 * "NewUser" tag. The host and DBServerUser rely on those list positions.
 */
package com.zenvenor.users;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvenor.R;
import com.zenvenor.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link UserWSRegisterFragment.OnUserWSSaveFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link UserWSRegisterFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class UserWSRegisterFragment extends Fragment {
	private final String TAG = "UserWSRegisterFragment";
	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	
	private Logger log;
	private String mParam1;
	private String mParam2;

	private EditText edNick;
	private EditText edCognome; 
	private EditText edNome; 
	private EditText edEmail; 
	private EditText edPassword;
	private EditText edPasswordRepeat;
	private TextView tx_alert;
	
	/**
	 * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
	 * attached.
	 */
	private OnUserWSSaveFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UserWSRegisterFragment.
     */
	public static UserWSRegisterFragment newInstance(String param1, String param2) {
		// Arguments go into a Bundle so that they survive the fragment being recreated by the
		// framework.
		UserWSRegisterFragment fragment = new UserWSRegisterFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}
	public UserWSRegisterFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.log = new Logger(TAG);
		// Needed so that onOptionsItemSelected receives the registration action.
		setHasOptionsMenu(true);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The field references are captured here, so registration can only run after the view has
		// been created.
		final View view = inflater.inflate(R.layout.lay_user_register, container, false);
		
		edNick = ((EditText)view.findViewById(R.id.editUserNick));
		edCognome = ((EditText)view.findViewById(R.id.edit_user_cognome));
		edNome = ((EditText)view.findViewById(R.id.edit_user_nome));
		edEmail = ((EditText)view.findViewById(R.id.edit_user_email));
		edPassword = ((EditText)view.findViewById(R.id.edit_user_pwd));
		edPasswordRepeat = ((EditText)view.findViewById(R.id.edit_user_pwd_repeat));
		tx_alert = ((TextView)view.findViewById(R.id.tv_user_reg_alert));
		
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast with a descriptive message if the host activity does not implement the
			// callback.
			mListener = (OnUserWSSaveFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
	
	public void registration(){
		boolean check = true;
		String msg_alert = "";
		// Values are trimmed, so input made only of spaces counts as empty, and passwords lose
		// leading and trailing spaces.
		String strNick = edNick.getText().toString().trim();
		String strCognome = edCognome.getText().toString().trim();
		String strNome = edNome.getText().toString().trim();
		String strEmail = edEmail.getText().toString().trim();
		String strPwd = edPassword.getText().toString().trim();
		String strPwdR = edPasswordRepeat.getText().toString().trim();
		
		if(strNick.isEmpty()){
			check = false;
			msg_alert +="Il Nick Name è obbligatorio.\n"; 
		}
		if(strCognome.isEmpty()){
			check = false;
			msg_alert +="Il Cognome è obbligatorio.\n"; 
		}
		if(strNome.isEmpty()){
			check = false;
			msg_alert +="Il Nome è obbligatorio.\n"; 
		}
		if(strEmail.isEmpty()){
			check = false;
			msg_alert +="L'email è obbligatoria.\n"; 
		}else{
			// Format is checked only when the email is non-empty, so an empty email reports a
			// single message.
			if(!isValidEmail(strEmail)){
				check = false;
				msg_alert +="Indirizzo email non valido.\n"; 
			}
		}
		// A mismatch is reported only when the first password is non-empty, and the length check
		// runs only when both match. For example, "abc12345" twice passes, "abc123" twice fails on
		// length, and "abc12345" with "abc1234x" fails as a mismatch.
		if(!strPwd.isEmpty()){
			if(strPwd.equals(strPwdR)){
				if(strPwd.length() < 8){
					check = false;
					msg_alert +="Le password deve contenere almeno 8 caratteri.\n"; 
				}
			}else{
				check = false;
				msg_alert +="Le password non coincidono.\n"; 
			}
		}else{
			check = false;
			msg_alert +="La Password è obbligatoria.\n"; 
		}
		
		// The positions are fixed: tag at 0, then nick, surname, first name, email and password at
		// 1 to 5. The list is left growable because the host activity inserts the Udid at index 6.
		if(check){
			List<String> userData = new ArrayList<String>();
			userData.add(0, "NewUser");
			userData.add(1, strNick);
			userData.add(2, strCognome);
			userData.add(3, strNome);
			userData.add(4, strEmail);
			userData.add(5, strPwd);
			mListener.onUserWSSaveFragmentInteractionListener(userData);
		}else{
			// Replaces any earlier alert text with the full list of current failures.
			tx_alert.setText(msg_alert);
		}
		
		log.debug("onClick");
	}
	
	private boolean isValidEmail(CharSequence target) {
	    // Null yields false before the platform email pattern is applied to the full string.
	    if (target == null) {
	        return false;
	    } else {
	        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	    }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		log.debug("onOptionsItemSelected");
		// Only the registration action is handled here; any other item goes to the default
		// handling.
		switch (item.getItemId()) {
		case R.id.action_user_reg:
			this.registration();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnUserWSSaveFragmentInteractionListener {
		public void onUserWSSaveFragmentInteractionListener(List<String> userData);
	}

}
