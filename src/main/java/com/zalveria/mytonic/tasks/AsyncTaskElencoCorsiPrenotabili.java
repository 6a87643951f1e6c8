/*
 * Loads the list of bookable classes for one fragment, optionally narrowed by a filter string sent
 * to the server with the stored user and token. onPreExecute must run first to show the progress
 * bar and open the "login" and "fullcorsipre" preference files used on the worker thread.
 * doInBackground posts the query, turns every entry of the reply's array into a
 * CorsiPrenotabiliDataClass through buildListProfilo and caches the raw reply on success.
 * onPostExecute hides the progress bar, shows a toast or logs out when the list is empty and the
 * status says so, and otherwise hands the list to the fragment with a flag for whether the
 * connection worked.
 */
package com.zalveria.mytonic.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalveria.mytonic.R;
import com.zalveria.mytonic.classes.CorsiPrenotabiliDataClass;
import com.zalveria.mytonic.fragments.CorsiPrenotabiliFragment;
import com.zalveria.mytonic.utils.Constants;
import com.zalveria.mytonic.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskElencoCorsiPrenotabili extends AsyncTask<String, Void, List<CorsiPrenotabiliDataClass>> {

	InputStream inputStream;
	BufferedReader bufferedReader = null;
	StringBuilder stringBuilder;
	String result;
	String arg;
	Context context;
	SharedPreferences sharedPreferencesLogin;
	SharedPreferences mPrefs;
	SharedPreferences.Editor editor;

	CorsiPrenotabiliFragment fragment;

	List<CorsiPrenotabiliDataClass> list = new ArrayList<CorsiPrenotabiliDataClass>();
	CorsiPrenotabiliDataClass mCorsiPrenotabiliDataClass;
	/**
	 * Server status: 1 success, 0 error, -1 after an auth failure; it stays 2 when the request or
	 * reading fails or the reply has no "valido".
	 */
	Integer valido = 2;
	String message;
	ProgressBar progressBar;
	/**
	 * Cleared only when the HTTP request itself fails; a failure while reading or parsing leaves
	 * it true.
	 */
	Boolean conn = true;
	/**
	 * Third value for the query template; it is empty when the two-argument constructor is used.
	 */
	String filtroWsListaAttivita = "";

	
	public AsyncTaskElencoCorsiPrenotabili(Context context, CorsiPrenotabiliFragment fragment) {
		this.context = context;
		this.fragment = fragment;
		filtroWsListaAttivita = "";
	}

	public AsyncTaskElencoCorsiPrenotabili(Context context, CorsiPrenotabiliFragment fragment, String filtroForWs) {
		this.context = context;
		this.fragment = fragment;
		filtroWsListaAttivita = filtroForWs;
	}
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Code here WILL BE executed before calling doInBackground()...
		// Here, you can set up progressBar or show a dialog..
		Activity act = fragment.getActivity();
		progressBar = (ProgressBar) act.findViewById(R.id.progressBarLoadingPrenotabili);
		progressBar.setVisibility(ProgressBar.VISIBLE);
		// The preferences are fetched here on the UI thread so they are ready before
		// doInBackground reads them.
		sharedPreferencesLogin = act.getSharedPreferences("login", Context.MODE_PRIVATE);
		mPrefs = act.getSharedPreferences("fullcorsipre", Context.MODE_PRIVATE);
		editor = mPrefs.edit();
		
	}

	@Override
	protected List<CorsiPrenotabiliDataClass> doInBackground(String... params) {

		arg = params[0];
		
		// http post
		try {
			HttpClient httpClient = Utils.createHttpClient();
			HttpPost httpPost = new HttpPost(Constants.DOMAINOPENCIAO
					+ Constants.URL_GETCORSI_PRENOT);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			// The query template takes user, token and filter in that order; user and token
			// default to "" when not stored.
			nameValuePairs.add(new BasicNameValuePair("query", String.format(
							Constants.TAG_QUERY_ELENCO_PRENOT,
							sharedPreferencesLogin.getString("user", ""),
							sharedPreferencesLogin.getString("token", ""),
							filtroWsListaAttivita)));

			
			// the token is masked in the log
			Log.i("QueryCorsiPre ", Constants.DOMAINOPENCIAO + Constants.URL_GETCORSI_PRENOT +
					String.format(Constants.TAG_QUERY_ELENCO_PRENOT,
					sharedPreferencesLogin.getString("user", ""),
					"***",
					filtroWsListaAttivita));
			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();

			inputStream = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
			// Only this failure clears conn, so the fragment later gets false; valido stays 2 and
			// no toast is shown.
			conn = false;
			return list;
		}

		// convert response to string
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"), 8);
			stringBuilder = new StringBuilder();

			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line);
			}
			// Reads the whole reply as UTF-8, joining the lines without their line breaks.
			inputStream.close();

			result = stringBuilder.toString();
			
			Log.i("ElnCorsiPre ", result);
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
			return list;
		}

		// parse json data
		try {
			JSONObject json = new JSONObject(result);
			// getInt throws when "valido" is missing, which lands in the JSONException catch with
			// the list empty and valido still 2.
			valido = json.getInt("valido");
			
			if (valido == 1) {
				JSONArray corsi_el_pre = json.getJSONArray(Constants.TAG_CORSI_PRE);
				// The return value is not needed because buildListProfilo fills the list field
				// that is returned below.
				buildListProfilo(corsi_el_pre);
				editor.putString("fullcorsipre", result);
				editor.commit();
			} else {
				// set invalid query
				if (json.has("auth") && json.getInt("auth") == 0) { valido = -1; }
				// An "auth" of 0 turns the status into -1 so onPostExecute logs out: a reply with
				// valido 0 and auth 0 gives -1, while one without "auth" stays 0 and only shows a
				// toast.
				message = json.getString("errore");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	@Override
	protected void onPostExecute(List<CorsiPrenotabiliDataClass> list) {
		super.onPostExecute(list);
		
		// The bar is hidden before any branch, so every path, logout included, leaves it
		// invisible.
		progressBar.setVisibility(ProgressBar.INVISIBLE);
		
		// Errors are reported only when nothing was parsed; a status of 2 hits the default case
		// and the list still goes to the fragment below.
		if (list.size() == 0) {
			// Code here WILL BE executed after doInBackground() has finished.
			// Here, you can dismiss progressBar or dialog.
			
			// this is for logins, verify or logoff in errors
			switch (valido) {
				case 0:
					Toast.makeText(context, message,
									Toast.LENGTH_LONG).show();	
					// code 0 does not need logout because maybe it is not an auth error
					break;
				case -1:
					// Returning skips buildProfilo, so after an auth failure the fragment only
					// receives the logout call.
					fragment.logout(message); return;
				default: 
					break;
			}
			
		} 
		
		// false tells the fragment that the connection failed
		if (!conn) { fragment.buildProfilo(list, false); } else { fragment.buildProfilo(list, true); }
	}
	
	/**
	 * Turns each array entry into a CorsiPrenotabiliDataClass from seventeen string fields, in the
	 * order the constructor takes them, and appends it to the list field. The keys include spaces
	 * and an accented letter and must match the server's JSON exactly; a missing key throws, which
	 * ends the loop but keeps the entries added before it.
	 */
	public List<CorsiPrenotabiliDataClass> buildListProfilo(JSONArray arr) {

		JSONObject p;
		try {
			for (int i = 0; i < arr.length(); i++) {
				p = arr.getJSONObject(i);
				Log.d("CorsiPre ", p.toString());
				mCorsiPrenotabiliDataClass = new CorsiPrenotabiliDataClass(
									p.getString("data"),
									p.getString("orario"),
									p.getString("club"),
									p.getString("attività"),
									p.getString("categoria"),
									p.getString("colore"),
									p.getString("durata"),
									p.getString("crediti slim"),
									p.getString("crediti power"),
									p.getString("a prenotazione"),
									p.getString("prenotazione obbligatoria"),
									p.getString("sala"),
									p.getString("istruttore"),
									p.getString("descrizione prenotazione"),
									p.getString("posti disponibili"),
									p.getString("id"),
									p.getString("costo")
									);
				list.add(mCorsiPrenotabiliDataClass);								
				
			} // end for ciclo

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	
}
