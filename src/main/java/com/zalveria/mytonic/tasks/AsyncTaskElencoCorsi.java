/*
 * Fetches the course list from the remote service and hands it to whichever of two fragments
 * started the task, falling back to a copy cached in shared preferences when the fresh fetch
 * yields nothing. onPreExecute must run first: it finds the host activity, shows the progress bar
 * and opens the "login" and "fullcorsi" preference files that doInBackground reads and writes.
 * doInBackground posts the stored user and token, reads the JSON reply, filters its course array
 * into the shared list field through buildListProfilo and caches the raw reply on success.
 * onPostExecute then passes the list on, shows an error, logs out, or rebuilds the list from the
 * cache.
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
import com.zalveria.mytonic.classes.CorsiElencoDataClass;
import com.zalveria.mytonic.fragments.CorsiCategoriaFragment;
import com.zalveria.mytonic.fragments.CorsiElencoFragment;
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

public class AsyncTaskElencoCorsi extends AsyncTask<String, Void, List<CorsiElencoDataClass>> {

	InputStream inputStream;
	BufferedReader bufferedReader = null;
	StringBuilder stringBuilder;
	/**
	 * Raw JSON text of the reply; it is cached verbatim under "fullcorsi" when valido is 1.
	 */
	String result;
	/**
	 * First execute() parameter; buildListProfilo compares each course's tipologia with it.
	 */
	String arg;
	Context context;
	SharedPreferences sharedPreferencesLogin;
	SharedPreferences mPrefs;
	SharedPreferences.Editor editor;

	/**
	 * fragment is checked first everywhere and categoriaFragment is used when it is null, so at
	 * least one of the two must be non-null.
	 */
	CorsiElencoFragment fragment;
	CorsiCategoriaFragment categoriaFragment;

	/**
	 * Result list shared by doInBackground, onPostExecute and buildListProfilo; buildListProfilo
	 * appends to it rather than starting a new list.
	 */
	List<CorsiElencoDataClass> list = new ArrayList<CorsiElencoDataClass>();
	CorsiElencoDataClass mCorsiElencoDataClass;
	/**
	 * Server status: 1 success, 0 error, -1 after an auth failure; it stays 2 when the request or
	 * reading fails or the reply has no "valido".
	 */
	Integer valido = 2;
	String message;
	ProgressBar progressBar;

	
	public AsyncTaskElencoCorsi(Context context, CorsiElencoFragment fragment, CorsiCategoriaFragment categoriaFragment) {
		this.context = context;
		this.fragment = fragment;
		this.categoriaFragment = categoriaFragment;
	}
	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Code here WILL BE executed before calling doInBackground()...
		// Here, you can set up progressBar or show a dialog..
		Activity act;
		
		if (fragment != null) { act = fragment.getActivity(); } else { act = categoriaFragment.getActivity(); }
		progressBar = (ProgressBar) act.findViewById(R.id.progressBarLoading);
		progressBar.setVisibility(ProgressBar.VISIBLE);
		// The preferences are fetched here on the UI thread so they are ready before
		// doInBackground reads them.
		sharedPreferencesLogin = act.getSharedPreferences("login", Context.MODE_PRIVATE);
		mPrefs = act.getSharedPreferences("fullcorsi", Context.MODE_PRIVATE);
		editor = mPrefs.edit();
	}

	@Override
	protected List<CorsiElencoDataClass> doInBackground(String... params) {

		arg = params[0];
		
		// http post
		try {
			HttpClient httpClient = Utils.createHttpClient();
			HttpPost httpPost = new HttpPost(Constants.DOMAINOPENCIAO
					+ Constants.URL_GETCORSI);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			// The form has a single "query" field, built from the constant template with the
			// stored user and token, each "" when not saved.
			nameValuePairs.add(new BasicNameValuePair("query", String.format(
							Constants.TAG_QUERY_ELENCO_CORSI,
							sharedPreferencesLogin.getString("user", ""),
							sharedPreferencesLogin.getString("token", ""))));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();

			inputStream = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
			// On a connection failure the still empty list is returned and valido stays 2, so
			// onPostExecute shows no error and tries the cache.
			return list;
		}

		// convert response to string
		try {
			// Reads the whole reply as UTF-8, joining the lines without their line breaks.
			bufferedReader = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"), 8);
			stringBuilder = new StringBuilder();

			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line);
			}
			inputStream.close();

			result = stringBuilder.toString();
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
				JSONArray corsi_el = json.getJSONArray(Constants.TAG_CORSI_E);
				// The return value is not needed because buildListProfilo fills the list field
				// that is returned below.
				buildListProfilo(corsi_el);
				
				// put the full corsi list in local storage
				editor.putString("fullcorsi", result);
				// The raw reply is stored so a later run can fall back to it when its own fetch
				// yields an empty list.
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
	protected void onPostExecute(List<CorsiElencoDataClass> list) {
		super.onPostExecute(list);
		
		// An empty list covers a failed connection, a server error and a successful reply with no
		// matching course alike.
		if (list.size() == 0) {
			// Code here WILL BE executed after doInBackground() has finished.
			// Here, you can dismiss progressBar or dialog.
			progressBar.setVisibility(ProgressBar.INVISIBLE);

			// this is for logins, verify or logoff in errors
			if (valido != 1) {
				// Status 0 shows the server message and -1 logs out and returns; any other value,
				// such as 2 after a failed request, goes straight on to the cache.
				switch (valido) {
					case 0:
						Toast.makeText(context, message,
										Toast.LENGTH_LONG).show();	
						// code 0 does not need logout because maybe it is not an auth error
						break;
					case -1:
						if (fragment != null) { fragment.logout(message); } else { categoriaFragment.logout(message); }
						return;
					default: 
						break;
				}
			}
			
			// check if there is some saved data
			if (!mPrefs.getString("fullcorsi", "").equals("")) {
				// When a previous successful reply was cached, it is parsed and filtered with the
				// current arg, then passed with false as the empty case is, while fresh data is
				// passed with true.
				try {
					JSONObject json = new JSONObject( mPrefs.getString("fullcorsi", ""));
					JSONArray corsi_el = json.getJSONArray(Constants.TAG_CORSI_E);
					// buildListProfilo appends to the list field, which is the same object this
					// method received.
					list = buildListProfilo(corsi_el);
					
					if (fragment != null) { fragment.buildProfilo(list, false); } else { categoriaFragment.buildProfilo(list, false); }
					// Returning skips the empty-list notification below; a cache that fails to
					// parse falls through to it instead.
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// notify fragment that no elements are found
			if (fragment != null) { fragment.buildProfilo(list, false); } else { categoriaFragment.buildProfilo(list, false); }

		} else {
			progressBar.setVisibility(ProgressBar.INVISIBLE);
			// A non-empty list only comes from a fresh successful reply, so it is flagged true.
			if (fragment != null) { fragment.buildProfilo(list, true); } else { categoriaFragment.buildProfilo(list, true); }
		}

	}
	
	/**
	 * Filters the JSON course array by arg and appends matches to the list field. With the elenco
	 * fragment, a course is added when its tipologia equals arg; with the categoria fragment, or
	 * when arg equals the all-elements string resource, every course is added. A JSONException,
	 * such as a missing key, stops the loop and keeps what was added so far.
	 */
	public List<CorsiElencoDataClass> buildListProfilo(JSONArray arr) {

		JSONObject p;
		try {
			for (int i = 0; i < arr.length(); i++) {
				p = arr.getJSONObject(i);

				if (p.getString("tipologia").equals(arg) && fragment != null) {
					mCorsiElencoDataClass = new CorsiElencoDataClass(
									p.getString("id"),
									p.getString("nome"), 
									p.getString("crediti"),
									p.getString("tipologia"),
									p.getString("colore")									
									);
					list.add(mCorsiElencoDataClass);
				}
				if (categoriaFragment != null || arg.equals(context.getString(R.string.corsi_first_list_category_allelem))) {
					mCorsiElencoDataClass = new CorsiElencoDataClass(
									p.getString("id"),
									p.getString("nome"), 
									p.getString("crediti"),
									p.getString("tipologia"),
									p.getString("colore")									
									);
					list.add(mCorsiElencoDataClass);
				}
				
			} // end for ciclo

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	
}
