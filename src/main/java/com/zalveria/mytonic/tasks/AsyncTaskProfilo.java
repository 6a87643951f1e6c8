/*
 * Reads the profile from JSON cached in the "fulldata" preferences, makes no network call, and
 * turns it into key/label/value entries for the profile screen. onPreExecute must run first,
 * because it shows the progress bar and opens both preference files that doInBackground and
 * onPostExecute use. buildListProfilo fills the shared list field, which doInBackground returns.
 * Whenever it meets the "scad" entry it also adds a derived days-to-expiry entry. onPostExecute
 * tells the activity whether any entry was produced.
 */
package com.zalveria.mytonic.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.zalveria.mytonic.ProfiloActivity;
import com.zalveria.mytonic.R;
import com.zalveria.mytonic.classes.BasicDataClass;
import com.zalveria.mytonic.utils.Constants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskProfilo extends AsyncTask<String, Void, List<BasicDataClass>> {

    /**
     * Activity della schermata del profilo
     */
    ProfiloActivity profiloActivity;
    /**
     * Progress bar di caricamento
     */
    ProgressBar progressBar;
    /**
     * Flusso di dati in ingresso
     */
    InputStream inputStream;
    /**
     * Buffer per la conversione dei dati in entrata
     */
    BufferedReader bufferedReader = null;

    /**
     * Crea a string builder per ottenere i messaggi
     */
    StringBuilder stringBuilder;

    /**
     * preference database
     **/
    SharedPreferences sharedPreferencesLogin;

    /**
     * Stringa di risposta dal server
     **/
    String result;
    /**
     * Crea array list per valorizzare i dati ritornati
     */
    List<BasicDataClass> list = new ArrayList<BasicDataClass>();

    BasicDataClass mBasicDataClass;

    /**
     * preference database
     **/
    SharedPreferences mPrefs;

    /**
     * Costruttore
     *
     * @param profiloActivity activity
     */
    public AsyncTaskProfilo(ProfiloActivity profiloActivity) {
        this.profiloActivity = profiloActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar = (ProgressBar) profiloActivity.findViewById(R.id.progressBarLoading);
        progressBar.setVisibility(ProgressBar.VISIBLE);
        sharedPreferencesLogin = profiloActivity.getSharedPreferences("login", Context.MODE_PRIVATE);
        // The "fulldata" file is read under the key "fulldata" as a single JSON object that holds
        // the profile array.
        mPrefs = profiloActivity.getSharedPreferences("fulldata", Context.MODE_PRIVATE);
    }

    @Override
    protected List<BasicDataClass> doInBackground(String... params) {

        // A missing or empty cache skips parsing, so the list stays empty and onPostExecute passes
        // false.
        if (!mPrefs.getString("fulldata", "").equals("")) {

            // prelevo i dati salvati nelle preferences
            try {
                JSONObject json = new JSONObject(mPrefs.getString("fulldata", ""));
                //legge dalla stringa il json array profilo
                JSONArray profilo = json.getJSONArray(Constants.TAG_PROFILO);
                // If parsing fails partway through, the entries added before the failure stay in
                // the list and are still shown.
                buildListProfilo(profilo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<BasicDataClass> list) {
        super.onPostExecute(list);
        // Both branches hide the progress bar. The only difference is the flag, which is true when
        // at least one entry was built.
        if (list.size() == 0) {
            progressBar.setVisibility(ProgressBar.INVISIBLE);
            profiloActivity.buildProfilo(list, false);
        } else {
            progressBar.setVisibility(ProgressBar.INVISIBLE);
            profiloActivity.buildProfilo(list, true);
        }
    }

    /**
     * @param arr JSONArray arr
     * @return list List<BasicDataClass>
     */
    public List<BasicDataClass> buildListProfilo(JSONArray arr) {
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject p = arr.getJSONObject(i);
                mBasicDataClass = new BasicDataClass(p.getString("key"), p.getString("label"), p.getString("value"));
                list.add(mBasicDataClass);
                // The derived "dayscad" entry is added right after the "scad" entry it comes from,
                // so it sits next to it in the list.
                if (p.getString("key").equals("scad")) {
                    String dataStr = p.getString("value");
                    DateFormat dataFormat = new SimpleDateFormat("dd/MM/yyyy");
                    // If the value cannot be parsed, data keeps the current time. The difference
                    // is then a few milliseconds at most, which truncates to 0, so the entry shows
                    // 1 day.
                    Date data = new Date();
                    try {
                        data = dataFormat.parse(dataStr);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Date currDate = new Date();
                    // The parsed date is midnight, and Java division truncates toward zero. Expiry
                    // tomorrow at 10:00 now gives 14h → 0 + 1 = 1. Expiry today gives -10h → 0 + 1
                    // = 1. Expiry yesterday gives -34h → -1 + 1 = 0, which counts as expired.
                    Long days = ((data.getTime() - currDate.getTime()) / 86400000) + 1;
                    if (days <= 0) {
                        mBasicDataClass = new BasicDataClass("dayscad", profiloActivity.getString(R.string.profilo_text_days_to_expire_abb), profiloActivity.getString(R.string.scaduta));
                    } else {
                        mBasicDataClass = new BasicDataClass("dayscad", profiloActivity.getString(R.string.profilo_text_days_to_expire_abb), days.toString() + " " + profiloActivity.getString(R.string.profilo_text_days));
                    }
                    list.add(mBasicDataClass);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
