/*
 * Shows the user's training data. onCreate starts AsyncTaskAllenamento with the two arguments "0"
 * and "0", and buildProfilo takes a row list and a connection flag and builds the screen from
 * them. The layout may hold either a ListView or a GridView, and buildProfilo picks its branch by
 * whichever one findViewById returns. Tapping a list row whose info icon is visible and tagged
 * "lscmacq" opens a dialog with the "userMess" text stored in the "fulldata" preferences. When the
 * flag is false, an error banner slides into the profile frame.
 */
package com.zalveria.mytonic;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalveria.mytonic.adapter.BasicListViewAdapter;
import com.zalveria.mytonic.tasks.AsyncTaskAllenamento;

import java.util.List;

public class AllenamentoActivity extends ActionBarActivity {

	/**
	 * Set in buildProfilo; it stays null when the layout has no list, and that is how the grid
	 * branch is chosen.
	 */
	ListView listview;
	GridView gridView;
	/**
	 * Kept so the anonymous click listener can build its dialog, since "this" inside the listener
	 * is the listener and not the activity.
	 */
	Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distintivi);

		ctx = this;

		setupActionBar();

    	// From Honeycomb on, execute() runs tasks one after another on a single thread, so the
    	// thread pool executor is named to let this task run alongside others; older versions only
    	// have execute().
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		new AsyncTaskAllenamento(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0","0");
    	}
    	else {
    		new AsyncTaskAllenamento(this).execute("0","0");
    	}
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
    
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		// Up navigation is turned on only from Ice Cream Sandwich; on older versions the action
		// bar keeps its default home button.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	// The switch has no cases, so every item, including home/up, goes to the superclass.
    	switch (item.getItemId()) {
	    	
    	}
    	return super.onOptionsItemSelected(item);
    }
    
    
    public void buildProfilo(List data, Boolean conn) {
    	
    	
    	
    	// With an empty list nothing is inflated or bound, and only the connection check below
    	// runs.
    	if(data.size()!=0) {
	    	// Inflated without a parent so that it can be given to the ListView as a header row.
	    	View header = getLayoutInflater().inflate(R.layout.list_basic_header, null);
			TextView textViewHeader = (TextView) header.findViewById(R.id.textViewListHeader);    
			
			textViewHeader.setText(R.string.allenamento_text_header);
			
	    	BasicListViewAdapter adapter = new BasicListViewAdapter(this,R.layout.list_basic_row, data);
	        listview =(ListView) findViewById(R.id.listViewProfiloData);
	        // No list in this layout: the header text is set on a view that is already in the
	        // activity layout, and the grid gets the adapter with no header and no click handling.
	        if(listview==null) {
				TextView textViewHeaderGrid = (TextView) findViewById(R.id.textViewListHeader);    
				textViewHeaderGrid.setText(R.string.allenamento_text_header);
				gridView = (GridView)findViewById(R.id.gridViewProfiloData);
		        gridView.setAdapter(adapter);
	        }
	        else {
		        // The header goes in before setAdapter, which older ListView versions require. It
		        // takes position 0 and shifts every data row by one, which is why the click
		        // handler reads the tapped row's own views instead of using position.
		        listview.addHeaderView(header);
		        listview.setAdapter(adapter);
	
		        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            @Override
		            public void onItemClick(AdapterView<?> listView, View view, int position,
		            		long id) {

		            	ImageView imageViewInfo = (ImageView)view.findViewById(R.id.imageViewInfo);             
		            	// Rows without the icon, or with the icon hidden, ignore the tap.
		            	if(imageViewInfo!=null && imageViewInfo.getVisibility() == View.VISIBLE) {
		            		// A visible icon must carry a tag, because equals is called on it.
		            		if(imageViewInfo.getTag().equals("lscmacq")) {
		            			
		            			View notMess = getLayoutInflater().inflate(R.layout.notification_message_on_allenamento, null);
		            			
					    		SharedPreferences sharedPreferences = getSharedPreferences("fulldata", Context.MODE_PRIVATE);
		            			TextView textView = (TextView)notMess.findViewById(R.id.textViewNotificationMessage);
		            			// A missing key reads as "", so both a missing and an empty
		            			// message fall back to the no-message text.
		            			if(sharedPreferences.getString("userMess", "").equals("")) {
		            				textView.setText(getString(R.string.allenamento_alertdial_statocred_nomess));
		            			}
		            			else {
		            				textView.setText(sharedPreferences.getString("userMess", ""));
		            			}
		            			// Green only when the stored message contains the good-performance
		            			// string; otherwise red. For example, an empty message shows the
		            			// no-message text on red.
		            			if(sharedPreferences.getString("userMess", "").contains(getString(R.string.main_notify_good_performance))) {
		            				textView.setBackgroundColor(getResources().getColor(R.color.light_green));
		            			}
		            			else {
		            				textView.setBackgroundColor(getResources().getColor(R.color.light_red));
		            			}        			
		            			
				        		AlertDialog.Builder alertDialogStatoCred = new AlertDialog.Builder(ctx);
				        		alertDialogStatoCred.setTitle(getString(R.string.allenamento_alertdial_statocred_title));
				        		alertDialogStatoCred.setView(notMess);
				        		alertDialogStatoCred.setCancelable(true);
				        		alertDialogStatoCred.setNegativeButton(getString(R.string.allenamento_alertdial_statocred_chiudi), new DialogInterface.OnClickListener() { 
				        			@Override
				        			public void onClick(DialogInterface dialog, int id) {
				        			dialog.cancel();
				        			}	
				        		});
				        		alertDialogStatoCred.show();
		            		}
		            	}  	
		            }
		        });
	        }
	        
    	}
        // The banner is added whenever the flag is false, even if the list was empty.
        if(!conn) {
			FrameLayout frameLayoutMain = (FrameLayout) findViewById(R.id.frameLayoutProfilo);
			final View errConnMess = getLayoutInflater().inflate(R.layout.notificatrion_header, null);
			TextView textView = (TextView)errConnMess.findViewById(R.id.textViewNotificationHeader);
			textView.setText(getString(R.string.conneccionError));
			textView.setBackgroundColor(getResources().getColor(R.color.notification_error));
			frameLayoutMain.addView(errConnMess);
			Animation anim;
			anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_top_bottom);
			anim.setStartOffset(0);
			errConnMess.startAnimation(anim);
			// The banner is hidden after 3000 ms only when rows were shown; with an empty list it
			// stays in place as the only content.
			if(data.size()!=0) {
				new Handler().postDelayed(new Runnable(){
	                @Override
	                public void run() { 
	    				Animation anim;
	    				anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_bottom_top_hide);
	    				anim.setStartOffset(0);
	    				errConnMess.startAnimation(anim); 
	    				// The banner stays in the frame and keeps its space.
	    				errConnMess.setVisibility(View.INVISIBLE);
	                }
	            }, 3000);
			}
	    }
    }
}
