/*
 * Fetches a list for RicaricheActivity. It POSTs the user and token saved in "login", parses the
 * JSON array under TAG_TAGLI into TagliRicaricheDataClass items and passes them to buildPage.
 * onPreExecute must run first, since doInBackground reads the preferences it loads. doInBackground
 * leaves its outcome in the result and valido fields, which onPostExecute uses to choose between
 * an offline page, a logout, a toast or the filled page.
 */
package com.zalveria.mytonic.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalveria.mytonic.R;
import com.zalveria.mytonic.RicaricheActivity;
import com.zalveria.mytonic.classes.TagliRicaricheDataClass;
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

public class AsyncTaskGetRicariche extends
		AsyncTask<Void, Void, List<TagliRicaricheDataClass>> {

	RicaricheActivity ricaricheActivity;
	Context context;
	ProgressBar progressBarTagliRic;
	StringBuilder stringBuilder;
	BufferedReader bufferedReader = null;
	InputStream inputStream;
	TagliRicaricheDataClass mTagliRicaricheObj;
	String message;
	/**
	 * 2 until a reply is parsed; 1 is success, 0 makes onPostExecute show message, and -1 is set
	 * when auth is 0.
	 */
	Integer valido = 2;
	SharedPreferences sharedPreferencesLogin;
	/**
	 * An empty string is the failure signal for onPostExecute; it stays empty on connection errors
	 * and is reset on a JSON error.
	 */
	String result = "";

	public AsyncTaskGetRicariche(Context context,
			RicaricheActivity ricaricheActivity) {
		this.context = context;
		this.ricaricheActivity = ricaricheActivity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Loaded here on the main thread before doInBackground reads user and token from it.
		sharedPreferencesLogin = this.ricaricheActivity.getSharedPreferences(
				"login", Context.MODE_PRIVATE);

		progressBarTagliRic = (ProgressBar) this.ricaricheActivity
				.findViewById(R.id.progressBarTagliRicariche);
		progressBarTagliRic.setVisibility(ProgressBar.VISIBLE);

	}

	@Override
	protected List<TagliRicaricheDataClass> doInBackground(Void... params) {

		// Returned empty on every failure path.
		List<TagliRicaricheDataClass> list = new ArrayList<TagliRicaricheDataClass>();
		try {
			HttpClient httpclient = Utils.createHttpClient();

			HttpPost httppost = new HttpPost(Constants.DOMAINOPENCIAO
					+ Constants.TAG_GETRICARICHE);

			List<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("query", String.format(
					Constants.TAG_QUERY_ELENCO_TAGLI,
					sharedPreferencesLogin.getString("user", ""),
					sharedPreferencesLogin.getString("token", ""))));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			inputStream = entity.getContent();

		} catch (Exception e) {

			Log.e("log_tag",
					"Error in http connection " + e.toString());
			// Connection failures return with result still empty, which onPostExecute treats as
			// offline.
			return list;
		}

		// convert response to string
		try {
			// The reader uses an 8-character buffer, and lines are joined without separators.
			bufferedReader = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"), 8);
			stringBuilder = new StringBuilder();

			String line;
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line);
			}
			inputStream.close();
			result = stringBuilder.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result "
					+ e.toString());
			return list;
		}

		JSONObject json;
		try {
			json = new JSONObject(result);

			// TAG VALIDO
			valido = json.getInt("valido");
			if (valido == 1) { // connessione ok
				JSONArray elenco_ricariche = json.getJSONArray(Constants.TAG_TAGLI);
				// buildList adds to the list passed in and returns the same object.
				list = buildList(elenco_ricariche, list);
			} else {

				// TAG AUTH
				if (json.has("auth")) {
					if (json.getInt("auth") == 0) {
						valido = -1;
					}
				}

				message = json.getString("errore");

			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Clearing result makes a malformed reply look like a connection error to
			// onPostExecute.
			result = "";
		}

		return list;
	}

	@Override
	protected void onPostExecute(List<TagliRicaricheDataClass> list) {
		super.onPostExecute(list);

		// status code and validation
		if (result.equals("")) {
			// connection error
			this.ricaricheActivity.buildPage(list, false, "");

		} else {
			// connection ok
			switch (valido) {
			case (-1):
				this.ricaricheActivity.logout(message);
				return;
			case (0):
				// valido 0 only shows the server message; no page is built below because valido is
				// not 1.
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				break;
			}

			// connection ok
			if ((list.size() != 0) && (valido == 1)) {
				this.ricaricheActivity.buildPage(list, true,
						sharedPreferencesLogin.getString("user", ""));
			}

		}

		progressBarTagliRic.setVisibility(ProgressBar.INVISIBLE);

	}

	/**
	 * Each object must carry all six fields; a missing one throws, ends the loop and keeps the
	 * items already added.
	 */
	public List<TagliRicaricheDataClass> buildList(JSONArray arr,
			List<TagliRicaricheDataClass> list) {
		JSONObject p;
		try {
			for (int i = 0; i < arr.length(); i++) {
				p = arr.getJSONObject(i);
				mTagliRicaricheObj = new TagliRicaricheDataClass(
						p.getString("valorericarica"), p.getString("id"),
						p.getString("valoreeconomico"), p.getString("nome"),
						p.getString("labelv"), p.getString("labele"));

				list.add(mTagliRicaricheObj);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

}
