/*
 * Loads a list of video entries and shows it in a ListView, with banners for connection and
 * empty-list states. onCreate and the refresh menu item both start AsyncTaskElencoGoTonicVideo and
 * pass it this activity. buildListVideo is public and takes a video list and a connectivity flag.
 * It fills the list, wires row clicks to AsyncTaskAperturaVideo and VideoVimeoPlayerActivity, and
 * adds a banner to frameLayoutVideo for an error or an empty result. logout calls
 * Utils.resetAllSharedPref, shows the message and opens LoginActivity.
 */
package com.zalveria.mytonic;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveria.mytonic.adapter.VideoListViewAdapter;
import com.zalveria.mytonic.classes.VideoVimeoDataClass;
import com.zalveria.mytonic.tasks.AsyncTaskAperturaVideo;
import com.zalveria.mytonic.tasks.AsyncTaskElencoGoTonicVideo;
import com.zalveria.mytonic.utils.Utils;

import java.util.List;

public class GoTonicActivity extends ActionBarActivity{

	/**
	 * Holds the same instance as this, so the anonymous item-click listener can pass the activity
	 * without using GoTonicActivity.this.
	 */
	GoTonicActivity goTonicActivity;
	Context mContext;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gotonic);

		goTonicActivity = this;
		mContext = this;

		// From Honeycomb on, execute() runs AsyncTasks one after another, so executeOnExecutor
		// with THREAD_POOL_EXECUTOR lets this load run alongside other tasks; older versions only
		// have execute().
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){			
			new AsyncTaskElencoGoTonicVideo(mContext, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else{
			new AsyncTaskElencoGoTonicVideo(this, this).execute();
		}
	}	

	@SuppressLint("NewApi")
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The shadow is set only when the API level is exactly 18; setForeground draws the
		// drawable over the whole content FrameLayout.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2){
			//////// Add shadow under the ActionBar
			View v = this.findViewById(android.R.id.content);
			if(v instanceof FrameLayout){
				FrameLayout frameLayout = (FrameLayout)v;
				frameLayout.setForeground(getResources().getDrawable(R.drawable.actionbar_shadow));
			}
			//////// End shadow
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = null;
		menuInflater = this.getMenuInflater();

		// Both branches inflate the same menu, so every API level gets the refresh item.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // "Ice Cream Sandwich"
			menuInflater.inflate(R.menu.menu_refresh, menu);
		} else { // Prior to "ICS"
			menuInflater.inflate(R.menu.menu_refresh, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{				
		case R.id.action_refresh:
		{
			// Refresh starts a new, independent load each time it is tapped; the switch then falls
			// through to super for the return value.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){			
				new AsyncTaskElencoGoTonicVideo(mContext, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else{
				new AsyncTaskElencoGoTonicVideo(this, this).execute();
			}
			break;
		}
		}

		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("NewApi")
	public void buildListVideo(List<VideoVimeoDataClass> videoList, final Boolean conn) {	

		try{
			// An empty list leaves the ListView untouched, so the rows from an earlier successful
			// load stay on screen.
			if(videoList.size() != 0){
				final ListView listview = (ListView) findViewById(R.id.listViewVideo);
				View header = getLayoutInflater().inflate(R.layout.list_basic_header, null);

				TextView textViewListHeader = (TextView)header.findViewById(R.id.textViewListHeader);	
				textViewListHeader.setText(R.string.vimeovideo_title);

				VideoListViewAdapter adapter = new VideoListViewAdapter(this, R.layout.list_video_row, videoList);
				// The same ListView is reused on every refresh, so without this check each call
				// would add another header; the adapter, by contrast, is replaced each time.
				if(listview.getHeaderViewsCount() == 0){
					// Passing false makes the header unselectable; the click handler reads the
					// clicked row's views rather than its position, so the header's offset does
					// not matter there.
					listview.addHeaderView(header, null, false);
				}
				listview.setAdapter(adapter);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, final View view,
							int position, long id) {

						// Row data comes from the row's views: the tag on textViewListDesc goes to
						// AsyncTaskAperturaVideo, and the text of textViewIdContent becomes the
						// "idContent" extra.
						TextView textViewDesc = (TextView) view.findViewById(R.id.textViewListDesc);
						TextView textViewIdContentVideo = (TextView) view.findViewById(R.id.textViewIdContent);	

						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){						
							new AsyncTaskAperturaVideo(mContext, goTonicActivity, textViewDesc.getTag().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						else{
							new AsyncTaskAperturaVideo(mContext, goTonicActivity, textViewDesc.getTag().toString()).execute();
						}

						TextView textViewTitle = (TextView) view.findViewById(R.id.textViewVideoTitle);	
						// AsyncTaskAperturaVideo is started for every click, but the player
						// activity opens only when the row has a title view, whose tag becomes the
						// "title" extra.
						if(textViewTitle != null){	

							Intent intent = new Intent(GoTonicActivity.this, VideoVimeoPlayerActivity.class);
							intent.putExtra("idContent", textViewIdContentVideo.getText().toString());
							intent.putExtra("title", textViewTitle.getTag().toString());
							startActivity(intent);
						}
					}
				});
			}		
			// With no connection an error banner is added on top of the frame and slides in,
			// whether or not a list was received.
			if(!conn){
				FrameLayout frameLayoutMain = (FrameLayout) findViewById(R.id.frameLayoutVideo);		
				final View errConnMess = getLayoutInflater().inflate(R.layout.notificatrion_header, null);

				TextView textView = (TextView) errConnMess.findViewById(R.id.textViewNotificationHeader);
				textView.setText(getString(R.string.conneccionError));
				textView.setBackgroundColor(getResources().getColor(R.color.notification_error));

				frameLayoutMain.addView(errConnMess);

				Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_top_bottom);
				anim.setStartOffset(0);
				errConnMess.startAnimation(anim);

				// The banner is hidden after 3000 ms only when there is a list behind it; with no
				// connection and no videos it stays visible.
				if(videoList.size() != 0){
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							try{
								Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_bottom_top_hide);
								anim.setStartOffset(0);

								errConnMess.startAnimation(anim);
								// INVISIBLE is set right after the hide animation starts; the view
								// stays attached to the frame, and each call adds a new one.
								errConnMess.setVisibility(View.INVISIBLE);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}, 3000);
				}
			}
			// The lookup searches the whole hierarchy, so any banner already present, including an
			// earlier error banner, stops a second empty-list warning from being added.
			if(conn && videoList.size() == 0 && findViewById(R.id.textViewNotificationHeader) == null){
				FrameLayout frameLayoutMain = (FrameLayout) findViewById(R.id.frameLayoutVideo);		
				final View errConnMess = getLayoutInflater().inflate(R.layout.notificatrion_header, null);

				TextView textView = (TextView) errConnMess.findViewById(R.id.textViewNotificationHeader);
				textView.setText(getString(R.string.listaVideoEmpty));
				textView.setBackgroundColor(getResources().getColor(R.color.notification_warning));

				frameLayoutMain.addView(errConnMess);			
			}
		}
		catch(Exception ex) {
			// Any exception is printed and swallowed, leaving the screen in whatever state it had
			// reached.
			ex.printStackTrace();
		}
	}

	public void logout(String msgError){
		// The message is shown as a long toast and LoginActivity is started on top; this activity
		// is not finished here.
		Utils.resetAllSharedPref(this, true);
		Toast.makeText(mContext, msgError, Toast.LENGTH_LONG).show();
		startActivity(new Intent(this, LoginActivity.class));
	}

}
