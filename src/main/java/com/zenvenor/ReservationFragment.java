/*
 * Collects a reservation in a form, with the date and time filled through picker dialogs, and on
 * submit checks the fields before passing them to DBServerCoupon. The date or time icon, or its
 * text field, opens a picker dialog fragment whose target is this fragment, and the dialog's
 * callback writes straight into the target's edData or edTime. Submitting stops at the first empty
 * required field or a malformed email, and otherwise starts the send. Screen views and activity
 * start and stop go to Google Analytics.
 */
package com.zenvenor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenvenor.coupon.DBServerCoupon;
import com.zenvenor.utils.Logger;

import java.util.Calendar;

public class ReservationFragment extends Fragment implements View.OnClickListener {
	
	final private String TAG = "ReservationFragment";
	private Logger log;

	private ImageButton imgBut_date;
	private ImageButton imgBut_time;
	private EditText edData;
	private EditText edTime;
	private EditText edCognome;
	private EditText edNome;
	private EditText edPersone;
	private EditText edTelefono;
	private EditText edEmail;
	private EditText edNote;
	private Button btnPrenota;
	
	/**
	 * Saved in onSaveInstanceState and read back in onCreateView; mCurrentPosition stays -1 until
	 * a saved state is restored.
	 */
	final static String ARG_POSITION = "position";
	int mCurrentPosition = -1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		log = new Logger(TAG);
		log.debug("onCreate()");

		// Get tracker Analytics
	    ZenveNor appState = (ZenveNor) getActivity().getApplication();
	    // ZenveNor caches one tracker per TrackerName, so this is the same APP_TRACKER the card
	    // screen uses; the cast requires the activity's application to be ZenveNor.
	    Tracker appTracker = appState.getTracker(ZenveNor.TrackerName.APP_TRACKER);
	    appTracker.setScreenName("Reservation");
	    appTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The bundle is null on first creation, which leaves mCurrentPosition at -1.
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
        }
        
        View view = inflater.inflate(R.layout.lay_reservation_frag, container, false);
		
        // Button Picker Date
        imgBut_date = (ImageButton)view.findViewById(R.id.img_date);
        imgBut_date.setOnClickListener(this);
    	
        // Button Picker Time
        imgBut_time = (ImageButton)view.findViewById(R.id.img_time);
        imgBut_time.setOnClickListener(this);
        
        // The date and time fields get this listener too, so tapping them opens the same pickers
        // as the icons.
        edData = (EditText)view.findViewById(R.id.ed_data);
        edData.setOnClickListener(this);
        edTime = (EditText)view.findViewById(R.id.ed_time);
        edTime.setOnClickListener(this);
        edCognome = (EditText)view.findViewById(R.id.ed_cognome);
        edNome = (EditText)view.findViewById(R.id.ed_nome);
        edPersone = (EditText)view.findViewById(R.id.ed_persone);
        edTelefono = (EditText)view.findViewById(R.id.ed_telefono);
        edEmail = (EditText)view.findViewById(R.id.ed_email);
        edNote = (EditText)view.findViewById(R.id.ed_note);

        btnPrenota = (Button)view.findViewById(R.id.btn_prenota);
        btnPrenota.setOnClickListener(this);
		
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_POSITION, mCurrentPosition);
    }
    
	/**
	 * Public static class, so the fragment manager can create it again when the activity is
	 * recreated; onDateSet writes into the edData of its target, the ReservationFragment.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		/**
		 * DatePicker months run from 0, so month + 1 is written: index 2 appears as 3 in
		 * day/month/year. getTargetFragment must return the ReservationFragment that onClick set,
		 * or this line fails.
		 */
		public void onDateSet(DatePicker view, int year, int month, int day) {
			((ReservationFragment) getTargetFragment()).edData.setText((new StringBuilder().append(day).append("/").append(month + 1).append("/").append(year)).toString());
		}

	}

	/**
	 * Time counterpart of DatePickerFragment: it opens on the current time and writes the choice
	 * into its target's edTime.
	 */
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// The dialog shows 12 or 24 hour mode according to the device setting, but onTimeSet
			// always receives hourOfDay from 0 to 23, so 2:30 PM is written as 14:30.
			return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat
					.is24HourFormat(getActivity()));
		}

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			((ReservationFragment) getTargetFragment()).edTime.setText((new StringBuilder().append(hourOfDay).append(":").append(minute)).toString());
		}
	}
	
    @Override
    public void onClick(View arg0) {
		if(arg0.getId() == R.id.img_date || arg0.getId() == R.id.ed_data){
			DialogFragment newFragment = new DatePickerFragment();
			// The target link is how onDateSet reaches this fragment's edData; without it
			// getTargetFragment returns null.
			newFragment.setTargetFragment(this, 0);
			newFragment.show(getActivity().getSupportFragmentManager(), "DatePicker");
			return;
		}else if(arg0.getId() == R.id.img_time || arg0.getId() == R.id.ed_time){
			DialogFragment newFragment = new TimePickerFragment();
			newFragment.setTargetFragment(this, 0);
			newFragment.show(getActivity().getSupportFragmentManager(), "TimePicker");
			return;
		}else if(arg0.getId() == R.id.btn_prenota){
			String mData = edData.getText().toString();
			String mTime = edTime.getText().toString();
			String mCognome = edCognome.getText().toString();
			String mNome = edNome.getText().toString();
			String mPersone = edPersone.getText().toString();
			String mTelefono = edTelefono.getText().toString();
			String mEmail = edEmail.getText().toString();
			String mNote = edNote.getText().toString();
			
			// Checks run in this order and only the first failure is toasted: with both date and
			// email empty, only the date message appears. Nome and note are not checked and may
			// stay empty.
			if(mData.equals("")){
				Toast.makeText(getActivity(), "La data è obbligatoria", Toast.LENGTH_LONG).show();				
			}else if(mTime.equals("")){
				Toast.makeText(getActivity(), "L'ora è obbligatoria", Toast.LENGTH_LONG).show();				
			}else if(mCognome.equals("")){
				Toast.makeText(getActivity(), "Il cognome è obbligatorio", Toast.LENGTH_LONG).show();				
			}else if(mPersone.equals("")){
				Toast.makeText(getActivity(), "Il n. di persone è obbligatorio", Toast.LENGTH_LONG).show();				
			}else if(mTelefono.equals("")){
				Toast.makeText(getActivity(), "Il Telefono è obbligatorio", Toast.LENGTH_LONG).show();				
			}else if(mEmail.equals("")){
				Toast.makeText(getActivity(), "L'indirizzo email è obbligatorio", Toast.LENGTH_LONG).show();				
			}else if(!isEmailValid(mEmail)){
				Toast.makeText(getActivity(), "Indirizzo email non valido", Toast.LENGTH_LONG).show();				
			}else{
		        // send the reservation to the remote DB
		        DBServerCoupon dbRemote = new DBServerCoupon(getActivity());
		        // DBServerCoupon receives the values by position: "3", "Reservation", then date,
		        // time, cognome, nome, persone, telefono, email and note; reordering them changes
		        // which value fills which slot. The form is not cleared afterwards.
		        dbRemote.execute("3", "Reservation", mData, mTime, mCognome, mNome, mPersone, mTelefono, mEmail, mNote);		
					
			}
			return;
		}
		
	}

	/**
	 * matches() requires the whole text to fit the EMAIL_ADDRESS pattern, so an address followed
	 * by extra text fails.
	 */
	private boolean isEmailValid(CharSequence target) {
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
    @Override
	public void onStart() {
		super.onStart();
		// Paired with onStop, this reports to Google Analytics the span during which the host
		// activity is visible.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}

    @Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}

	
}
