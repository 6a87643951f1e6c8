/*
 * Lets the user pick a trainer and book one of that trainer's time slots. onCreate starts
 * AsyncTaskElencoSetup with this activity, and the public methods listSuccess, listFail, logout
 * and insertResult are how results reach the screen. listSuccess fills a spinner with the
 * trainers, and each selection flattens that trainer's dates and times into rows of a
 * sticky-header list. Tapping a row with a non-empty code asks for confirmation and sends the code
 * through AsyncTaskInvioPrenLifeSetup; insertResult shows the outcome and reloads the list.
 * Warning and error banners go into frameLayoutMessage only when no notification header is already
 * found.
 */
package com.zalveria.mytonic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveria.mytonic.adapter.LifeSetupListViewAdapter;
import com.zalveria.mytonic.classes.LifeSetup.LsData;
import com.zalveria.mytonic.classes.LifeSetup.LsFullDates;
import com.zalveria.mytonic.classes.LifeSetup.LsIstruttore;
import com.zalveria.mytonic.classes.LifeSetup.LsOrario;
import com.zalveria.mytonic.classes.LifeSetup.LsSezioni;
import com.zalveria.mytonic.tasks.AsyncTaskElencoSetup;
import com.zalveria.mytonic.tasks.AsyncTaskInvioPrenLifeSetup;
import com.zalveria.mytonic.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import uk.me.lewisdeane.ldialogs.CustomDialog;

public class PrenotazioneLifeSetup extends ActionBarActivity {

	Context mContext;
	LayoutInflater inflater;
	StickyListHeadersListView stickyList;

	/**
	 * Code of the last tapped row, held in a field because the dialog's positive button reads it
	 * later, when the booking task is started.
	 */
	String lsCode;

	/**
	 * Set only from a non-empty result in listSuccess; the spinner listener and the confirmation
	 * dialog read trainers and labels from it.
	 */
	LsSezioni mlsSezioni;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pren_life_setup);

		mContext = this;

		stickyList = (StickyListHeadersListView) findViewById(R.id.listLifeSetup);


		// prendo l'elenco dei setup

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool
			// executor lets this load run alongside other tasks; older versions use execute().
			new AsyncTaskElencoSetup(mContext, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
		} else {
			new AsyncTaskElencoSetup(mContext, this).execute();
		}

		//button per gli storici

		Button buttonStoricoSetup = (Button) findViewById(R.id.buttonStoricoSetup);
		buttonStoricoSetup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(PrenotazioneLifeSetup.this,StoricoSetupActivity.class));
			}
		});

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
			View v = findViewById(android.R.id.content);
			if (v instanceof FrameLayout) {
				FrameLayout content = (FrameLayout) v;
				content.setForeground(getResources().getDrawable(
						R.drawable.actionbar_shadow));
			}
		}
	};

	/**
	 * Clears stored preferences through Utils, shows the message and opens LoginActivity; finish
	 * is not called, so this activity stays on the back stack.
	 */
	public void logout(String messaggio){

		Utils.resetAllSharedPref(this, true);

		// messaggio
		Toast.makeText(this, messaggio, Toast.LENGTH_LONG).show();

		// startActivity
		startActivity(new Intent(this, LoginActivity.class));

	}

	//update ui
	public void listSuccess(final LsSezioni lsSezioni){

		// A null result leaves the screen unchanged.
		if(lsSezioni != null){

			try {


				// An empty trainer list goes to the else branch, which shows a warning banner
				// instead of the spinner.
				if(lsSezioni.getValue().size() != 0){

					mlsSezioni = lsSezioni;

					TextView textViewSelectTrainer = (TextView) findViewById(R.id.textViewSelectTrainer);
					// The first section label is inserted into the selectTrainer prompt and reused
					// in the confirmation dialog.
					textViewSelectTrainer.setText(String.format(getResources().getString(R.string.selectTrainer), mlsSezioni.getLabel()[0]));

					ArrayList<String> istruttori = new ArrayList<String>(); //creo un'array per gli istruttori

					// Spinner entries keep the order of getValue(), so a spinner position indexes
					// the same trainer in mlsSezioni.
					for(LsIstruttore lsIstruttore : mlsSezioni.getValue() ){
						
						istruttori.add(lsIstruttore.getLabel());						
					}
					
					final Spinner spinner = (Spinner) findViewById(R.id.spinner);

					ArrayAdapter<String> adapter = new ArrayAdapter<String>
							(this, R.layout.spinner_layout, istruttori);
					
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					spinner.setAdapter(adapter);

					spinner.setVisibility(View.VISIBLE);
					
					//listener per lo spinner
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						// Each selection first empties frameLayoutMessage, dropping any banner
						// from an earlier selection, then rebuilds the list for the trainer at
						// this position.
						@Override
						public void onItemSelected(AdapterView<?> parent, View v,
								final int position, long arg3) {
							
							((FrameLayout) findViewById(R.id.frameLayoutMessage)).removeAllViews();
							//gestione degli item della listView

							if(lsSezioni.getValue().get(position).getValue().size() != 0){
								
								// Example: a trainer with two dates holding three and one times
								// gives four rows, each carrying its date label, time label, value
								// and length.
								List<LsFullDates> lsFullDateses = new ArrayList<LsFullDates>();


								for(LsData data : mlsSezioni.getValue().get(position).getValue()){		

									for(LsOrario ora : data.getValue()){

										lsFullDateses.add(new LsFullDates(data.getLabel(), ora.getLabel(), ora.getValue(), ora.getLength()));

									}

								}

								// A new adapter is built on every selection, replacing the
								// previous trainer's rows.
								LifeSetupListViewAdapter lifeSetupListViewAdapter = new LifeSetupListViewAdapter(mContext, R.layout.list_life_setup, lsFullDateses);
								lifeSetupListViewAdapter.generateLabels(lsSezioni.getLabel());

								stickyList.setFastScrollEnabled(false);
								stickyList.setAdapter(lifeSetupListViewAdapter);
								stickyList.setFastScrollEnabled(true);

								// The click listener is also replaced on every selection; it reads
								// the booking code from the tapped row's label tag.
								stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {

										// The label's tag holds the row's booking code; rows whose
										// tag is an empty string open no dialog.
										lsCode = view.findViewById(R.id.textViewListLabel).getTag().toString();

										//dialog di prenotazione

										if(view.findViewById(R.id.textViewListLabel) != null && !lsCode.equals("")){

											AlertDialog.Builder alertDialogPrenSetup = new AlertDialog.Builder(mContext);

											alertDialogPrenSetup.setTitle(getString(R.string.dialog_book_lifesetup_title));
											// The message joins the intro text, the formatted
											// section label with the selected trainer name, and
											// the tag of the row's value view.
											alertDialogPrenSetup.setMessage(getString(R.string.dialog_book_lifesetup_text)+String.format(getString(R.string.dialog_book_lifesetup_text_summary_istr), mlsSezioni.getLabel()[0], spinner.getSelectedItem())+view.findViewById(R.id.textViewListValue).getTag().toString());

											alertDialogPrenSetup.setCancelable(true);

											alertDialogPrenSetup.setNegativeButton(getString(R.string.main_alertdialog_annulla), new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {

													dialog.cancel();

												}
											});

											alertDialogPrenSetup.setPositiveButton(getString(R.string.button_prenota), new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {

													//invio la prenotazione del setup selezionato
													if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

														// lsCode is the task's single parameter, and the
														// executor choice is the same as in onCreate.
														new AsyncTaskInvioPrenLifeSetup(mContext, PrenotazioneLifeSetup.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lsCode);	
													} else {
														new AsyncTaskInvioPrenLifeSetup(mContext, PrenotazioneLifeSetup.this).execute(lsCode);
													}

												}
											});

											alertDialogPrenSetup.show();

										}


									}
								});

								

							} else if(findViewById(R.id.textViewNotificationHeader) == null){

								//appare se non ci sono setup per la settimana di quell'istruttore
								stickyList.setAdapter(new LifeSetupListViewAdapter(mContext, R.layout.list_life_setup, new ArrayList<LsFullDates>()));

								// Reached when the selected trainer has no dates: the list is
								// emptied and a warning banner is added, but only when no
								// notification header is found, so banners do not pile up.
								FrameLayout frameLayoutMain = (FrameLayout) findViewById(R.id.frameLayoutMessage);
								View errConnMess = getLayoutInflater().inflate(R.layout.notificatrion_header, null);
								TextView textView = (TextView) errConnMess.findViewById(R.id.textViewNotificationHeader);
								textView.setText(getString(R.string.elenco_tonic_setup_vuoto));
								textView.setBackgroundColor(getResources().getColor(R.color.notification_warning));
								frameLayoutMain.addView(errConnMess);
								
								
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});


				} else {

					//appare se non ci sono gli istruttori
					if(findViewById(R.id.textViewNotificationHeader) == null){
						// Warning banner for an empty trainer list, added once under the same
						// header check.
						final FrameLayout frameLayoutMain = (FrameLayout) findViewById(R.id.frameLayoutMessage);

						View errConnMess = getLayoutInflater().inflate(R.layout.notificatrion_header, null);
						TextView textView = (TextView) errConnMess.findViewById(R.id.textViewNotificationHeader);
						textView.setText(getString(R.string.elenco_istruttori_vuoto));
						textView.setBackgroundColor(getResources().getColor(R.color.notification_warning));

						frameLayoutMain.addView(errConnMess);

					}


				}
			} catch (Exception e) {
				// Any exception while building the screen is printed and swallowed; views already
				// set up keep their state.
				e.printStackTrace();
			}

		}


	}

	/**
	 * Shows the message in an error-colored banner, added only when no notification header is
	 * present.
	 */
	public void listFail(String messaggio){

		if(findViewById(R.id.textViewNotificationHeader) == null){
			FrameLayout frameLayoutMain = (FrameLayout) findViewById(R.id.frameLayoutMessage);
			View errConnMess = getLayoutInflater().inflate(R.layout.notificatrion_header, null);
			TextView textView = (TextView) errConnMess.findViewById(R.id.textViewNotificationHeader);
			textView.setText(messaggio);
			textView.setBackgroundColor(getResources().getColor(R.color.notification_error));

			frameLayoutMain.addView(errConnMess);
		}

	}

	/**
	 * A valido of 1 colors the dialog as success, and any other value keeps red. Honeycomb and
	 * later use CustomDialog, older versions a plain AlertDialog, and both paths then reload the
	 * setup list.
	 */
	public void insertResult(Integer valido, String messaggioRes){

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

			int colorWarning = Color.RED;
			if(valido == 1){
				colorWarning = Color.parseColor("#25a532");
			}
			// The title passed here is empty; the message is shown instead through the custom
			// title view set below.
			CustomDialog.Builder builderRes = new CustomDialog.Builder(mContext, "", getString(R.string.prenotati_dialog_chiudi));
			//Customize title size, color
			builderRes.titleTextSize(20); 
			builderRes.titleColor(colorWarning);

			builderRes.buttonTextSize(15);

			CustomDialog customDialogRes = builderRes.build();

			View view = getLayoutInflater().inflate(R.layout.customdialogtitle, null);
			TextView textView = (TextView) view
					.findViewById(R.id.custom_title_dialog);
			textView.setTextColor(colorWarning);
			textView.setText(messaggioRes);

			customDialogRes.setCustomTitle(view);

			// Neither button runs any code of its own.
			customDialogRes.setClickListener(new CustomDialog.ClickListener() {

				@Override
				public void onConfirmClick() {

				}

				@Override
				public void onCancelClick() {}

			});

			customDialogRes.show();



		} else {

			AlertDialog.Builder insertAlertRes = new AlertDialog.Builder(mContext);

			insertAlertRes.setMessage(messaggioRes);
			insertAlertRes.setCancelable(true);


			insertAlertRes.setNegativeButton(getString(R.string.prenotati_dialog_chiudi), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {


					dialog.dismiss();

				}

			});

			insertAlertRes.show();

		}

		// prendo l'elenco dei setup una volta inserito il setup

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			// The list is fetched again after every insert, whether it succeeded or not, with the
			// same executor choice as in onCreate.
			new AsyncTaskElencoSetup(mContext, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
		} else {
			new AsyncTaskElencoSetup(mContext, this).execute();
		}

	}

}
