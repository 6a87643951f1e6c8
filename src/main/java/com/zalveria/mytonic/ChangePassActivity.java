/*
 * Changes the user's password. Each tap on the send button checks the three fields in order: all
 * must be non-empty, the new password must be at least 8 characters, and it must equal the
 * repeated one. Only then does AsyncTaskChangePass start with the old and new passwords.
 * changePassSuccess, changePassFailed and noConnection are public handlers for the outcome. Each
 * error message goes through showNotifError, which slides a banner into the notifications frame
 * and hides it after 3 seconds.
 */
package com.zalveria.mytonic;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveria.mytonic.tasks.AsyncTaskChangePass;

public class ChangePassActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepass);
	

		
		// Stored for the Toast in changePassSuccess.
		context = this;

		setupActionBar();

		
		

		
		// These views must be found here, since onResume, which runs after onCreate, attaches the
		// button listener to buttonInvia.
		editTextOldPassword = (EditText)findViewById(R.id.editTextOldPassword);
		editTextNewPassword = (EditText)findViewById(R.id.editTextNewPassword);
		editTextReNewPassword = (EditText)findViewById(R.id.editTextReNewPassword);
		buttonInvia = (Button)findViewById(R.id.buttonInvia);
		
		editTextNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        // Checked only when focus leaves the field. A short password only shows a warning
		        // here; the send button repeats the check and blocks the request.
		        if(!hasFocus && editTextNewPassword.getText().length()<8) {
		        	showNotifError(getString(R.string.repass_text_footer));
		        }
		    }
		});
		
		
		
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// on API 18 the action bar shadow is drawn as foreground of the content view
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
			final View contentView = findViewById(android.R.id.content);
			if (contentView instanceof FrameLayout) {
				FrameLayout view  = (FrameLayout) contentView;
				view.setForeground(getResources().getDrawable(R.drawable.actionbar_shadow));
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, and each time the new listener replaces the previous one.
		buttonInvia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in a fixed order and only the first failure is shown. For example,
				// old "x", new "abc", repeat "abd" gives the length message, not the mismatch.
				// Fields are not trimmed, so a field of spaces counts as filled.
				if(editTextNewPassword.getText().toString().equals("") || editTextReNewPassword.getText().toString().equals("") || editTextOldPassword.getText().toString().equals("") ) {
					showNotifError(getString(R.string.empty_field));
				}
				else {
					if(editTextNewPassword.getText().toString().length()>=8) {
						if(editTextNewPassword.getText().toString().equals(editTextReNewPassword.getText().toString())) {
						
					    	// Thread pool from Honeycomb on so this request does not wait behind
					    	// other tasks; older versions only have execute().
					    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					    		new AsyncTaskChangePass(ChangePassActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, editTextOldPassword.getText().toString(),editTextNewPassword.getText().toString());
					    	}
					    	else {
					    		new AsyncTaskChangePass(ChangePassActivity.this).execute(editTextOldPassword.getText().toString(),editTextNewPassword.getText().toString());
					    	}
						}
						else {
							showNotifError(getString(R.string.repass_text_pass_non_uguali));
						}
					}	
					else {
						showNotifError(getString(R.string.repass_text_footer));
					}
				}
			}
		});
	}
	/**
	 * Has no body, so the action bar keeps its default settings.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	// No cases, so every menu item goes to the superclass.
    	switch (item.getItemId()) {
    	       
    	}
    	return super.onOptionsItemSelected(item);
    }
    
	
    public void changePassSuccess(String token, Integer cambioPass) {
    
    	// cambioPass is unboxed for this comparison, so it must not be null. When it equals 1,
    	// nothing happens: no token is stored, no Toast appears and the screen stays open.
    	if(cambioPass!=1) {
        		
			SharedPreferences sharedPreferencesLogin = getSharedPreferences("login", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferencesLogin.edit();
			editor.putString("token", token);
			// apply() writes the token to disk in the background, so finish() below does not wait
			// for it.
			editor.apply();
			
			Toast.makeText(context, getString(R.string.change_pass_ok),Toast.LENGTH_LONG).show();
			
			finish();
				
        } 
    	
    }
    
    
    public void changePassFailed(String message) {
    	showNotifError(message);
    }
    
    public void noConnection() {
    	showNotifError(getString(R.string.conneccionError));
    }
    
	Button buttonInvia;
	
	EditText editTextOldPassword;
	EditText editTextNewPassword;
	EditText editTextReNewPassword;
	
	Context context;
	
	String extraUsername;
	String extraPass;
	Boolean extraRememberMe;
	String extraNotCode;
    
	/**
	 * Each call inflates and adds a new banner to frameLayoutNotifications. After 3000 ms the hide
	 * animation plays and the banner is made invisible, but it stays a child of the frame, so
	 * banners build up across calls.
	 */
	public void showNotifError(String message) {
		
		final FrameLayout frameLayoutMain = (FrameLayout) findViewById(R.id.frameLayoutNotifications);
		final View errConnMess = getLayoutInflater().inflate(R.layout.notificatrion_header, null);
		TextView textView = (TextView)errConnMess.findViewById(R.id.textViewNotificationHeader);
		textView.setText(message);
		textView.setBackgroundColor(getResources().getColor(R.color.notification_error));
		frameLayoutMain.addView(errConnMess);
		Animation anim;
		anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_top_bottom);
		anim.setStartOffset(0);
		errConnMess.startAnimation(anim);

		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() { 
				Animation anim;
				anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_bottom_top_hide);
				anim.setStartOffset(0);
				errConnMess.startAnimation(anim); 
				errConnMess.setVisibility(View.INVISIBLE);
			}
		}, 3000);

		
		
	}
}
