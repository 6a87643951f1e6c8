/*
 * Lets a user set a new password: the activity takes the username, current password, a code and a
 * remember-me flag from its launching intent, checks the two typed passwords and hands them to
 * AsyncTaskRepass. The public methods loginSuccess, loginFailed and noConnection report the
 * outcome; loginSuccess stores the returned user and token in the "login" preferences and opens
 * PreMainActivity. Errors appear as banners that slide in and hide themselves after three seconds.
 * The send listener is attached in onResume and reads the fields filled in onCreate.
 */
package com.zalveria.mytonic;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalveria.mytonic.tasks.AsyncTaskRepass;
import com.zalveria.mytonic.utils.Utils;

public class RepassActivity extends ActionBarActivity {
    EditText editTextPassword;
    EditText editTextRePassword;
    Button buttonInvia;
    /**
     * Copied from the launching intent's extras in onCreate and passed unchanged to
     * AsyncTaskRepass; extraRememberMe is written to the preferences by loginSuccess.
     */
    String extraUsername;
    String extraPass;
    Boolean extraRememberMe;
    String extraNotCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repass);

        setupActionBar();

        Intent inIntent = getIntent();
        Bundle extras = inIntent.getExtras();
        if(extras != null){
            extraUsername  = extras.getString("user");
            extraPass  = extras.getString("pass");
            extraNotCode = extras.getString("codice");
            extraRememberMe  = extras.getBoolean("remembme");
        }
        editTextPassword = (EditText)findViewById(R.id.EditTextPassword);
        editTextRePassword = (EditText)findViewById(R.id.EditTextRePassword);
        buttonInvia = (Button)findViewById(R.id.buttonInvia);

        editTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        	// when focus is lost check that the text field has valid values
        	if (!hasFocus) {
        		// Leaving the first field with fewer than 8 characters shows the length hint at
        		// once, e.g. 7 characters shows it while 8 does not; it does not block sending,
        		// which checks the length again.
        		if(editTextPassword.getText().length() < 8)
        			showNotifError(getString(R.string.repass_text_footer));
        		}
        	}
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // On Android 4.3 draw the action bar shadow over the content
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            View view = findViewById(android.R.id.content);
            if (view instanceof FrameLayout) {
                ((FrameLayout) view).setForeground(getResources().getDrawable(R.drawable.actionbar_shadow));
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        buttonInvia.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	
            	// The checks run in order and only the first failing one is reported: either field
            	// empty, then a first password under 8 characters, then a mismatch; e.g.
            	// "abcdefgh" typed twice passes all three and starts the task.
            	if(editTextPassword.getText().toString().equals("") ||
            			editTextRePassword.getText().toString().equals(""))
            		showNotifError(getString(R.string.login_text_user_pass_empty));
            	else if(editTextPassword.getText().toString().length() < 8)
            		showNotifError(getString(R.string.repass_text_footer));
            	else if(editTextPassword.getText().toString().equals(editTextRePassword.getText().toString()))
            		if(android.os.Build.VERSION.SDK_INT  >= android.os.Build.VERSION_CODES.HONEYCOMB)
            			new AsyncTaskRepass(RepassActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,extraUsername,extraPass,"A",extraNotCode,editTextPassword.getText().toString());
            		else
            			new AsyncTaskRepass(RepassActivity.this).execute(extraUsername,extraPass,"A",extraNotCode,editTextPassword.getText().toString());
            	else
            		showNotifError(getString(R.string.repass_text_pass_non_uguali));
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupActionBar() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    public void loginSuccess(String user, String token, Integer oldPwd){
	    // When oldPwd is 1 nothing happens; any other value stores the credentials and moves on to
	    // the main flow.
	    if (oldPwd != 1) {// Password success
	    	//Save the token
	    	SharedPreferences sharedPreferencesLogin = getSharedPreferences("login",MODE_PRIVATE);
	    	SharedPreferences.Editor editor = sharedPreferencesLogin.edit();
	    	editor.putString("user", user);
	    	editor.putString("token", token);
	    	editor.putBoolean("rememberme", extraRememberMe);
	    	editor.apply();
	    	
	    	//Reset all sharedPreferences
	    	Utils.resetAllSharedPref(this, false);
	    	
	    	//Load the main activity
	    	Intent intent = new Intent(this,PreMainActivity.class);
	        startActivity(intent);
	    }
	}

	public void loginFailed(String message){
		showNotifError(message);
	}

	public void noConnection(){
		showNotifError(getString(R.string.conneccionError));
	}
	
	public void showNotifError(String string) {
		// Notification error
		FrameLayout frameLayoutMain = (FrameLayout) findViewById(R.id.frameLayoutNotifications);
		// Each call inflates and adds a new banner to the notifications frame; once hidden it
		// stays there as an invisible child.
		final View errConnMess = getLayoutInflater().inflate(R.layout.notificatrion_header, null);
		TextView textView = (TextView) errConnMess.findViewById(R.id.textViewNotificationHeader);
		textView.setText(string);
		textView.setBackgroundColor(getResources().getColor(R.color.notification_error));
		frameLayoutMain.addView(errConnMess);
		Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_top_bottom);
		animation.setStartOffset(0);
		errConnMess.startAnimation(animation);

		// The hide step runs 3000 ms later on the looper of the thread that created this Handler.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_bottom_top_hide);
				animation.setStartOffset(0);
				errConnMess.startAnimation(animation);
				errConnMess.setVisibility(View.INVISIBLE);
			}
		}, 3000);
	}
	
	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        switch (keyCode) { 

	        case KeyEvent.KEYCODE_BACK:

	        	// Back sends the whole task to the background instead of returning to the previous
	        	// screen, and the key goes no further.
	        	moveTaskToBack(true);
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }
}
