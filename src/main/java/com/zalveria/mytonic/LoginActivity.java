/*
 * Runs the login screen and the password-recovery dialog, and handles the results passed back to
 * it. onCreate may start AsyncTaskForgottenPass with a "token" query parameter from the launch
 * URI. onResume either jumps to PreMainActivity when the saved "rememberme" flag is set, or
 * attaches the button listeners. The login button checks its input and starts AsyncTaskLogin. The
 * recovery button builds a dialog that checks an email or username and starts
 * AsyncTaskForgottenPass. Public methods loginSuccess, loginFailed, noConnection,
 * reqNewPassSuccess and reqNewPassFailed update the screen with a result; the last two share the
 * dialog fields set when the dialog opens.
 */
package com.zalveria.mytonic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveria.mytonic.tasks.AsyncTaskForgottenPass;
import com.zalveria.mytonic.tasks.AsyncTaskLogin;
import com.zalveria.mytonic.utils.Utils;

public class LoginActivity extends ActionBarActivity {

	EditText editTextUsername,editTextPassword;
	Button buttonLogin;
	Button buttonForgottenPass;
	/**
	 * Builder and dialog are rebuilt each time the recovery button is tapped; dialogReqNewPass
	 * keeps the latest one so reqNewPassSuccess can dismiss it.
	 */
	AlertDialog.Builder alertDialogReqNewPass;
	AlertDialog dialogReqNewPass;
	Context ctx;
	String notificationCode;
	/**
	 * Content of the recovery dialog, replaced on every opening; it stays null until the dialog
	 * has been opened at least once.
	 */
	RelativeLayout relativeLayoutReqNewPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.activity_login);

		setupActionBar();

		Uri data = getIntent().getData();
		// A launch URI is only present when the activity was started with data; its "token"
		// parameter goes to AsyncTaskForgottenPass with a null layout, unlike the dialog path,
		// which passes the dialog content.
		if(data != null){
			try{
				String token = data.getQueryParameter("token");

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){			
					new AsyncTaskForgottenPass(this,null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, token);
				}
				else{
					new AsyncTaskForgottenPass(this,null).execute(token);
				}
			}
			catch(Exception ex){
				// A failure here is printed only, so onCreate still goes on to bind the views.
				ex.printStackTrace();
			}
		}

		editTextUsername = (EditText) findViewById(R.id.EditTextUsername);
		editTextPassword = (EditText) findViewById(R.id.EditTextPassword);	
		// Set the default TypeFace back to the password EditText
		editTextPassword.setTypeface(Typeface.DEFAULT);
		editTextPassword.setTransformationMethod(new PasswordTransformationMethod());
		buttonLogin = (Button) findViewById(R.id.buttonLogin);
		buttonForgottenPass = (Button) findViewById(R.id.buttonRequestPass);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2){
			//////// Add shadow under the ActionBar
			View v = this.findViewById(android.R.id.content);
			if(v instanceof FrameLayout){
				FrameLayout frameLayout = (FrameLayout)v;
				frameLayout.setForeground(getResources().getDrawable(R.drawable.actionbar_shadow));
			}
			//////// End shadow
		}
	}	

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {	
		super.onResume();

		// Reads the same "login" preferences file that loginSuccess writes.
		SharedPreferences sharedPreferencesLogin =  this.getSharedPreferences("login", this.MODE_PRIVATE);
		Boolean remme = sharedPreferencesLogin.getBoolean("rememberme", false); 
		// With "rememberme" set, every resume starts PreMainActivity and no listeners are
		// attached, so the buttons stay inert.
		if(remme){
			Intent intent_main = new Intent(this, PreMainActivity.class);
			startActivity(intent_main);		
		}
		else{	

			// Listeners are attached in onResume, not onCreate, so they are replaced on each
			// resume and absent before the first one.
			buttonLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Empty fields are checked before length: an empty username gives
					// login_text_user_pass_empty, while "bob" with password "abc" passes the first
					// check and fails the 8-character minimum with repass_text_footer.
					if(!editTextUsername.getText().toString().equals("") && !editTextPassword.getText().toString().equals(""))
					{
						if(editTextPassword.getText().toString().length() >= 8){
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
								// AsyncTaskLogin receives four string parameters in this order:
								// username, password, "A" and an empty string.
								new AsyncTaskLogin(LoginActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, editTextUsername.getText().toString(),editTextPassword.getText().toString(),"A","");		
							}
							else{
								new AsyncTaskLogin(LoginActivity.this).execute(editTextUsername.getText().toString(),editTextPassword.getText().toString(),"A","");		
							}
						}
						else{
							showNotifError(getString(R.string.repass_text_footer));
						}
					}else
					{
						showNotifError(getString(R.string.login_text_user_pass_empty));
					}
				}
			});

			buttonForgottenPass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A fresh layout is inflated on every opening, so text typed in an earlier
					// dialog is not kept.
					relativeLayoutReqNewPass = (RelativeLayout) getLayoutInflater().inflate(R.layout.requestnewpass_alertdialog, null);					
					final EditText editTextReqPass = (EditText) relativeLayoutReqNewPass.findViewById(R.id.editTextReqPass);

					editTextReqPass.addTextChangedListener(new TextWatcher() {

						@Override
						public void afterTextChanged(Editable s) {
						}
						@Override
						public void beforeTextChanged(CharSequence s, int start,int count, int after) {
						}
						@Override
						public void onTextChanged(CharSequence s, int start,int before, int count) {

							// Any edit hides the server error text from an earlier attempt.
							relativeLayoutReqNewPass.findViewById(R.id.textViewErrResult).setVisibility(View.GONE);
						}
					});

					alertDialogReqNewPass = new AlertDialog.Builder(ctx);
					alertDialogReqNewPass.setTitle(LoginActivity.this.getString(R.string.password_forgotten));
					alertDialogReqNewPass.setView(relativeLayoutReqNewPass);
					alertDialogReqNewPass.setCancelable(true);								

					dialogReqNewPass = alertDialogReqNewPass.create();					

					dialogReqNewPass.setButton(AlertDialog.BUTTON_NEGATIVE, LoginActivity.this.getString(R.string.main_alertdialog_annulla), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {							
							dialog.cancel();
						}});

					// The listener set through setButton hides the error text, but the dialog's
					// default handling would also close it; the View listener set after show()
					// replaces that behaviour.
					dialogReqNewPass.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_send), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {	
							relativeLayoutReqNewPass.findViewById(R.id.textViewErrResult).setVisibility(View.GONE);
						}
					});

					// getButton returns the button only once the dialog has been shown, which is
					// why the validating listener is attached after this call.
					dialogReqNewPass.show();

					final RadioButton radioButtonEmail = (RadioButton)relativeLayoutReqNewPass.findViewById(R.id.radioButtonEmail);					
					dialogReqNewPass.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Boolean valid = true;
							// In email mode the input must match Patterns.EMAIL_ADDRESS; in
							// username mode it only has to be non-blank. "bob" fails the first and
							// passes the second, "   " fails both, and both cases use the
							// emailInvalid message.
							if(radioButtonEmail.isChecked()) {								
								if (!Patterns.EMAIL_ADDRESS.matcher(editTextReqPass.getText()).matches() || editTextReqPass.getText().toString().trim().equals("")) {
									editTextReqPass.setError(LoginActivity.this.getString(R.string.emailInvalid));
									valid = false;
								}
							}
							else{
								if(editTextReqPass.getText().toString().trim().equals("")){									
									editTextReqPass.setError(LoginActivity.this.getString(R.string.emailInvalid));
									valid = false;
								}
							}
							if(valid){
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){			
									// The dialog stays open while the request runs; only
									// reqNewPassSuccess dismisses it.
									new AsyncTaskForgottenPass(LoginActivity.this,relativeLayoutReqNewPass).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, editTextReqPass.getText().toString());		
								}
								else{
									new AsyncTaskForgottenPass(LoginActivity.this,relativeLayoutReqNewPass).execute(editTextReqPass.getText().toString());
								}								
							}
						}
					});

					RadioGroup radioGroup=(RadioGroup)relativeLayoutReqNewPass.findViewById(R.id.radioInput);
					// Switching mode changes only the hint and hides the error text; what was
					// typed is kept.
					radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){                                            
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							switch(checkedId){
							case R.id.radioButtonEmail:
								editTextReqPass.setHint(LoginActivity.this.getString(R.string.infoTonicEmailLabel));
								break;
							case R.id.radioButtonUsername:
								editTextReqPass.setHint(LoginActivity.this.getString(R.string.username));
								break;
							}
							relativeLayoutReqNewPass.findViewById(R.id.textViewErrResult).setVisibility(View.GONE);
						}
					});	
				}
			});
		}
	}	

	/**
	 * Requires relativeLayoutReqNewPass, which is set only when the recovery dialog is opened. The
	 * error is shown inside the open dialog both as the error marker and as the text.
	 */
	public void reqNewPassFailed(String errorMsg){		
		final TextView textViewErr = (TextView) relativeLayoutReqNewPass.findViewById(R.id.textViewErrResult);	
		textViewErr.setVisibility(View.VISIBLE);
		textViewErr.setError(errorMsg);
		textViewErr.setText(errorMsg);		
	}

	public void reqNewPassSuccess(String message){
		// The dialog can be null when recovery came from the launch-URI path without the dialog
		// ever being opened.
		if(dialogReqNewPass != null){
			dialogReqNewPass.dismiss();
		}

		FrameLayout frameLayoutMain = (FrameLayout) findViewById(R.id.frameLayoutNotifications);

		final View connMess = getLayoutInflater().inflate(R.layout.notificatrion_header, null);

		TextView textView = (TextView) connMess.findViewById(R.id.textViewNotificationHeader);
		textView.setText(message);
		textView.setBackgroundColor(getResources().getColor(R.color.notification_message));

		frameLayoutMain.addView(connMess);

		Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_top_bottom);
		anim.setStartOffset(0);
		connMess.startAnimation(anim);

		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {				
				Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_bottom_top_hide);		
				anim.setStartOffset(0);

				connMess.startAnimation(anim);
				connMess.setVisibility(View.INVISIBLE);				
			}
		}, 7000);				
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {					
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return super.onOptionsItemSelected(item);
	}

	/**
	 * cambioPass is unboxed for the comparison below, so it must not be null. Any value other than
	 * 1 counts as a normal login: 0 saves the session and opens PreMainActivity, while 1 opens
	 * RepassActivity and saves nothing.
	 */
	public void loginSuccess(String username, String token, Integer cambioPass, String regId)
	{	
		CheckBox checkBoxRemMe = (CheckBox)findViewById(R.id.checkBoxRememberMe);
		SharedPreferences sharedPreferencesLogin =  this.getSharedPreferences("login", this.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferencesLogin.edit();	
		Boolean rememberme = false;
		if(checkBoxRemMe.isChecked()){
			rememberme = true;
		}
		if(cambioPass != 1){	
			editor.putString("user", username);
			editor.putString("token", token);
			editor.putBoolean("rememberme", rememberme);

			// apply writes to disk in the background but updates the in-memory preferences at
			// once, so a later read in this process sees the new values; resetAllSharedPref then
			// runs with false.
			editor.apply();
			Utils.resetAllSharedPref(this, false);			
			Intent intent_main = new Intent(LoginActivity.this, PreMainActivity.class);
			intent_main.putExtra("shownotif", true);
			startActivity(intent_main);
		}
		else{	
			Intent intent_repass = new Intent(LoginActivity.this, RepassActivity.class);
			intent_repass.putExtra("user", username);
			// The password comes from the field as typed, and regId is passed under "codice".
			intent_repass.putExtra("pass", editTextPassword.getText().toString());
			intent_repass.putExtra("codice", regId);
			// The remember-me choice travels under the key "remembme", not "rememberme", so the
			// receiving activity must read that exact key.
			intent_repass.putExtra("remembme", rememberme);
			startActivity(intent_repass);
		}
	}

	public void loginFailed(String errorMess)
	{	
		showNotifError(errorMess);
	}

	public void noConnection() {	
		showNotifError(getString(R.string.conneccionError));
	}

	/**
	 * Each call inflates a new banner into frameLayoutNotifications, slides it in and hides it
	 * after 3000 ms; hidden banners stay in the frame as INVISIBLE views.
	 */
	public void showNotifError(String message){
		FrameLayout frameLayoutMain = (FrameLayout) findViewById(R.id.frameLayoutNotifications);
		final View errConnMess = getLayoutInflater().inflate(R.layout.notificatrion_header, null);

		TextView textView = (TextView) errConnMess.findViewById(R.id.textViewNotificationHeader);
		textView.setText(message);
		textView.setBackgroundColor(getResources().getColor(R.color.notification_error));

		frameLayoutMain.addView(errConnMess);

		// getBaseContext is used for loading the animation, while the view itself is inflated
		// through the activity's inflater.
		Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_top_bottom);
		anim.setStartOffset(0);

		errConnMess.startAnimation(anim);
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_bottom_top_hide);
				anim.setStartOffset(0);

				errConnMess.startAnimation(anim);
				errConnMess.setVisibility(View.INVISIBLE);
			}
		}, 3000);
	}

	/**
	 * Moves the task to the back when the
	 * {@link android.view.KeyEvent#KEYCODE_BACK} key is pressed,
	 * then lets the default handling run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode)	{
		case KeyEvent.KEYCODE_BACK:
			moveTaskToBack(true);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
