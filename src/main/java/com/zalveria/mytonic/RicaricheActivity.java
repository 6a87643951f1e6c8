/*
 * Shows the list of recharge amounts and the user's credit, and starts a payment when a row is
 * tapped. onCreate fetches the list with AsyncTaskGetRicariche, while AsyncTaskGetCredito fetches
 * the credit on every resume, after the refresh item and after a successful reloadCredito.
 * buildPage fills the list from the data it receives and shows a connection error banner when told
 * there was no connection; logout clears all preferences and returns to LoginActivity. A row tap
 * opens the payment activity or, below KitKat, builds a payment URL with the stored token and
 * opens it in an external browser, trying two browser packages before offering a store page.
 */
package com.zalveria.mytonic;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveria.mytonic.adapter.TagliRicaricheViewAdapter;
import com.zalveria.mytonic.classes.TagliRicaricheDataClass;
import com.zalveria.mytonic.tasks.AsyncTaskGetCredito;
import com.zalveria.mytonic.tasks.AsyncTaskGetRicariche;
import com.zalveria.mytonic.utils.Constants;
import com.zalveria.mytonic.utils.Utils;

import java.util.List;

import uk.me.lewisdeane.ldialogs.CustomDialog;

public class RicaricheActivity extends ActionBarActivity {
	/**
	 * Set in onCreate before any task starts; the tasks and the row click handler use it as their
	 * Context.
	 */
	Context mContext;
    String clientID = "";
    /**
     * Holds the user passed to the most recent buildPage call.
     */
    String username = "";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ricariche);
		
		//Get the recharge list
		mContext = this;

		// From Honeycomb on the fetch runs on the thread pool, so it and the credit fetch started
		// in onResume can run side by side; older versions only offer execute.
		if(android.os.Build.VERSION.SDK_INT  >= android.os.Build.VERSION_CODES.HONEYCOMB)
			new AsyncTaskGetRicariche(RicaricheActivity.this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			new AsyncTaskGetRicariche(RicaricheActivity.this, this).execute();
	}

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one right after onCreate, so coming back from
        // any other screen fetches the credit again.
        if(android.os.Build.VERSION.SDK_INT  >= android.os.Build.VERSION_CODES.HONEYCOMB)
        	new AsyncTaskGetCredito(mContext, null, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
        	new AsyncTaskGetCredito(mContext, null, this).execute();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            inflater.inflate(R.menu.menu_refresh, menu);
        } else {
            inflater.inflate(R.menu.menu_refresh, menu);
        }

		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch(item.getItemId()) {
            // Refresh starts both fetches again; the call still falls through to the superclass
            // afterwards.
            case R.id.action_refresh:
        		if(android.os.Build.VERSION.SDK_INT  >= android.os.Build.VERSION_CODES.HONEYCOMB){
        			new AsyncTaskGetRicariche(mContext, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
           		 	new AsyncTaskGetCredito(mContext, null, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        		}else{
        			new AsyncTaskGetRicariche(mContext, this).execute();
        			new AsyncTaskGetCredito(mContext, null, this).execute();
        		}
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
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
    public void onDestroy(){
    	super.onDestroy();
    }

	public void buildPage(List<TagliRicaricheDataClass> array, Boolean connection, String user){
		try{
		username = user;
	    // An empty list skips the list setup entirely and leaves any earlier adapter in place;
	    // only the connection banner part below can still run.
	    if(array.size() != 0){
	        ListView listView = (ListView)findViewById(R.id.listViewRicariche);

	        //Header list
			final View header = getLayoutInflater().inflate(R.layout.list_basic_header, null);
			TextView textView =(TextView) header.findViewById(R.id.textViewListHeader);
			textView.setText(R.string.ricariche_title);
	        //Fill list
	        TagliRicaricheViewAdapter adapter = new TagliRicaricheViewAdapter(this, R.layout.list_ricariche_row, array);
	        // Each call inflates a fresh header, so it is added only on the first fill; on later
	        // fills the message frame, which may still hold an earlier error banner, is hidden
	        // instead.
	        if(listView.getHeaderViewsCount() == 0)
	        	listView.addHeaderView(header);
	        else{
				FrameLayout frameLayoutMain = (FrameLayout) findViewById(R.id.frameLayoutMessage);
	        	if(frameLayoutMain != null)
	        		frameLayoutMain.setVisibility(View.GONE);		
	        }
	        listView.setAdapter(adapter);
	        
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
	            	
	                Intent intent = new Intent(RicaricheActivity.this,PayPalPayActivity.class);
	            	// Position 0 is the header row, so taps on it do nothing; for real rows the
	            	// recharge code comes from the tag stored on the row's label view.
	            	if(position != 0){
	                    TextView textViewNameLabel= (TextView) v.findViewById(R.id.textViewListLabel);
	                    
	    	            intent.putExtra("codice", textViewNameLabel.getTag().toString());
						// Below KitKat the payment page is opened in an external browser; the
						// intent prepared above is started only from KitKat on.
						if(android.os.Build.VERSION.SDK_INT  < android.os.Build.VERSION_CODES.KITKAT){
							
	                    	//Construct the URL
							SharedPreferences sharedPreferencesLogin = getSharedPreferences("login",MODE_PRIVATE);
							String token = sharedPreferencesLogin.getString("token", "");
							String user = sharedPreferencesLogin.getString("user", "");
							// A '+' in the token would be read as a space in the query string, so
							// it is turned into %2B; e.g. token ab+c gives &token=ab%2Bc. Only '+'
							// is encoded here.
							token = token.replace("+", "%2B");
							String url = Constants.URLPAYPALPAY + "?code="+textViewNameLabel.getTag().toString()+"&token="+token+"&user="+user;
							Log.i("Ricariche", "code="+textViewNameLabel.getTag().toString());
		                    Intent chromeintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		                    // NEW_TASK lets the browser start from mContext; setPackage pins one
		                    // browser, and if it is not installed startActivity throws
		                    // ActivityNotFoundException, which sends control to the second package
		                    // below.
		                    chromeintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                    chromeintent.setPackage("com.android.chrome"); //Cause opens in chrome app
		                   
		                    try {
		                        mContext.startActivity(chromeintent); //Call the activity
		                    } catch (ActivityNotFoundException ex) {
		                    	//If the crome application is not installed

		                    	//Construct the URL
		    					String urlPP = Constants.URLPAYPALPAY + "?code="+textViewNameLabel.getTag().toString()+"&token="+token+"&user="+user;
		                        // Same URL as above, rebuilt for the second browser package; if
		                        // that one is missing too, the dialog below is shown.
		                        Intent ffintent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPP));
		                        ffintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                        ffintent.setPackage("org.mozilla.firefox"); //Cause opens in firefox app
		                       
		                        try {
		                            mContext.startActivity(ffintent); //Call the activity
		                        } catch (ActivityNotFoundException exFF) {
	                    			//Create an alert for download Firefox or chrome
	        	        			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		                        	// Below Honeycomb the dialog offers the second browser,
		                        	// otherwise the first; each version has a button that opens
		                        	// that browser's store page and a cancel button that only
		                        	// closes the dialog.
		                        	if(android.os.Build.VERSION.SDK_INT  < android.os.Build.VERSION_CODES.HONEYCOMB){
			        	        		builder.setMessage(getString(R.string.firefox_needed));
			        	        		final String storeUrl = "https://play.google.com/store/apps/details?id=org.mozilla.firefox";
			        	        		builder.setPositiveButton(getString(R.string.firefox), new DialogInterface.OnClickListener() {
			        		        		   public void onClick(DialogInterface dialog, int id) {
			        		                   //Go to Play Store
			        		        		   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
			        		        	   }
			        	        		});
			        	        		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			        	        			   public void onClick(DialogInterface dialog, int id) {
			        	                   }
			        	        		});
		                        	}else{
			        	        		builder.setMessage(getString(R.string.crome_needed));
			        	        		final String storeUrl = "https://play.google.com/store/apps/details?id=com.android.chrome";
			        	        		builder.setPositiveButton(getString(R.string.chrome), new DialogInterface.OnClickListener() {
			        		        		   public void onClick(DialogInterface dialog, int id) {
			        		                   //Go to Play Store
			        		        		   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
			        		        	   }
			        	        		});
			        	        		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			        	        			   public void onClick(DialogInterface dialog, int id) {
			        	                   }
			        	        		});
		                        	}
		    	        			
				        			builder.show();
		                        }
		                    } 
						}else
							startActivity(intent);
	            	}
	            }
	        });
	    }
	    

        //CODICE MESSAGGIO
	    if(!connection){
			// With no connection an error banner is added to the message frame and the frame is
			// made visible, even when it was hidden by an earlier fill.
			FrameLayout frameLayoutMain = (FrameLayout) findViewById(R.id.frameLayoutMessage);
            final View errConnMess = getLayoutInflater().inflate(R.layout.notificatrion_header, null);
            TextView textView = (TextView) errConnMess.findViewById(R.id.textViewNotificationHeader);
            textView.setText(getString(R.string.conneccionError));  
            textView.setBackgroundColor(getResources().getColor(R.color.notification_error));
            frameLayoutMain.setVisibility(View.VISIBLE);
            frameLayoutMain.addView(errConnMess);
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_top_bottom);
            animation.setStartOffset(0);
            errConnMess.startAnimation(animation);
            
            // The banner hides itself after 3000 ms only when there is a list behind it; with an
            // empty list it stays on screen as the page's only content.
            if(array.size() != 0){
	            Handler handler = new Handler();
	            handler.postDelayed(new Runnable() {
	                public void run() {
	                	// Any exception in the delayed hide is printed and ignored, so it cannot
	                	// reach the main looper.
	                	try{
		                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_bottom_top_hide);
		                    animation.setStartOffset(0);
		                    errConnMess.startAnimation(animation);
		                    errConnMess.setVisibility(View.INVISIBLE);
	                	}catch(Exception e){
	                		e.printStackTrace();
	                	}
	                }
	            }, 3000);
            }
        }
		}catch(Exception e){
    		// Any exception while building the page is printed and the page is left as far as it
    		// got.
    		e.printStackTrace();
    	}
	}

	public void logout(String string){
    	// Passes true to resetAllSharedPref, unlike the false used after a password change, then
    	// shows the message as a long toast and opens LoginActivity.
    	Utils.resetAllSharedPref(this, true);
        Toast.makeText(this, string, Toast.LENGTH_LONG).show();
        startActivity(new Intent(this, LoginActivity.class));
	}

	/**
	 * reload selects the dialog title. Credit is fetched again only when it is true.
	 */
	public void reloadCredito(String message, Boolean reload){
		String title = "";
		if(reload)
			title = getString(R.string.loading_completato_success);	        			
     	else
     		title = getString(R.string.loading_completato_fail);

        // The title comes from the reload flag and the button text is fixed; the text sizes are
        // set below.
        CustomDialog.Builder builderRes = new CustomDialog.Builder(mContext, title, getString(R.string.prenotati_dialog_chiudi));
		// The message may hold the two-character sequence backslash followed by n, which is turned
		// into a real line break before it is shown.
		builderRes.content(message.replace("\\n", "\n"));      				
		builderRes.titleTextSize(30);       				        			
		builderRes.contentTextSize(25);
		builderRes.buttonTextSize(15);
		CustomDialog customDialogRes = builderRes.build();
		customDialogRes.show();
    	
    	//Update credito
        if(reload){
			if(android.os.Build.VERSION.SDK_INT  >= android.os.Build.VERSION_CODES.HONEYCOMB)
	        	new AsyncTaskGetCredito(mContext, null, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new AsyncTaskGetCredito(mContext, null, this).execute();
        }
	}
	/**
	 * Takes a View so it can serve as a click handler declared in a layout; the view itself is not
	 * used.
	 */
	public void goStoricoRicariche(View view){
		Intent intent = new Intent(this,StoricoRicaricheActivity.class);
		startActivity(intent);
	}
}
