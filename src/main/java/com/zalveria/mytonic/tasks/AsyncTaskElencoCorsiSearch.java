/*
 * Searches the course list cached under fullcorsi for names containing a query, with no network
 * call, and passes the matches to SearchCorsiResultsActivity. onPreExecute shows the progress bar
 * and opens the cache, doInBackground parses the cached JSON and filters it through
 * buildListProfilo, and onPostExecute hides the bar and hands over the result.
 */
package com.zalveria.mytonic.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.zalveria.mytonic.R;
import com.zalveria.mytonic.SearchCorsiResultsActivity;
import com.zalveria.mytonic.classes.CorsiElencoDataClass;
import com.zalveria.mytonic.utils.Constants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskElencoCorsiSearch extends AsyncTask<String, Void, List<CorsiElencoDataClass>> {

    SearchCorsiResultsActivity searchCorsiResultsActivity;
    String result, query;
    CorsiElencoDataClass mCorsiElencoDataClass;
    InputStream inputStream;
    StringBuilder stringBuilder;
    SharedPreferences sharedPreferencesLogin;
    SharedPreferences mPrefs;
    SharedPreferences.Editor editor;
    Activity act;

    BufferedReader bufferedReader = null;
    /**
     * Matches accumulate here, and the task returns this same object.
     */
    List<CorsiElencoDataClass> list = new ArrayList<>();
    ProgressBar progressBar;


    public AsyncTaskElencoCorsiSearch(SearchCorsiResultsActivity act) {
        this.searchCorsiResultsActivity = act;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        this.act = searchCorsiResultsActivity;

        // The bar must exist in the activity layout, since it is used without a null check here
        // and in onPostExecute.
        progressBar = (ProgressBar) act.findViewById(R.id.progressBarLoading);
        progressBar.setVisibility(View.VISIBLE);

        sharedPreferencesLogin = act.getSharedPreferences("login", Context.MODE_PRIVATE);
        mPrefs = act.getSharedPreferences("fullcorsi", Context.MODE_PRIVATE);
        editor = mPrefs.edit();
    }

    @Override
    protected List<CorsiElencoDataClass> doInBackground(String... strings) {
        // Only the first string is used as the query, so execute needs at least one argument.
        this.query = strings[0];

        // SHARED PREFERENCES
        if (!mPrefs.getString("fullcorsi", "").equals("")) {
            try {
                JSONObject json = new JSONObject(mPrefs.getString("fullcorsi", ""));
                JSONArray corsi_el = json.getJSONArray(Constants.TAG_CORSI_E);

                buildListProfilo(corsi_el);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    @Override
    protected void onPostExecute(List<CorsiElencoDataClass> listFull) {
        super.onPostExecute(listFull);

        // Both branches do the same work, so the activity receives the list whatever its size,
        // empty included.
        if (listFull.size() == 0) {
            progressBar.setVisibility(View.INVISIBLE);

            searchCorsiResultsActivity.buildProfilo(listFull);

        } else {
            progressBar.setVisibility(View.INVISIBLE);

            searchCorsiResultsActivity.buildProfilo(listFull);
        }
    }

    /**
     * Appends matching courses to the shared list and returns it; a JSONException stops the scan,
     * keeping matches found so far.
     */
    public List<CorsiElencoDataClass> buildListProfilo(JSONArray argList) {
        try {

            for (int i = 0; i < argList.length(); i++) {
                JSONObject p = argList.getJSONObject(i);

                String strName = p.getString("nome");
                strName = strName.toLowerCase();
                query = query.toLowerCase();

                // Case-insensitive substring match using default-locale lower-casing. Example:
                // query Yoga and name Hatha YOGA become yoga and hatha yoga, so it matches; an
                // empty query matches every course.
                if (strName.contains(query)) {
                    mCorsiElencoDataClass = new CorsiElencoDataClass(p.getString("id"),
                            p.getString("nome"),
                            p.getString("crediti"),
                            p.getString("tipologia"),
                            p.getString("colore"));

                    list.add(mCorsiElencoDataClass);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }
}
