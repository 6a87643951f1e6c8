/*
 * Shows a history list for the signed-in user, loaded by AsyncTaskGetStoricoForma, which onCreate
 * starts with the two arguments "0" and "0". buildStoricoForma and logout are public so the result
 * of that load can be handed back to this activity. buildStoricoForma binds the rows to whichever
 * of a ListView or GridView the current layout contains. It then lays a sliding notification bar
 * over frameLayoutForma when the data came without a connection or when there is nothing to show.
 * ctx keeps the activity so the row click listener can build its Intent.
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveria.mytonic.adapter.BasicListViewAdapterStoricoSDF;
import com.zalveria.mytonic.tasks.AsyncTaskGetStoricoForma;
import com.zalveria.mytonic.utils.Utils;

import java.util.List;

public class StoricoFormaActivity extends ActionBarActivity {

	GridView gridView;
	Context ctx;
	ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storicoforma);
		ctx = this;
		setupActionBar();

		// From Honeycomb on, executeOnExecutor with THREAD_POOL_EXECUTOR lets the task run in
		// parallel rather than queue on the default serial executor; older versions only have
		// execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new AsyncTaskGetStoricoForma(this).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "0", "0" });
		} else {
			new AsyncTaskGetStoricoForma(this).execute(new String[] { "0", "0" });
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Only on API 18 exactly is the action bar shadow drawable set as the foreground of the
		// content frame; every other version leaves the frame untouched.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
			View view = findViewById(android.R.id.content);
			if (view instanceof FrameLayout) {
				FrameLayout content = (FrameLayout) view;
				content.setForeground(getResources().getDrawable(
						R.drawable.actionbar_shadow));
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		// Up navigation is switched on only from API 14; below that the action bar is left as it
		// is.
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

	@SuppressWarnings("deprecation")
	public void buildStoricoForma(final List list, Boolean conn, Integer valido) {
		if (list.size() != 0) {
			
			View header = getLayoutInflater().inflate(R.layout.list_basic_header, null);
			TextView textViewHeader = (TextView) header.findViewById(R.id.textViewListHeader);
			textViewHeader.setText(R.string.forma_text_footer);
			
			final BasicListViewAdapterStoricoSDF arrayAdapter = new BasicListViewAdapterStoricoSDF(
					this, R.layout.list_basic_row, list);
			
			// The layout variant decides the widget. If no ListView with this id exists, the
			// GridView path runs: the header text goes on a header view already in the layout, not
			// the inflated one, and items get no click listener.
			listview = (ListView) findViewById(R.id.listViewProfiloData);
			if (listview == null) {
				((TextView) findViewById(R.id.textViewListHeader)).setText(R.string.forma_text_header);
				gridView = (GridView) findViewById(R.id.gridViewProfiloData);			
				gridView.setAdapter(arrayAdapter);
				
			} else {
				// The header takes position 0, so positions are one ahead of list indexes; the
				// click handler avoids that offset by reading the clicked row's label view.
				listview.addHeaderView(header);
				listview.setAdapter(arrayAdapter);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						TextView textViewLabel = (TextView) view.findViewById(R.id.textViewListLabel);
						Intent intentDettStorico = null;
						// A click on the header row finds no textViewListLabel, so nothing starts.
						// A data row passes its label's tag, as a string, under the extra
						// "dettArr" to StoricoDettFormaActivity, so every row label needs a
						// non-null tag.
						if (textViewLabel != null) {
							intentDettStorico = new Intent(ctx,
									StoricoDettFormaActivity.class);
							intentDettStorico.putExtra("dettArr", textViewLabel.getTag().toString());
							startActivity(intentDettStorico);
						}
					}
				});
				
			}
		}

		// The bar is added on top of frameLayoutForma and slides in from the top. It is hidden
		// later only when rows were shown, so an empty offline page keeps the error visible.
		if (!conn && valido == 2) {

			FrameLayout frameLayoutMain = (FrameLayout) findViewById(R.id.frameLayoutForma);

			final View errConnMess = getLayoutInflater().inflate(
					R.layout.notificatrion_header, null);

			TextView textView = (TextView) errConnMess
					.findViewById(R.id.textViewNotificationHeader);
			textView.setText(getString(R.string.conneccionError));
			textView.setBackgroundColor(getResources().getColor(
					R.color.notification_error));
			frameLayoutMain.addView(errConnMess);

			Animation animation = AnimationUtils.loadAnimation(getBaseContext(),
					R.anim.slide_top_bottom);
			animation.setStartOffset(0);
			errConnMess.startAnimation(animation);

			if (list.size() != 0) {

				// After 3000 ms the bar plays the hide animation and becomes INVISIBLE, which
				// keeps its place in the frame rather than removing it.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Animation animation = AnimationUtils.loadAnimation(
								getBaseContext(), R.anim.slide_bottom_top_hide);
						animation.setStartOffset(0);
						errConnMess.startAnimation(animation);
						errConnMess.setVisibility(View.INVISIBLE);
					}
				}, 3000);
			}
		}

		if (list.size() == 0 && valido == 1) {
			FrameLayout frameLayoutMain = (FrameLayout) findViewById(R.id.frameLayoutForma);

			final View errConnMess = getLayoutInflater().inflate(
					R.layout.notificatrion_header, null);
			TextView textView = (TextView) errConnMess
					.findViewById(R.id.textViewNotificationHeader);
			textView.setText(getString(R.string.storicoforma_empty));
			textView.setBackgroundColor(getResources().getColor(
					R.color.notification_message));
			frameLayoutMain.addView(errConnMess);

			Animation animation = AnimationUtils.loadAnimation(getBaseContext(),
					R.anim.slide_top_bottom);
			animation.setStartOffset(0);
			errConnMess.startAnimation(animation);

			if (list.size() != 0) {

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Animation animation = AnimationUtils.loadAnimation(
								getBaseContext(), R.anim.slide_bottom_top_hide);
						animation.setStartOffset(0);
						errConnMess.startAnimation(animation);
						errConnMess.setVisibility(View.INVISIBLE);
					}
				}, 3000);
			}
		}
	}

	/**
	 * Clears all stored shared preferences through Utils, shows err as a long toast and opens
	 * LoginActivity; finish() is not called here.
	 */
	public void logout(String err) {
		Utils.resetAllSharedPref(this, true);
		Toast.makeText(this, err, Toast.LENGTH_LONG).show();
		Intent login = new Intent(this, LoginActivity.class);
		startActivity(login);

	}
}
