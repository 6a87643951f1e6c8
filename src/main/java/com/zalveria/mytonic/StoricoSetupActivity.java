/*
 * Shows the history of saved setups, loaded by AsyncTaskGetStoricoSetup, which onCreate starts
 * with this activity. buildPage binds setup.getSetup() to a sticky-header list under a title
 * header. It then shows, inside frameLayoutMessage, a connection error bar when offline or an
 * empty-history warning when online with no entries. Exceptions in buildPage are caught and
 * printed, and logout handles a lost session.
 */
package com.zalveria.mytonic;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveria.mytonic.adapter.StoricoSetupViewAdapter;
import com.zalveria.mytonic.classes.LifeSetup.LsStoricoSetups;
import com.zalveria.mytonic.tasks.AsyncTaskGetStoricoSetup;
import com.zalveria.mytonic.utils.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StoricoSetupActivity extends ActionBarActivity {
	
	Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storico_setup);
		
		mContext = this;				
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Runs the load in parallel on THREAD_POOL_EXECUTOR from Honeycomb on, and with plain
			// execute on older versions.
			new AsyncTaskGetStoricoSetup(mContext,this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
					);
		} else {
			new AsyncTaskGetStoricoSetup(mContext,this).execute();
		}		
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);		
		
		// Only API 18 gets the shadow drawable as the content frame foreground.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
			View view = findViewById(android.R.id.content);
			if (view instanceof FrameLayout) {
				FrameLayout content = (FrameLayout) view;
				content.setForeground(getResources().getDrawable(R.drawable.actionbar_shadow));
			}
		}		

	}
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
	}
	
	
	/**
	 * connection false shows the error bar whatever setup holds. The list and the delayed hide
	 * both require setup to be non-null with at least one entry.
	 */
	public void buildPage(LsStoricoSetups setup, Boolean connection){
	    // select the sticky list and create the header view
		try {
			
		    // With a null setup or an empty list, no header or adapter is attached, and the list
		    // stays empty.
		    if(setup != null && setup.getSetup().size()!=0) {
		    	
		        StickyListHeadersListView stickyList = (StickyListHeadersListView) findViewById(R.id.listViewStoricoSetup);
		        
		        final View header = getLayoutInflater().inflate(R.layout.list_basic_header, null);
		        TextView headerTarget = (TextView) header.findViewById(R.id.textViewListHeader);
		        headerTarget.setText(R.string.storico_setup);				
				
		    	//build della lista
		        StoricoSetupViewAdapter adapter = new StoricoSetupViewAdapter(this, R.layout.list_storico_setup_row, setup.getSetup());
			    stickyList.addHeaderView(header);
			    stickyList.setAdapter(adapter);
		        
		        
		    }
		    
			if(!connection){
					
				FrameLayout frameLayoutMain = (FrameLayout) findViewById(R.id.frameLayoutMessage);
				
				final View errConnMess = getLayoutInflater().inflate(R.layout.notificatrion_header, null);
				TextView textView=(TextView)errConnMess.findViewById(R.id.textViewNotificationHeader);
				textView.setText(getString(R.string.conneccionError));
				textView.setBackgroundColor(getResources().getColor(R.color.notification_error));	
				    frameLayoutMain.addView(errConnMess);
				
				    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_top_bottom);
				    animation.setStartOffset(0);
				    errConnMess.startAnimation(animation);
				    
				    // This is the same test as for the list, so the error bar slides away after
				    // 3000 ms only when entries are on screen.
				    if(setup != null && setup.getSetup().size()!=0) {
				        //dopo solo 3 secondi tolgo la barra notifiche	    	
				        new Handler().postDelayed(new Runnable() {
				            @Override
				            public void run() {
				            	try {
				            	Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_bottom_top_hide);
				            	animation.setStartOffset(0);
				            	errConnMess.startAnimation(animation);
				            	errConnMess.setVisibility(View.INVISIBLE);
				            	} catch (Exception e) {
				            		e.printStackTrace();				            		
				            	}
				            }
				        }, 3000);
				    }		
			}else if (setup.getSetup().size()==0){
				// Checks for an existing notification TextView so repeated calls add the empty
				// warning only once.
				if (findViewById(R.id.textViewNotificationHeader)==null) {	    	
					FrameLayout frameLayoutMain = (FrameLayout) findViewById(R.id.frameLayoutMessage);
					
					final View errConnMess = getLayoutInflater().inflate(R.layout.notificatrion_header, null);
					TextView textView=(TextView)errConnMess.findViewById(R.id.textViewNotificationHeader);
					textView.setText(getString(R.string.storico_setup_vuoto));
					textView.setBackgroundColor(getResources().getColor(R.color.notification_warning));	
					frameLayoutMain.addView(errConnMess);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Resets every shared preference via Utils, shows err as a long toast and opens LoginActivity;
	 * this activity stays on the back stack.
	 */
	public void logout(String err){
		Utils.resetAllSharedPref(this, true);
		Toast.makeText(this, err, Toast.LENGTH_LONG).show();		
		Intent login = new Intent(this, LoginActivity.class);
		startActivity(login);
		
	}
}
