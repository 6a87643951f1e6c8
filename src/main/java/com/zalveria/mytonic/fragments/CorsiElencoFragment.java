/*
 * Lists the courses of one category and lets the user send a chosen course with a date. When the
 * activity is created, an AsyncTaskElencoCorsi is started with the category name from the
 * arguments. buildProfilo takes a course list and a connection flag: it sorts the courses by name,
 * fills the ListView, and shows an error banner when the flag is false. Tapping a row opens a date
 * dialog, and a past date starts AsyncTaskInvioCorso with the course code and the formatted date.
 * The click listener and the dialog buttons share the course code, dialog layout and date string
 * through fields.
 */
package com.zalveria.mytonic.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalveria.mytonic.CorsiActivity;
import com.zalveria.mytonic.LoginActivity;
import com.zalveria.mytonic.R;
import com.zalveria.mytonic.adapter.CorsiElencoListViewAdapter;
import com.zalveria.mytonic.classes.CorsiElencoDataClass;
import com.zalveria.mytonic.tasks.AsyncTaskElencoCorsi;
import com.zalveria.mytonic.tasks.AsyncTaskInvioCorso;
import com.zalveria.mytonic.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CorsiElencoFragment extends Fragment{

    String arg;						// riceve il nome della categoria selezionata.
	ListView listview;				// listview di raccoglimento dati
	private Context ctx;			// contesto
	TextView textViewNameCorso;		// nome corso
	LinearLayout ll;				// layout corso;
	String codiceCorso;				// codice del corso selezionato
	LayoutInflater inflater;		// inflater
	DatePicker datePicker;			// date picker selettore data
	TimePicker timePicker;			// time picker 
	String fulldata;				// data di invio
	AlertDialog.Builder insertAlert;// alert di inserimento data	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container there is nothing to attach to, so no view is created.
		if(container == null) {
	        return null;
	    }	
		ctx = getActivity();
		this.inflater = inflater;
		// The arguments must hold "categoria"; this value is the only parameter later passed to
		// the list task.
		arg = getArguments().getString("categoria");
		View view = inflater.inflate(R.layout.fragment_corsi_elenco, container, false);
		return view;
	}
	
	@Override
	public void onResume(){
	    super.onResume();
	}
	
	@Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }
	
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // The cast requires the host to be a CorsiActivity.
	    if (isVisibleToUser) {
	    	((CorsiActivity)getActivity()).showAllOption();
	    }
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	  super.onActivityCreated(savedInstanceState);
	  // From Honeycomb on, plain execute() runs tasks one at a time on a shared thread, so the
	  // thread pool is named explicitly to let this load run alongside other tasks.
	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		  new AsyncTaskElencoCorsi(getActivity(),this, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arg);
	  }
	  else {
		  new AsyncTaskElencoCorsi(getActivity(),this, null).execute(arg);
	  }
	}
    
	// costruisce l'elenco dei corsi della categoria
	public void buildProfilo(List<CorsiElencoDataClass> data, Boolean conn){
		try{
			// With an empty list, no header, adapter or click listener is set; only the connection
			// banner below can still run.
			if (data.size()!=0) {
				@SuppressWarnings("deprecation")
				View header = inflater.inflate(R.layout.list_basic_header,null);
				TextView headerType = (TextView) header.findViewById(R.id.textViewListHeader);
				headerType.setText(R.string.corsi_title_header_elenco_corsi);
				//ordino i dati
				Comparator<CorsiElencoDataClass> comparator = new Comparator<CorsiElencoDataClass>() {
					@Override
					public int compare(CorsiElencoDataClass first, CorsiElencoDataClass second) {
						// String.compareTo is case-sensitive, so "Zumba" sorts before "aerobica";
						// a null name throws, and the outer catch swallows it.
						return first.getNome().compareTo(second.getNome());
					}
				};
				// Sorts the caller's list in place.
				Collections.sort(data, comparator);
				CorsiElencoListViewAdapter adapter = new CorsiElencoListViewAdapter(getActivity(), R.layout.list_corsi_elenco_row, data);			
				listview = (ListView) getActivity().findViewById(R.id.listViewProfiloData);
				// The header must be added before setAdapter, since older platform versions reject
				// headers added afterwards; it takes position 0, which the listener ignores by
				// reading the tapped view instead.
				listview.addHeaderView(header);
				listview.setAdapter(adapter);
				//listener sul click da parte dell'utente
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						textViewNameCorso = (TextView) view.findViewById(R.id.textViewListLabel);
						// Rows without this label give null and are ignored.
						if(textViewNameCorso != null){
							//recupero il codice corso			
							codiceCorso = textViewNameCorso.getTag().toString();		
							//costruzione alert
							ll = (LinearLayout) inflater.inflate(R.layout.calendar_alertdialog, null);
							insertAlert = new AlertDialog.Builder(ctx);
							insertAlert.setTitle(textViewNameCorso.getText() + "\nData corso");
							insertAlert.setView(ll);;
							insertAlert.setCancelable(true);										
							insertAlert.setPositiveButton(getString(R.string.corsi_alertdialog_insert_Ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									datePicker = (DatePicker)ll.findViewById(R.id.datePicker);
									// The calendar starts at the current instant, so seconds and
									// milliseconds keep their current values; only the day, hour
									// and minute are replaced.
									Calendar cal = Calendar.getInstance();
									cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
									cal.set(Calendar.MONTH, datePicker.getMonth());
									cal.set(Calendar.YEAR, datePicker.getYear());
									cal.set(Calendar.HOUR_OF_DAY, 0);
									cal.set(Calendar.MINUTE, 0);
									// Produces year-month-day followed by a fixed 00:00 time.
									SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
									fulldata=  dateFormat.format(cal.getTimeInMillis());
									Long datanow = new Date().getTime();
									// Only dates before now are sent: picking today gives today at
									// 00:00, which is already past and so accepted, while tomorrow
									// at 00:00 is in the future and shows the error toast.
									if (datanow > cal.getTimeInMillis()){
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						        			// The argument order is course code, then date string.
						        			new AsyncTaskInvioCorso(ctx,CorsiElencoFragment.this, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, codiceCorso, fulldata);
						        		}
						        		else {
						        			new AsyncTaskInvioCorso(ctx,CorsiElencoFragment.this, null).execute(codiceCorso, fulldata);
						        		}
									}
									else{
										Toast.makeText(getActivity(),getString(R.string.cosri_toast_wrongdate), Toast.LENGTH_LONG).show();
									}
								}
							});
							insertAlert.setNegativeButton(getString(R.string.corsi_alertdialog_insert_Annulla), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.cancel();
								}
							});
							insertAlert.show();
						}
					}
				});
						
			}		
			// The banner is independent of the list: it is added to the root layout even when the
			// list is empty.
			if (conn == false){
				RelativeLayout relativeLayoutMain = (RelativeLayout)getActivity().findViewById(R.id.relativeLayoutRoot);			
				@SuppressWarnings("deprecation")
				final View errConnMess = inflater.inflate(R.layout.notificatrion_header,null);
				TextView result = (TextView) errConnMess.findViewById(R.id.textViewNotificationHeader);				
				result.setText(getString(R.string.conneccionError));
				result.setBackgroundColor(getResources().getColor(R.color.notification_error));
				relativeLayoutMain.addView(errConnMess);
				
				Animation showMessage = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_bottom);
				showMessage.setStartOffset(0);
				errConnMess.startAnimation(showMessage);
				
				// The banner is hidden after 3000 ms only when courses were shown; with an empty
				// list it stays as the screen's only content.
				if (data.size()!=0){
					Handler handler = new Handler();
					handler.postDelayed(new Runnable(){
						public void run(){
							// The delayed run can fire after the fragment has left its activity;
							// the catch keeps such a failure from reaching the message loop.
							try{
								Animation hideMessage = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_top_hide);
								hideMessage.setStartOffset(0);
								errConnMess.startAnimation(hideMessage);
								errConnMess.setVisibility(View.INVISIBLE);	
							}catch (Exception e) { e.printStackTrace(); }
						}
					},3000);
				}
			}		
		}catch (Exception e1){ e1.printStackTrace(); }		
	}

	/**
	 * Clears the stored preferences, shows the message, and opens LoginActivity on top of the
	 * current screen without finishing it.
	 */
	public void logout(String message){
		Utils.resetAllSharedPref(getActivity(), true);
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		startActivity(new Intent(getActivity(),LoginActivity.class));
	}
	
	// conferma inserimento
	public void insertSuccess() {
		// The OK button only dismisses the dialog, and MoveNext runs at once without waiting for
		// it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.corsi_invio_success))
		.setPositiveButton(getString(R.string.corsi_alertdialog_insert_Ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {   }
		});
		builder.show(); 
		((CorsiActivity)getActivity()).MoveNext();
	}

	// conferma inserimento errato
	public void insertFailed(String messageres) {
		// An empty message falls back to the no-connection text; a null message would throw here.
		if (messageres.equals("")) {
			messageres = getString(R.string.corsi_no_connection_send);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(messageres)
		.setPositiveButton(getString(R.string.corsi_alertdialog_insert_Ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {   }
		});
		builder.show(); 
	}
}
