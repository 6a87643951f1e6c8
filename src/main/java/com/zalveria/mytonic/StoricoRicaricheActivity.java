/*
 * Shows the user's top-up history, loaded by AsyncTaskGetStoricoRicariche, which onCreate starts
 * with this activity. buildPage sums the amounts into a total label and binds the rows to a
 * sticky-header list under a title header. It then shows, inside frameLayoutMessage, either a
 * connection error bar when offline or an empty-history warning when online with no rows. logout
 * is the other public entry point, for dropping the session. Exceptions inside buildPage are
 * caught and printed, so a failure leaves the page partly built instead of closing the app.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveria.mytonic.adapter.StoricoRicaricheViewAdapter;
import com.zalveria.mytonic.classes.StoricoRicaricheDataClass;
import com.zalveria.mytonic.tasks.AsyncTaskGetStoricoRicariche;
import com.zalveria.mytonic.utils.Utils;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StoricoRicaricheActivity extends ActionBarActivity {
	
	Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storico_ricariche);
		
		mContext = this;				
		
		// Same executor choice as elsewhere: parallel from Honeycomb on, plain execute before it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new AsyncTaskGetStoricoRicariche(mContext,this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
					);
		} else {
			new AsyncTaskGetStoricoRicariche(mContext,this).execute();
		}		
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);		
		
		// The action bar shadow is added as the content foreground on API 18 only.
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
	 * arrStoricoRicariche must be non-null; a null list throws inside the try, and only a stack
	 * trace is printed.
	 */
	public void buildPage(List<StoricoRicaricheDataClass> arrStoricoRicariche,Boolean connection){
	    // select the sticky list and create the header view
		try {
			
		    if(arrStoricoRicariche.size()!=0) {
		    	
		    	Float credits = 0.0f;
		    	TextView textViewTotCredLbl;
		    	
		    	// Each getImporto string goes through Float.parseFloat, so it must use a dot
		    	// decimal. For example, "10.50" and "20" give 30.5, passed as "30.5" to
		    	// Utils.parseToMoney. A non-numeric amount throws NumberFormatException, which is
		    	// caught below and also skips building the list.
		    	for(int x=0;x<arrStoricoRicariche.size();x++){
		        	credits = credits + Float.parseFloat(arrStoricoRicariche.get(x).getImporto());
		    	}

		    	//Imposto il totale ricariche
		    	textViewTotCredLbl = (TextView)findViewById(R.id.textViewTotCredValue);
			    textViewTotCredLbl.setText(Utils.parseToMoney(credits.toString(), true));
		    			    	

		    	//Imposto la lista ricariche
		        StickyListHeadersListView stickyList = (StickyListHeadersListView) findViewById(R.id.listViewStoricoRicariche);
		        
		        final View header = getLayoutInflater().inflate(R.layout.list_basic_header, null);
		        TextView headerTarget = (TextView) header.findViewById(R.id.textViewListHeader);
		        headerTarget.setText(R.string.title_storico_ricariche);				
				
		    	//build della lista
		        StoricoRicaricheViewAdapter adapter = new StoricoRicaricheViewAdapter(this, R.layout.list_storico_ricariche_row, arrStoricoRicariche);
			    // The header is added before setAdapter, so it shows above the first row.
			    stickyList.addHeaderView(header);
			    stickyList.setAdapter(adapter);
		        
		        
		    }
		    
			// Offline, the error bar slides in. It is hidden after 3000 ms only when rows exist,
			// so an empty offline page keeps the error.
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
				    
				    if(arrStoricoRicariche.size()!=0) {
				        //dopo solo 3 secondi tolgo la barra notifiche	    	
				        new Handler().postDelayed(new Runnable() {
				            @Override
				            public void run() {
				            	// The runnable runs on the main thread after the delay, when the
				            	// outer try has already ended, so it needs its own catch to keep a
				            	// failure from escaping.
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
			}else if (arrStoricoRicariche.size()==0){
				// The check looks for a notification TextView already in the view tree, so
				// repeated calls with an empty list add the warning only once. The total row is
				// hidden too, since there is nothing to sum.
				if (findViewById(R.id.textViewNotificationHeader)==null) {	    	
					FrameLayout frameLayoutMain = (FrameLayout) findViewById(R.id.frameLayoutMessage);
					LinearLayout linearLayoutTot = (LinearLayout) findViewById(R.id.linearLayoutCreditoRicariche);
					linearLayoutTot.setVisibility(View.GONE);
					
					final View errConnMess = getLayoutInflater().inflate(R.layout.notificatrion_header, null);
					TextView textView=(TextView)errConnMess.findViewById(R.id.textViewNotificationHeader);
					textView.setText(getString(R.string.storico_ricariche_vuoto));
					textView.setBackgroundColor(getResources().getColor(R.color.notification_warning));	
					frameLayoutMain.addView(errConnMess);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Wipes all shared preferences through Utils, toasts err for a long duration and starts
	 * LoginActivity, without finishing this activity.
	 */
	public void logout(String err){
		Utils.resetAllSharedPref(this, true);
		Toast.makeText(this, err, Toast.LENGTH_LONG).show();		
		Intent login = new Intent(this, LoginActivity.class);
		startActivity(login);
		
	}
}
