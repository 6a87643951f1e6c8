/*
 * Profile screen that loads its data with AsyncTaskProfilo and shows it through buildProfilo.
 * buildProfilo fills a ListView with a header row or, when the layout has no ListView, a GridView
 * with a separate header TextView. When isConnected is false it slides in an error banner, which
 * hides after three seconds if there is data to show. The options menu opens the password change
 * screen.
 */
package com.zalveria.mytonic;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalveria.mytonic.adapter.BasicListViewAdapter;
import com.zalveria.mytonic.tasks.AsyncTaskProfilo;

import java.util.List;

public class ProfiloActivity extends ActionBarActivity {

	ListView listview;
	GridView gridView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profilo);

		setupActionBar();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			// Both branches pass the same two arguments; the executor is used on Honeycomb and
			// later so this task need not wait for other tasks.
			new AsyncTaskProfilo(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0", "0");
		} else {
			new AsyncTaskProfilo(this).execute("0", "0");
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
			View v = findViewById(android.R.id.content);
			if (v instanceof FrameLayout) {
				FrameLayout content = (FrameLayout) v;
				content.setForeground(getResources().getDrawable(
						R.drawable.actionbar_shadow));
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		// The up button is enabled only from Ice Cream Sandwich on; earlier versions leave the
		// action bar unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// After starting ChangePassActivity the call still falls through to super, whose result is
		// returned.
		case R.id.cambio_pass:
			startActivity(new Intent(this, ChangePassActivity.class));
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_cambio_pass, menu);
		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * An empty list skips building the adapter, but the connection banner below is still shown
	 * when isConnected is false.
	 */
	public void buildProfilo(List list, Boolean isConnected){
		if(list.size() != 0){

			View header = getLayoutInflater().inflate(R.layout.list_basic_header, null);
			TextView textViewHeader = (TextView) header.findViewById(R.id.textViewListHeader);
			textViewHeader.setText(R.string.profilo_text_header);

			final BasicListViewAdapter adapter = new BasicListViewAdapter(this, R.layout.list_basic_row, list);

			//controllo se il layout usa la ListView o la GridView

			listview = (ListView) findViewById(R.id.listViewProfiloData);

			// No ListView in the inflated layout means the grid variant; its header is a TextView
			// in the layout rather than a list header view.
			if(listview == null){
				
				TextView textViewHeaderGrid = (TextView) findViewById(R.id.textViewListHeader);
				textViewHeaderGrid.setText(R.string.profilo_text_header);

				gridView = (GridView) findViewById(R.id.gridViewProfiloData);
				gridView.setAdapter(adapter);

			} else {

				// The header is added before setAdapter, which older ListView versions require.
				listview.addHeaderView(header);
				listview.setAdapter(adapter);
			}

		}


		if(!isConnected){
			//setto i messaggi di errore
			final FrameLayout frameLayoutMain = (FrameLayout) findViewById(R.id.frameLayoutProfilo);

			final View errConnMess = getLayoutInflater().inflate(R.layout.notificatrion_header, null);
			TextView textView = (TextView) errConnMess.findViewById(R.id.textViewNotificationHeader);
			textView.setText(getString(R.string.conneccionError));
			textView.setBackgroundColor(getResources().getColor(R.color.notification_error));

			frameLayoutMain.addView(errConnMess);

			Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_top_bottom);
			animation.setStartOffset(0);
			errConnMess.startAnimation(animation);

			// Example: when not connected and the list is empty, the banner stays; with at least
			// one row it slides out after 3000 ms.
			if(list.size() != 0){

				// nasconde il messaggio dopo 3 secondi
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {

						Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_bottom_top_hide);
						animation.setStartOffset(0);
						errConnMess.startAnimation(animation);
						// INVISIBLE keeps the banner's space in the frame rather than removing it.
						errConnMess.setVisibility(View.INVISIBLE);

					}
				}, 3000);
			} 
		}


	}

}
