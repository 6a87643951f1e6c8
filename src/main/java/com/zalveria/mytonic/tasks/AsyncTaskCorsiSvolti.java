/*
 * Loads the user's completed courses in the background and hands them to CorsiSvoltiFragment,
 * together with credit and next life setup values read from the cached "fulldata" preferences.
 * onPreExecute shows the progress bar and opens the "login" and "fullcorsisvolti" preferences.
 * doInBackground posts a query with the stored user and token and parses the JSON reply. On
 * success it fills the shared field list and caches the raw reply. The fields valido, message and
 * emptyCorsi carry the outcome to onPostExecute, which shows the fresh list or falls back to the
 * last cached reply.
 */
package com.zalveria.mytonic.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalveria.mytonic.R;
import com.zalveria.mytonic.classes.CorsiSvoltiDataClass;
import com.zalveria.mytonic.fragments.CorsiSvoltiFragment;
import com.zalveria.mytonic.utils.Constants;
import com.zalveria.mytonic.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

public class AsyncTaskCorsiSvolti extends AsyncTask<String, Void, List<CorsiSvoltiDataClass>> {
	
    InputStream inputStream;
    String result, message;
    BufferedReader bufferedReader = null;
    StringBuilder stringBuilder;
    Activity act;
    
    SharedPreferences sharedPreferencesLogin;
    SharedPreferences mPrefs;
    SharedPreferences.Editor editor;
    ProgressBar progressBar;
    CorsiSvoltiFragment fragment;
    /**
     * Shared by doInBackground, buildListProfilo and onPostExecute: buildListProfilo appends here
     * and the same instance is what doInBackground returns.
     */
    List<CorsiSvoltiDataClass> list = new ArrayList<CorsiSvoltiDataClass>();
	CorsiSvoltiDataClass mCorsiSvoltiDataClass;
	
	/**
	 * Set to 1 only when the reply cannot be parsed or lacks an expected key; with no cached
	 * report, onPostExecute then passes true to buildProfiloCorsiSvolti.
	 */
	Integer emptyCorsi = 0;
	/**
	 * Stays 2 when the request, the read or the JSON parse fails before the reply's own value is
	 * read; 2 takes the default branch in onPostExecute, like 1, and so shows the cached report.
	 * It becomes -1 when the reply has auth set to 0.
	 */
	Integer valido = 2; // Inizializzo il parametro valido, che serve per analizzare l'esito della chiamata
    
	/**
	 * Costruttore della classe: riceve in input il fragment di riferimento;
	 * @param fragment
	 */
    public AsyncTaskCorsiSvolti(CorsiSvoltiFragment fragment) {
        this.fragment = fragment;
    }
    
    protected void onPreExecute() {
        super.onPreExecute();
        // Mostro subito la progress bar di caricamento dati
        act = fragment.getActivity();
        // The fragment must be attached here, because its activity supplies both the progress bar
        // and the preferences.
        progressBar = (ProgressBar) act.findViewById(R.id.progressBarLoadingSvolti);
        progressBar.setVisibility(View.VISIBLE);
        
        sharedPreferencesLogin = act.getSharedPreferences("login", Context.MODE_PRIVATE);

        // Preferenze in cui viene salvato l'ultimo report disponibile
		mPrefs = act.getSharedPreferences("fullcorsisvolti", Context.MODE_PRIVATE);
	    // The editor is used from doInBackground to store the raw reply as the fallback report.
	    editor = mPrefs.edit();
    }
    
    protected List<CorsiSvoltiDataClass> doInBackground(String... params) {   
    	
		try {
			HttpClient     httpClient = Utils.createHttpClient();
			HttpPost       httpPost   = new HttpPost(Constants.DOMAINOPENCIAO + Constants.URL_GETCORSI_SVOLTI);
	        
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	     
	        // User and token come from the "login" preferences and are empty strings if they were
	        // never stored.
	        String data = String.format(Constants.TAG_QUERY_ELENCO_CORSI, 
	        		sharedPreferencesLogin.getString("user", ""), 
	        		sharedPreferencesLogin.getString("token", "") );
	        
	        nameValuePairs.add(new BasicNameValuePair("query", data));
	        
	        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        HttpResponse response = httpClient.execute(httpPost);

	        HttpEntity entity = response.getEntity();
	        inputStream = entity.getContent();

		} catch (Exception e) {
		    Log.e("log_tag", "Error in http connection "+e.toString());
		    return list;
		}
		
		// convert response to string
		try {
		    // Lines are joined without separators, which keeps the JSON text intact.
		    bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
		    stringBuilder = new StringBuilder();
		    
		    String line = null;
		    while ((line = bufferedReader.readLine()) != null) 
		    {
		         stringBuilder.append(line);
		    }
		    
		    inputStream.close();
		    
		    result = stringBuilder.toString();    
		} catch (Exception e) 
		{
		    Log.e("log_tag", "Error converting result " + e.toString());
		    return list;
		}

		
		// try parse the string to a JSON object
	    try 
	    {
	    	JSONObject jsonObject = new JSONObject(result);
	    	// A reply without "valido" throws here and ends in the catch below with emptyCorsi set
	    	// to 1.
	    	valido = jsonObject.getInt("valido");
	    	
	    	// Only a valid reply fills the list and replaces the cached report; a valid reply with
	    	// an empty array is cached too, so the fallback later finds zero courses.
	    	if (1 == valido){
	    		JSONArray jsonArray	= jsonObject.getJSONArray(Constants.TAG_CORSI_S);
		    	buildListProfilo( jsonArray );
		    	
	    		editor.putString("fullcorsisvolti", result);
		        editor.commit();
	    	}else{
	    		// auth equal to 0 turns valido into -1, so onPostExecute logs the user out with
	    		// the server's message.
	    		if (jsonObject.has("auth") && 0 == jsonObject.getInt("auth")){
	    			valido = -1;
	    		}
	    		message = jsonObject.getString("errore");
	    	}
	    } catch (JSONException e) 
	    {
	    	e.printStackTrace();
	    	emptyCorsi = 1;
	    }
		
	   return list;
    }

    protected void onPostExecute(List<CorsiSvoltiDataClass> list) 
    {
        super.onPostExecute(list);
        // recupero dal full data i crediti e i giorni mancanti al prossimo life setup
        String credMotConq = "", credModTarg = "", daysToLifeSetup = "";
		SharedPreferences fullDataPrefs = act.getSharedPreferences("fulldata", Context.MODE_PRIVATE); 
        try {
			// With no "fulldata" cached, parsing the empty string throws and all three values stay
			// empty.
			JSONObject 	jsonObject = new JSONObject(fullDataPrefs.getString("fulldata", ""));
			JSONArray 	jsonArray = jsonObject.getJSONArray(Constants.TAG_ALLENAMENTO);
		
			for (int n = 0; n < jsonArray.length(); n++)
			{
				JSONObject jsonObject2 = jsonArray.getJSONObject(n);
				if (jsonObject2.getString("key").equals("lscmacq")) credMotConq = jsonObject2.getString("value");
			
				if (jsonObject2.getString("key").equals("lscmpros")) credModTarg = jsonObject2.getString("label") + " " + jsonObject2.getString("value") + " CM";
			
				if (jsonObject2.getString("key").equals("lspros")) {
				
					String dataStr = jsonObject2.getString("value");
					DateFormat dataFormat = new SimpleDateFormat("dd/MM/yyyy");
					Date data = new Date();
					try {
						data = dataFormat.parse(dataStr);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Date currDate = new Date();
					// Truncating toward zero then adding 1 gives, at 15:00: a target of tomorrow
					// gives 9h, so 0+1=1; today gives -15h, so 0+1=1; yesterday gives -39h, so
					// -1+1=0, which shows the expired text. A date that fails to parse stays at
					// the current time, which also gives 1.
					Long days = ((data.getTime() - currDate.getTime()) / (24 * 60 * 60 * 1000)) + 1;
					if(days <= 0){
						daysToLifeSetup = fragment.getString(R.string.corsi_svolti_tonic_setup_scad);
					}else{
						daysToLifeSetup = days.toString();
					}
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
        
    	// An empty list covers both a failed call and a valid reply with no courses.
    	if (list.size() == 0){       
	        // List was empty: handle the server response and fall back to the last saved report
	    	progressBar.setVisibility(View.INVISIBLE);
	    	
	    	switch (valido)
	    	{
            // An expired login logs out and returns without building the list.
            case -1:
                if (null != fragment){
                    fragment.logout(message);
                }
                return;
	    	// Other server errors show the server message, then fall through to the cached report.
	    	case 0:
	    		Toast.makeText(act.getApplicationContext(), message,Toast.LENGTH_LONG).show();
	    		break;
	    	case 1:
	    	default:
	    		break;
    		}
	        
	        // Recupero l'ultimo report disponibile e lo carico
	    	if (!mPrefs.getString("fullcorsisvolti", "").equals(""))
	    	{
	    		try 
	    		{
	    			JSONObject 	jsonObject = new JSONObject (mPrefs.getString("fullcorsisvolti", ""));
	    			JSONArray	jsonArray = jsonObject.getJSONArray(Constants.TAG_CORSI_S);
	    			// A cache holding zero courses is built with the flag true.
	    			if (jsonArray.length() == 0) 
	    			{
	    				fragment.buildProfiloCorsiSvolti(list, true, credMotConq, credModTarg, daysToLifeSetup);
	    				return;
	    			}
	    			// buildListProfilo appends to the field list, which is the same object as this
	    			// parameter.
	    			list = buildListProfilo ( jsonArray );
	    		} catch (JSONException e) {e.printStackTrace(); return;}
	    		
                fragment.buildProfiloCorsiSvolti(list, false, credMotConq, credModTarg, daysToLifeSetup);
	        } else
	        {
	        	// With no cache, the flag is true only after a parse failure.
	        	if (emptyCorsi == 1) fragment.buildProfiloCorsiSvolti(list, true, credMotConq, credModTarg, daysToLifeSetup);
	        	else fragment.buildProfiloCorsiSvolti(list, false, credMotConq, credModTarg, daysToLifeSetup);
	        }
	        
    	} else {
  
    		// Fresh courses are built with the flag true.
    		progressBar.setVisibility(View.INVISIBLE);
	        // Build list with new values
	   	    		
    		fragment.buildProfiloCorsiSvolti(list, true, credMotConq, credModTarg, daysToLifeSetup);
	    }
	}

	/**
	 * Appends one course per array element, adding " CM" to the credits, so "12" becomes "12 CM".
	 * At the first element missing a key it stops and keeps the courses already added.
	 */
	public List<CorsiSvoltiDataClass> buildListProfilo( JSONArray jsonArray )
	{
    	try {
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				mCorsiSvoltiDataClass = new CorsiSvoltiDataClass(jsonObject2.getString("nome"),
														jsonObject2.getString("crediti") + " CM",
														jsonObject2.getString("data"),
														jsonObject2.getString("id"), 
														jsonObject2.getString("colore")
														);
				list.add(mCorsiSvoltiDataClass);
			}
			
		} catch (JSONException e) {e.printStackTrace(); return list;} 
		return list;
	}	
}
