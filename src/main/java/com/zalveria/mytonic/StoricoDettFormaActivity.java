/*
 * Shows a detail list built from the "dettArr" string extra. The extra goes to
 * AsyncTaskStoricoDettForma, and the task reports back through buildProfilo with the list and a
 * connection flag. buildProfilo shows the list in a ListView when the layout has one and in a
 * GridView otherwise. When the connection flag is false it slides in an error banner. The banner
 * slides away after three seconds only when there is data to show under it.
 */
package com.zalveria.mytonic;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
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
import com.zalveria.mytonic.tasks.AsyncTaskStoricoDettForma;

import java.util.List;

public class StoricoDettFormaActivity extends ActionBarActivity {

	ListView listview;
	GridView gridView;
	String extraStoricoDett;
	Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distintivi);

		ctx=this;
		setupActionBar();

		Intent inIntent = getIntent();
		Bundle extras = inIntent.getExtras();
		if (extras != null) {
			// Without extras the field stays null, and null is passed on to the task.
			extraStoricoDett = extras.getString("dettArr");
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			AsyncTaskStoricoDettForma async = new AsyncTaskStoricoDettForma(this);
			async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, extraStoricoDett);
		} else {
			AsyncTaskStoricoDettForma async = new AsyncTaskStoricoDettForma(this);
			async.execute(extraStoricoDett);
		}
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT==Build.VERSION_CODES.JELLY_BEAN_MR2){
        	View view = findViewById(android.R.id.content);
        	if (view instanceof FrameLayout) {
        		FrameLayout frameLayout = (FrameLayout) view;
        		frameLayout.setForeground(getResources().getDrawable(R.drawable.actionbar_shadow));
        	}
           
        }
    }

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		// The up arrow and home button are enabled only from Ice Cream Sandwich on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	public void buildProfilo(List list, Boolean conn){

		if(list.size()!=0){
			View header = getLayoutInflater().inflate(R.layout.list_basic_header, null);
			TextView textViewHeader = (TextView)header.findViewById(R.id.textViewListHeader);
			textViewHeader.setText(R.string.forma_text_header);

			BasicListViewAdapter adapter = new BasicListViewAdapter(this, R.layout.list_basic_row, list);
			
			// layouts without the list view show the data in a grid instead
			listview= (ListView)findViewById(R.id.listViewProfiloData);
			if(listview==null){
				// In the grid case the header text is set on the layout's own header view, and the
				// inflated header above goes unused.
				TextView textViewHeaderGrid = (TextView)findViewById(R.id.textViewListHeader);
				textViewHeaderGrid.setText(R.string.forma_text_header);
				
				
				gridView= (GridView)findViewById(R.id.gridViewProfiloData);
				gridView.setAdapter(adapter);
				
			}
			else{
				// The header is added before setAdapter.
				listview.addHeaderView(header);
				listview.setAdapter(adapter);
			}
		}
		
		// The error banner does not depend on the list, so it also appears when the list is empty.
		if(!conn){
			final FrameLayout frameLayoutMain = (FrameLayout)findViewById(R.id.frameLayoutForma);
			final View errConnMess = getLayoutInflater().inflate(R.layout.notificatrion_header, null);
			TextView textView = (TextView)errConnMess.findViewById(R.id.textViewNotificationHeader);
			textView.setText(getString(R.string.conneccionError));
			textView.setBackgroundColor(getResources().getColor(R.color.notification_error));
			frameLayoutMain.addView(errConnMess);

			Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_top_bottom);
			animation.setStartOffset(0);
			errConnMess.startAnimation(animation);

			// With data, the banner hides after 3000 ms. With an empty list it stays as the only
			// content.
			if(list.size()!=0){
				new Handler().postDelayed(
						new Runnable() {
							public void run() {
								Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_bottom_top_hide);
								animation.setStartOffset(0);
								errConnMess.startAnimation(animation);
								// INVISIBLE hides the banner but keeps its space in the frame.
								errConnMess.setVisibility(View.INVISIBLE);
							}
						}, 3000);
			}
		}
	}
}
