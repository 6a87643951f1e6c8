/*
 * Shows the user's badges as a list or a grid, depending on which view the inflated layout
 * contains. onCreate starts AsyncTaskDistintivi with "0", "0", and the results arrive in
 * buildProfilo as a list together with a connection flag. A failed connection slides in an error
 * banner, which is hidden after three seconds only when data was shown.
 */
package com.zalveria.mytonic;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalveria.mytonic.adapter.BasicListViewAdapter;
import com.zalveria.mytonic.tasks.AsyncTaskDistintivi;

import java.util.List;

public class DistintiviActivity extends ActionBarActivity {

	GridView gridView;
	ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distintivi);
		setupActionBar();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// On Honeycomb and later, the thread pool executor runs the task in parallel rather
			// than on the serial default executor.
			new AsyncTaskDistintivi(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"0","0");
		}else{
			new AsyncTaskDistintivi(this).execute("0","0");
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// adding the action bar shadow on API 18
		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// This runs only on API level 18 exactly.
			View v = findViewById(android.R.id.content);
			if (v instanceof FrameLayout) {
				FrameLayout contentFrameLayout = (FrameLayout) v;
				contentFrameLayout.setForeground(getResources().getDrawable(
						R.drawable.actionbar_shadow));
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The switch has no cases, so every item, Up included, goes to the superclass.
		switch (item.getItemId()) {

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the badge view when ris has entries, then shows the connection banner if conn is
	 * false. With an empty list nothing is built, and the banner stays.
	 */
	public void buildProfilo(List ris,Boolean conn) {

		if(ris.size()!=0){
			
			//building header text
			View header = getLayoutInflater().inflate(R.layout.list_basic_header, null);
			TextView textViewHeader = (TextView) header
					.findViewById(R.id.textViewListHeader);
			textViewHeader.setText(R.string.distintivi_text_header);
			
			//build the adapter
			BasicListViewAdapter adapter = new BasicListViewAdapter(this,
					R.layout.list_basic_row, ris);

			//set the list or the grid depending on the pre-set layout
			listview = (ListView) findViewById(R.id.listViewProfiloData);
			// The layout variant has no list view, so the grid is used and its fixed header
			// TextView gets the title.
			if ( listview == null) {
	            TextView textViewHeaderGrid = (TextView) findViewById(R.id.textViewListHeader);
	            textViewHeaderGrid.setText(R.string.distintivi_text_header);
				gridView = (GridView) findViewById(R.id.gridViewProfiloData);
				gridView.setAdapter(adapter);
			} else {
				// The header is added before setAdapter, which older ListView versions require.
				listview.addHeaderView(header);
				listview.setAdapter(adapter);
			}
		}
		
		//displaying the connection error message
		if (!conn) {
			// The banner is added on top of the content in the screen's FrameLayout.
			final FrameLayout frameLayoutMain = (FrameLayout) findViewById(R.id.frameLayoutProfilo);
			final View errConnMess = getLayoutInflater().inflate(R.layout.notificatrion_header, null);
			TextView textView = (TextView) errConnMess
					.findViewById(R.id.textViewNotificationHeader);
			textView.setText(getString(R.string.conneccionError));
			textView.setBackgroundColor(getResources().getColor(R.color.notification_error));
			frameLayoutMain.addView(errConnMess);
				
			// applying the animation
			Animation connerrAnim = AnimationUtils.loadAnimation(getBaseContext(),R.anim.slide_top_bottom);
			connerrAnim.setStartOffset(0);
			errConnMess.startAnimation(connerrAnim);
			//in case the GUI was already built hide the message after some seconds
			if(ris.size()!=0){
				// removing the notifications after 3 seconds
				new Handler().postDelayed(new Runnable() {
				    public void run() {
				    	//hiding the message
				    	Animation connerrAnim = AnimationUtils.loadAnimation(getBaseContext(),R.anim.slide_bottom_top_hide);
						connerrAnim.setStartOffset(0);
						errConnMess.startAnimation(connerrAnim);
				        // INVISIBLE keeps the banner's space in the layout while hiding it once
				        // the hide animation starts.
				        errConnMess.setVisibility(View.INVISIBLE);
				    }
				}, 3000);
			}
			
		}
	}

}
