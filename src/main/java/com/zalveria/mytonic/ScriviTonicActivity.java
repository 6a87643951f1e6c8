/*
 * Lets the user type a message and send it through AsyncTaskInvioMessaggio, or confirm a request
 * that goes through the same task with an empty text. The task always gets two strings: the
 * message and a flag, "0" for a typed message and "1" for the confirmed request. The send button
 * has two roles, chosen by its label at click time. The shared fields mContext and customDialog
 * let the anonymous listeners reach the activity and the dialog. invioMessaggioSuccess and logout
 * are public and either ends the flow: the first by closing this screen, the second by opening the
 * login screen.
 */
package com.zalveria.mytonic;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zalveria.mytonic.tasks.AsyncTaskInvioMessaggio;
import com.zalveria.mytonic.utils.Utils;

import uk.me.lewisdeane.ldialogs.BaseDialog;
import uk.me.lewisdeane.ldialogs.CustomDialog;

public class ScriviTonicActivity extends ActionBarActivity {

	Button buttonInvia, buttonRichiediLibroAtt;
	Context mContext;
	CustomDialog customDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scrivi_tonic);
		
		mContext = this;

		CardView cardViewText = (CardView)findViewById(R.id.card_view_text);
		cardViewText.setCardBackgroundColor(Color.parseColor("#ffd0b3"));
		
		final EditText editTextMessaggio = (EditText)findViewById(R.id.editTextScrivi);

		editTextMessaggio.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clears the empty-text error as soon as the user edits the field, so the error
				// does not stay shown over new text.
				editTextMessaggio.setError(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		buttonInvia = (Button)findViewById(R.id.buttonInvia);
		buttonInvia.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// The label decides the action: with the send string the message is sent, and with
				// any other label the click only finishes the activity.
				if(buttonInvia.getText().equals(getString(R.string.button_invia))){
					EditText editTextMessaggio = (EditText)findViewById(R.id.editTextScrivi);
					
					// Trimming means whitespace-only input such as "   " counts as empty and gets
					// the error. Text that passes is sent as typed, surrounding spaces included.
					if(!editTextMessaggio.getText().toString().trim().equals("")){
						// From Honeycomb on, executeOnExecutor runs the task on the parallel
						// thread pool. Older versions use plain execute. Both branches pass the
						// same arguments: the text, then the "0" flag.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							AsyncTaskInvioMessaggio invioMessaggio = new AsyncTaskInvioMessaggio(mContext, ScriviTonicActivity.this);
							invioMessaggio.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, editTextMessaggio.getText().toString(), "0");
						} else {
							AsyncTaskInvioMessaggio invioMessaggio = new AsyncTaskInvioMessaggio(mContext, ScriviTonicActivity.this);
							invioMessaggio.execute(editTextMessaggio.getText().toString(), "0");
						}
					}else{
						editTextMessaggio.setError(getString(R.string.edittext_empty));
					}
					
				} else {
					ScriviTonicActivity.this.finish();
				}
			}
		});
		
		buttonRichiediLibroAtt = (Button)findViewById(R.id.buttonRichiediLibroAtt);
		buttonRichiediLibroAtt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// From Honeycomb on, the library CustomDialog is shown. Older versions get a
				// platform AlertDialog with the same title, message and buttons. Confirming either
				// one starts the task with an empty message and the "1" flag.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					CustomDialog.Builder builder = new CustomDialog.Builder(mContext, getString(R.string.richiedi_libro_attività), getString(R.string.richiedi_libro_attività_si));
					builder.negativeText(R.string.richiedi_libro_attività_no);
					builder.negativeColor(R.color.tonic_lightgrey);
					builder.titleAlignment(BaseDialog.Alignment.CENTER);
					builder.titleTextSize(20);	
					builder.buttonTextSize(15);
					builder.content(getString(R.string.richiedi_libro_attività_sicuro));

					// Kept in a field, so each click builds a new dialog and replaces the one held
					// before.
					customDialog = builder.build();
					customDialog.setClickListener(new CustomDialog.ClickListener() {

						@TargetApi(Build.VERSION_CODES.HONEYCOMB)
						@Override
						public void onConfirmClick() {
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								AsyncTaskInvioMessaggio invioMessaggio = new AsyncTaskInvioMessaggio(mContext, ScriviTonicActivity.this);
								invioMessaggio.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "1");
							} else {
								AsyncTaskInvioMessaggio invioMessaggio = new AsyncTaskInvioMessaggio(mContext, ScriviTonicActivity.this);
								invioMessaggio.execute("", "1");
							}
						}

						@Override
						public void onCancelClick() { }

					});
					customDialog.show();
				} else {
					AlertDialog.Builder insertAlert = new AlertDialog.Builder(mContext);
					insertAlert.setTitle(getString(R.string.richiedi_libro_attività));
					insertAlert.setCancelable(true);
					insertAlert.setMessage(getString(R.string.richiedi_libro_attività_sicuro));
					
					insertAlert.setPositiveButton(getString(R.string.richiedi_libro_attività_si), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								AsyncTaskInvioMessaggio invioMessaggio = new AsyncTaskInvioMessaggio(mContext, ScriviTonicActivity.this);
								invioMessaggio.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "1");
							} else {
								AsyncTaskInvioMessaggio invioMessaggio = new AsyncTaskInvioMessaggio(mContext, ScriviTonicActivity.this);
								invioMessaggio.execute("", "1");
							}
						}
					});
					
					insertAlert.setNegativeButton(getString(R.string.richiedi_libro_attività_no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					
					insertAlert.show();
				}
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Only on API level 18 exactly, the action bar shadow drawable is drawn as the foreground
		// of the content frame. All other versions are left unchanged.
		if(Build.VERSION.SDK_INT==Build.VERSION_CODES.JELLY_BEAN_MR2){
			View view = findViewById(android.R.id.content);
			if (view instanceof FrameLayout) {
				FrameLayout frameLayout = (FrameLayout) view;
				frameLayout.setForeground(getResources().getDrawable(R.drawable.actionbar_shadow));
			}   
		}
	}

	/**
	 * Clears the stored shared preferences through Utils, shows the message and opens
	 * LoginActivity. This activity is not finished, so it stays in the back stack.
	 */
	public void logout(String message){
		Utils.resetAllSharedPref(this, true);
		Toast.makeText(this, message,Toast.LENGTH_LONG).show();
		Intent intent=new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * The dialog cannot be cancelled, so its close button, which finishes the activity, is the
	 * only way to dismiss it.
	 */
	public void invioMessaggioSuccess(){
		AlertDialog.Builder insertAlert = new AlertDialog.Builder(mContext);
		insertAlert.setTitle(getString(R.string.invio_messaggio_success));
		insertAlert.setCancelable(false);

		insertAlert.setPositiveButton(getString(R.string.prenotati_dialog_chiudi), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ScriviTonicActivity.this.finish();
			}
		});
		
		insertAlert.show();
	}
}
