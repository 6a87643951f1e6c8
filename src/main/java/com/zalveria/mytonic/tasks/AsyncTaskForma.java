/*
 * Builds the profile screen's data from a JSON snapshot cached in the "fulldata" preferences, with
 * no network call. doInBackground parses the profile array into list and, when present, the
 * documents array into docList. Both build methods append to these fields rather than to fresh
 * lists. onPostExecute hands both lists to FormaActivity.buildProfilo, along with a flag that is
 * true only when profile entries were found.
 */
package com.zalveria.mytonic.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.zalveria.mytonic.FormaActivity;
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

public class AsyncTaskForma extends AsyncTask<String, Void, List<BasicDataClass>> {

    BasicDataClass mBasicDataClass;
    FormaActivity formaActivity;
    BufferedReader bufferedReader = null;
    InputStream inputStream;
    String result;
    StringBuilder stringBuilder;
    ProgressBar progressBar;
    SharedPreferences sharedPreferencesLogin;
    /**
     * Profile rows, each with the unit text appended to its value; filled by buildListProfilo.
     */
    List<BasicDataClass> list = new ArrayList<>();
    /**
     * Document rows, with values kept as-is; filled by buildDocListHome and read directly in
     * onPostExecute.
     */
    List<BasicDataClass> docList = new ArrayList<>();
    SharedPreferences mPrefs;

    public AsyncTaskForma (FormaActivity formaActivity) {
        this.formaActivity = formaActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar = (ProgressBar) formaActivity.findViewById(R.id.progressBarLoading);
        progressBar.setVisibility(View.VISIBLE);
        sharedPreferencesLogin = formaActivity.getSharedPreferences("login", Context.MODE_PRIVATE);
        mPrefs = formaActivity.getSharedPreferences("fulldata", Context.MODE_PRIVATE);
    }

    @Override
    protected List<BasicDataClass> doInBackground(String... params) {
        // An empty or missing cache skips parsing, so the empty list leads to a false flag.
        if (!mPrefs.getString("fulldata","").equals("")) {
            try {
                JSONObject json = new JSONObject(mPrefs.getString("fulldata",""));
                JSONArray profilo = json.getJSONArray(Constants.TAG_FORMA);
                buildListProfilo(profilo);
                // The raw-text check decides whether the documents array is read at all. The
                // profile list is already built by then, so an error here still keeps those rows.
                if (mPrefs.getString("fulldata","").contains("\"documenti\":[")) {
                    JSONArray documenti = json.getJSONArray(Constants.TAG_DOCUMENTI);
                    buildDocListHome(documenti, "documenti");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<BasicDataClass> list) {
        super.onPostExecute(list);
        // The flag passed to buildProfilo only records whether any profile row exists; docList is
        // passed either way.
        if (list.size() == 0) {
            progressBar.setVisibility(View.INVISIBLE);
            formaActivity.buildProfilo(list, docList, false);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            formaActivity.buildProfilo(list, docList, true);
        }
    }

    public List<BasicDataClass> buildListProfilo (JSONArray arr) {
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject p = arr.getJSONObject(i);
                // For example, key "lscmacq" with value "12" becomes "12 " plus the
                // main_text_creditiMotori string. Any other key, such as a fitness value, gets
                // main_text_gradiForma appended instead.
                if (p.getString("key").equals("lscmacq") || p.getString("key").equals("lscmpros")) {
                    mBasicDataClass = new BasicDataClass(p.getString("key"), p.getString("label"), p.getString("value") + " " + formaActivity.getString(R.string.main_text_creditiMotori));
                } else {
                    mBasicDataClass = new BasicDataClass(p.getString("key"), p.getString("label"), p.getString("value") + " " + formaActivity.getString(R.string.main_text_gradiForma));
                }
                list.add(mBasicDataClass);
            }
        } catch (JSONException e) {
            // A malformed entry stops the loop, but the rows added before it stay in list.
            e.printStackTrace();
            return list;
        }
        return list;
    }

    public List<BasicDataClass> buildDocListHome (JSONArray arr, String tipo) {
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject p = arr.getJSONObject(i);
                // Only tipo "documenti" adds rows; any other tipo leaves docList unchanged.
                if (tipo.equals("documenti")) {
                    mBasicDataClass = new BasicDataClass(p.getString("key"), p.getString("label"), p.getString("value"));
                    docList.add(mBasicDataClass);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return docList;
        }
        return docList;
    }
}
