/*
 * Shows the user's fitness data as a list or a grid, wires three navigation buttons and offers a
 * PDF menu entry for downloading documents. onCreate starts AsyncTaskForma with "0", "0", and its
 * results come back through buildProfilo, which sets loaded, stores the document list and builds
 * the view. The PDF action checks loaded and, when set, passes docList to DocumentDownloader to
 * open a download dialog. Without a connection an error banner slides in, and it hides after three
 * seconds only if data was shown.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveria.mytonic.adapter.BasicListViewAdapter;
import com.zalveria.mytonic.classes.BasicDataClass;
import com.zalveria.mytonic.tasks.AsyncTaskForma;
import com.zalveria.mytonic.utils.DocumentDownloader;

import java.util.ArrayList;
import java.util.List;

public class FormaActivity extends ActionBarActivity {

	Context ctx;
	GridView gridView;
	ListView listview;
	/**
	 * Set by buildProfilo whether or not data or a connection came back; until then the PDF action
	 * only shows a wait message.
	 */
	Boolean loaded = false;
	/**
	 * Starts empty and is replaced by the list handed to buildProfilo.
	 */
	List<BasicDataClass> docList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forma);
		this.ctx = this;
		setupActionBar();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// On Honeycomb and later, the thread pool executor runs the task in parallel with
			// other AsyncTasks.
			new AsyncTaskForma(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"0","0");
		}else{
			new AsyncTaskForma(this).execute("0","0");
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

	/**
	 * loaded and docList are set before the size check, so the PDF action works even when ris is
	 * empty.
	 */
	public void buildProfilo(List ris, final List<BasicDataClass> docList, Boolean conn) {
		loaded = true;
		this.docList = docList;
		// The buttons, header and adapter are set up only when ris has entries; otherwise the
		// buttons have no listeners.
		if(ris.size()!=0){
		//setting button listeners
		Button buttonTuoiSetup = (Button) findViewById(R.id.buttonTuoiSetup);
        // Opens the history screen.
        buttonTuoiSetup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(FormaActivity.this, StoricoFormaActivity.class);
				startActivity(i);
			}
		});
        
        //button to get courses
        Button buttonRegCred = (Button) findViewById(R.id.buttonRegCredMot);
        // Opens the courses screen.
        buttonRegCred.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(FormaActivity.this, CorsiActivity.class);
				startActivity(i);
			}
		});
        
        //button to get Tonic Training
        Button buttonPrenTonicSetup = (Button) findViewById(R.id.buttonPrenTonicSetup);
        // Opens the booking screen.
        buttonPrenTonicSetup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(FormaActivity.this, PrenotazioneActivity.class);
				startActivity(i);
			}
		});
		
			//building header text
			View header = getLayoutInflater().inflate(R.layout.list_basic_header, null);
			TextView textViewHeader = (TextView) header
					.findViewById(R.id.textViewListHeader);
			textViewHeader.setText(R.string.forma_text_header);
			
			//build the adapter
			BasicListViewAdapter adapter = new BasicListViewAdapter(this,
					R.layout.list_basic_row, ris);

			//set the list or the grid depending on the pre-set layout
			listview = (ListView) findViewById(R.id.listViewProfiloData);
			// The layout variant has no list view, so the grid is used and its fixed header
			// TextView gets the title.
			if ( listview == null) {
				TextView textViewHeaderGrid = (TextView) findViewById(R.id.textViewListHeader);
				textViewHeaderGrid.setText(R.string.forma_text_header);
				gridView = (GridView) findViewById(R.id.gridViewProfiloData);
				gridView.setAdapter(adapter);
			} else {
				// The header is added before setAdapter, which older ListView versions require.
				listview.addHeaderView(header);
				listview.setAdapter(adapter);
			}
		}
		
		// displaying the connection error message
		if (!conn) {
			// The banner is added on top of the content in this screen's FrameLayout.
			final FrameLayout frameLayoutMain = (FrameLayout) findViewById(R.id.frameLayoutForma);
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		// Ice Cream Sandwich and later use menu_pdfonly; older versions use the Gingerbread
		// variant of the menu.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			inflater.inflate(R.menu.menu_pdfonly, menu);
		}else{
			inflater.inflate(R.menu.menu_pdfonly_ginger, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_pdf: {
				// Before buildProfilo has run there is no document list, so the user is told to
				// wait.
				if (loaded) {
					//showing all pdfs
					DocumentDownloader dd = new DocumentDownloader(this);
					// The downloader gets the list stored by buildProfilo, then builds its dialog
					// with this activity's context.
					dd.inizializeDocList(docList);
					dd.generateDownloadDialog(ctx);
				} else {
					Toast.makeText(ctx, getString(R.string.aspetta_download),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		// The item is passed on to the superclass even after the PDF action has been handled.
		return super.onOptionsItemSelected(item);
	}
}
