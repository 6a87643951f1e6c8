/*
 * Runs a course search for each search intent, both the one that created the activity and any
 * later one delivered to it. The query goes to AsyncTaskElencoCorsiSearch, and the result list
 * comes back through buildProfilo. There the courses are sorted by name and listed. Tapping one
 * asks for a date and sends the course code with that date through AsyncTaskInvioCorso. The fields
 * ctx, codiceCorso, fulldata and ll carry state from the tap to the dialog's OK handler.
 * insertSuccess, insertFailed and logout are public; each shows a toast, and insertSuccess and
 * logout then move to another screen.
 */
package com.zalveria.mytonic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalveria.mytonic.adapter.CorsiElencoListViewAdapter;
import com.zalveria.mytonic.classes.CorsiElencoDataClass;
import com.zalveria.mytonic.tasks.AsyncTaskElencoCorsiSearch;
import com.zalveria.mytonic.tasks.AsyncTaskInvioCorso;
import com.zalveria.mytonic.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SearchCorsiResultsActivity extends ActionBarActivity {

	AlertDialog.Builder insertAlert;
	Context ctx;
	TextView textViewNameCorso;
	ListView listview;
	String fulldata;
	String codiceCorso;
	DatePicker datePicker;
	TimePicker timePicker;
	LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchcorsi);
		handleIntent(getIntent());
		ctx = this;
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Applies the action bar shadow workaround only on API level 18 exactly.
        if(Build.VERSION.SDK_INT==Build.VERSION_CODES.JELLY_BEAN_MR2){
        	View view = findViewById(android.R.id.content);
        	if (view instanceof FrameLayout) {
        		FrameLayout frameLayout = (FrameLayout) view;
        		frameLayout.setForeground(getResources().getDrawable(R.drawable.actionbar_shadow));
        	}
        }
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// Only the SEARCH action starts a search, and other intents do nothing. The "query" extra
		// goes to the task as read, even when it is null.
		if ("android.intent.action.SEARCH".equals(intent.getAction())) {
			String query = intent.getStringExtra("query");
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				AsyncTaskElencoCorsiSearch asyncCorsi = new AsyncTaskElencoCorsiSearch(this);
				asyncCorsi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
			} else {
				AsyncTaskElencoCorsiSearch asyncCorsi = new AsyncTaskElencoCorsiSearch(this);
				asyncCorsi.execute(query);
			}
		}
	}

	public void buildProfilo(List list){

		// A non-empty list is sorted and shown. An empty list instead adds a "no items" banner to
		// the main frame.
		if(list.size()!=0){
			View header = getLayoutInflater().inflate(R.layout.list_basic_header, null);
			TextView textViewHeader = (TextView)header.findViewById(R.id.textViewListHeader);;
			textViewHeader.setText(R.string.corsi_title_header_elenco_corsi);

			// Sorts by getNome with String.compareTo, which is case-sensitive: "Yoga" comes before
			// "aerobica" because uppercase letters sort first. A null name throws.
			Comparator comp = new Comparator<CorsiElencoDataClass>(){
				@Override
				public int compare(CorsiElencoDataClass p1, CorsiElencoDataClass p2) {
					return p1.getNome().compareTo(p2.getNome());
				}
			};

			// Collections.sort reorders the list that was passed in, so the caller's list changes
			// too.
			Collections.sort(list, comp);
			CorsiElencoListViewAdapter adapter = new CorsiElencoListViewAdapter(this, R.layout.list_corsi_elenco_row, list);

			listview = (ListView)findViewById(R.id.listViewProfiloData);
			// The header is added before the first setAdapter, which older ListView versions
			// require, and only once: a later search keeps it.
			if (listview.getHeaderViewsCount() == 0)
				listview.addHeaderView(header);
			listview.setAdapter(adapter);

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

					// Only row views that contain the label get the date dialog. A tap on any view
					// without it does nothing.
					textViewNameCorso = (TextView)view.findViewById(R.id.textViewListLabel);

					if(textViewNameCorso!=null){
						// The label's tag carries the course code, which the OK handler sends. A
						// row whose tag is null would throw here.
						codiceCorso = textViewNameCorso.getTag().toString();

						// A new layout is inflated for each tap, so each dialog starts with fresh
						// pickers. The shared ll field always points at the latest one.
						ll = (LinearLayout)getLayoutInflater().inflate(R.layout.calendar_alertdialog, null);

						insertAlert = new AlertDialog.Builder(ctx);

						insertAlert.setTitle(textViewNameCorso.getText()+"\nData corso");
						insertAlert.setView(ll);

						insertAlert.setCancelable(true);

						insertAlert.setPositiveButton(getString(R.string.corsi_alertdialog_insert_Ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								datePicker =(DatePicker)ll.findViewById(R.id.datePicker);

								Calendar cal = Calendar.getInstance();
								cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
								cal.set(Calendar.MONTH, datePicker.getMonth());
								cal.set(Calendar.YEAR, datePicker.getYear());

								// Only hour and minute are zeroed. Seconds and milliseconds keep
								// their current values, but the "yyyy-MM-dd HH:mm" format hides
								// them, so fulldata always ends in " 00:00".
								cal.set(Calendar.HOUR_OF_DAY, 0);
								cal.set(Calendar.MINUTE, 0);

								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								fulldata = format.format(cal.getTimeInMillis());

								Long datanow = new Date().getTime();
								// Sends only dates whose midnight has already passed, which
								// includes today. A date in the future gets the wrong-date toast
								// instead. The second task argument is passed as null.
								if(datanow > cal.getTimeInMillis()){
									if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										AsyncTaskInvioCorso invioCorso = new AsyncTaskInvioCorso(ctx, null, SearchCorsiResultsActivity.this);
										invioCorso.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, codiceCorso, fulldata);
									} else {
										AsyncTaskInvioCorso invioCorso = new AsyncTaskInvioCorso(ctx, null, SearchCorsiResultsActivity.this);
										invioCorso.execute(codiceCorso, fulldata);
									}
								}else{
									Toast.makeText(ctx, getString(R.string.cosri_toast_wrongdate), Toast.LENGTH_LONG).show();
								}
							}
						});

						insertAlert.setNegativeButton(getString(R.string.corsi_alertdialog_insert_Annulla), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

						insertAlert.show();

					}
				}
			});
		}else{
			// Each empty result adds another banner to the frame, and banners added earlier are
			// not removed.
			FrameLayout frameLayoutMain = (FrameLayout)findViewById(R.id.frameLayoutProfilo);
			View errConnMess = getLayoutInflater().inflate(R.layout.notificatrion_header, null);
			TextView textView = (TextView)errConnMess.findViewById(R.id.textViewNotificationHeader);
			textView.setText(getString(R.string.search_no_items));
			textView.setBackgroundColor(getResources().getColor(R.color.notification_message));
			frameLayoutMain.addView(errConnMess);
		}

	}

	public void insertSuccess(){
		Toast.makeText(this, getString(R.string.corsi_invio_success), Toast.LENGTH_LONG).show();

		Intent intent = new Intent(this, CorsiActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing CorsiActivity to the front and closes the
		// activities above it. The "gosvolti" extra is set to true.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("gosvolti", true);
		startActivity(intent);

	}

	public void insertFailed(String messageres){

		// An empty message means the server gave no text, so a generic no-connection toast is
		// shown. The argument must not be null, because equals is called on it.
		if(messageres.equals(""))
			Toast.makeText(this, getString(R.string.corsi_no_connection_send), Toast.LENGTH_LONG).show();
		else
			Toast.makeText(this, messageres, Toast.LENGTH_LONG).show();
	}

	/**
	 * Same logout steps as elsewhere: clear the stored preferences, show the message and open
	 * LoginActivity, without finishing this activity.
	 */
	public void logout(String message){
		Utils.resetAllSharedPref(ctx, true);
		Toast.makeText(ctx, message,Toast.LENGTH_LONG).show();

		Intent intent=new Intent(ctx, LoginActivity.class);
		startActivity(intent);
	}
}
