/*
 * Builds the badge list for DistintiviActivity from the JSON already cached under "fulldata",
 * without any network call. onPreExecute shows the progress bar and opens the preferences.
 * doInBackground turns the TAG_DISTINTIVO array into key, label and value entries. onPostExecute
 * hides the bar and passes the list to buildProfilo with false when it is empty and true
 * otherwise.
 */
package com.zalveria.mytonic.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.zalveria.mytonic.DistintiviActivity;
import com.zalveria.mytonic.R;
import com.zalveria.mytonic.classes.BasicDataClass;
import com.zalveria.mytonic.utils.Constants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskDistintivi extends AsyncTask<String, Void, List<BasicDataClass>> {
	
    InputStream inputStream;
    String result;
    BufferedReader bufferedReader = null;
    StringBuilder stringBuilder;
    
    SharedPreferences sharedPreferencesLogin;
    SharedPreferences mPrefs;
    ProgressBar progressBar;
    DistintiviActivity distintiviActivity;
    /**
     * buildListProfilo appends to this same list, and doInBackground returns it.
     */
    List<BasicDataClass> list = new ArrayList<BasicDataClass>();
	BasicDataClass		mBasicDataClass;
    
	/**
	 * Costruttore della classe: riceve in input l'activity di riferimento;
	 * @param distintiviActivity
	 */
    public AsyncTaskDistintivi(DistintiviActivity distintiviActivity) {
        this.distintiviActivity = distintiviActivity;
    }
    
    protected void onPreExecute() {
        super.onPreExecute();
        // Mostro subito la progress bar di caricamento dati
        progressBar = (ProgressBar) distintiviActivity.findViewById(R.id.progressBarLoading);
        progressBar.setVisibility(View.VISIBLE);
        
        sharedPreferencesLogin = distintiviActivity.getSharedPreferences("login", Context.MODE_PRIVATE);

        // Preferenze in cui viene salvato l'ultimo report disponibile
		mPrefs = distintiviActivity.getSharedPreferences("fulldata", Context.MODE_PRIVATE);
    }
    
    protected List<BasicDataClass> doInBackground(String... params) {   
    	// With no cached data, the empty list is returned and shown with the flag false.
    	if (!mPrefs.getString("fulldata", "").equals(""))
    	{
    		try 
    		{
    			JSONObject 	jsonObject = new JSONObject(mPrefs.getString("fulldata", ""));
    			JSONArray	jsonArray = jsonObject.getJSONArray(Constants.TAG_DISTINTIVO);
    			// A missing array or malformed JSON leaves the list empty, or partly filled if an
    			// element fails.
    			list = buildListProfilo ( jsonArray );
    		} catch (JSONException e1) {e1.printStackTrace();}
    		return list;
    		
    	} 
    	return list;
    	
    }

    protected void onPostExecute(List<BasicDataClass> list) {

        super.onPostExecute(list);
    	// The flag is false only when no badge was read.
    	if (list.size() == 0){       
	        // List was empty
	    	progressBar.setVisibility(View.INVISIBLE);
	        distintiviActivity.buildProfilo(list, false);
	        
    	} else {
    		progressBar.setVisibility(View.INVISIBLE);
	        // Build list with new values
	        distintiviActivity.buildProfilo(list, true);
	    }
	}

	/**
	 * Adds one entry per element, in order. At the first element missing key, label or value it
	 * stops and keeps what was already added.
	 */
	public List<BasicDataClass> buildListProfilo( JSONArray jsonArray )
	{
    	try {
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject 	jsonObject2 = jsonArray.getJSONObject(i);
				mBasicDataClass = new BasicDataClass(jsonObject2.getString("key"),
														jsonObject2.getString("label"),
														jsonObject2.getString("value")													 
														);
				list.add(mBasicDataClass);
			}
			
		} catch (JSONException e) {e.printStackTrace(); return list;} 
		return list;
	}
    
}
