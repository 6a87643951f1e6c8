/*
 * Loads the user's form history from the server in the background and hands it to
 * StoricoFormaActivity, falling back to a copy kept in the "storicoforma" preferences when the
 * server yields nothing. onPreExecute must run first, because it looks up the progress bar, the
 * data layout and both preference files that the later steps read. doInBackground posts the stored
 * user and token, parses the JSON reply into the shared list field, and records the outcome in
 * valido and message. onPostExecute then either caches the raw reply and shows the fresh data, or
 * logs out, shows a toast and rebuilds the list from the cache.
 */
package com.zalveria.mytonic.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalveria.mytonic.R;
import com.zalveria.mytonic.StoricoFormaActivity;
import com.zalveria.mytonic.classes.BasicDataClassStoricoSDF;
import com.zalveria.mytonic.utils.Constants;
import com.zalveria.mytonic.utils.MemoryCache;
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

public class AsyncTaskGetStoricoForma extends AsyncTask<String, Void, List<BasicDataClassStoricoSDF>> {

    BufferedReader bufferedReader = null;
    BasicDataClassStoricoSDF mBasicDataClass;
    /**
     * Filled by buildListStoricoForma from both the server reply and the cache; doInBackground
     * returns this same object, so onPostExecute's parameter and this field are one list.
     */
    List<BasicDataClassStoricoSDF> list = new ArrayList<>();
    /**
     * Outcome read from the reply: 1 means success, -1 is set when a non-1 reply carries auth 0,
     * and other server values are errors. It stays 2 when the request or read fails, and no case
     * in onPostExecute matches 2.
     */
    Integer valido = 2;
    InputStream inputStream;
    StringBuilder stringBuilder;
    /**
     * Raw reply body; it is written to the cache only after it has produced at least one entry.
     */
    String result;
    String message;
    SharedPreferences sharedPreferencesLogin;
    SharedPreferences mPrefs;
    StoricoFormaActivity storicoFormaActivity;
    LinearLayout linearLayoutData;
    ProgressBar progressBarLoading;
    MemoryCache mc;

    public AsyncTaskGetStoricoForma(StoricoFormaActivity storicoFormaActivity) {
        this.storicoFormaActivity = storicoFormaActivity;
        mc = new MemoryCache();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBarLoading = (ProgressBar) storicoFormaActivity.findViewById(R.id.progressBarLoading);
        linearLayoutData = (LinearLayout) storicoFormaActivity.findViewById(R.id.linearLayoutMain);
        progressBarLoading.setVisibility(View.VISIBLE);
        sharedPreferencesLogin = storicoFormaActivity.getSharedPreferences("login", Context.MODE_PRIVATE);
        mPrefs = storicoFormaActivity.getSharedPreferences("storicoforma", Context.MODE_PRIVATE);
    }

    @Override
    protected List<BasicDataClassStoricoSDF> doInBackground(String... params) {
        try {
            HttpClient httpClient = Utils.createHttpClient();
            HttpPost httpPost = new HttpPost(Constants.DOMAINOPENCIAO + Constants.URL_GETSTORICOFORMA);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            // The query text is built from Constants.TAG_QUERY_DATA with the stored user and
            // token; a missing login value becomes an empty string.
            nameValuePairs.add(new BasicNameValuePair("query", String.format(Constants.TAG_QUERY_DATA, sharedPreferencesLogin.getString("user", ""), sharedPreferencesLogin.getString("token", ""))));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();
        }
        catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
            return list;
        }
        try {
            // readLine drops line breaks, so the body is joined into one string, which does not
            // affect JSON parsing.
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
            stringBuilder = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            inputStream.close();
            result = stringBuilder.toString();
        }
        catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
            return list;
        }
        try {
            JSONObject json = new JSONObject(result);
            // getInt throws if valido is absent, which leads to the catch below.
            valido = json.getInt("valido");
            if (valido == 1) {
                JSONArray storicoforma = json.getJSONArray(Constants.TAG_STORICOFORMA);
                buildListStoricoForma(storicoforma);
            }
            else {
                // Auth 0 is turned into -1 so that onPostExecute logs out instead of showing a
                // toast.
                if (json.has("auth")) {
                    if (json.getInt("auth") == 0) {
                        valido = -1;
                    }
                }
                message = json.getString("errore");
                return list;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            // The list stays empty here, so onPostExecute falls back to the cache.
            message = "Errore, contatta Fitara!";
            return list;
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<BasicDataClassStoricoSDF> list) {
        super.onPostExecute(list);
        // An empty list covers failed requests, error replies and a successful reply with no
        // entries, and all of them try the cache. Example: the reply {valido:0, errore:"x"} shows
        // the toast "x" and then the cached history, passed with false.
        if (list.size() == 0) {
            switch (valido) {
                case -1:
                    // Returns before the cache is read and leaves the progress bar showing.
                    storicoFormaActivity.logout(message);
                    return;
                case 0:
                    Toast.makeText(storicoFormaActivity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    break;
            }
            // Fall back to the locally stored history when nothing came from the server
            if (!mPrefs.getString("storicoforma", "").equals("")) {
                try {
                    // The cached string is a former server reply, so it has the same structure as
                    // a live one.
                    JSONObject json = new JSONObject(mPrefs.getString("storicoforma", ""));
                    JSONArray storicoForma = json.getJSONArray(Constants.TAG_STORICOFORMA);
                    buildListStoricoForma(storicoForma);
                    storicoFormaActivity.buildStoricoForma(list, false, valido);
                    progressBarLoading.setVisibility(View.INVISIBLE);
                    linearLayoutData.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.remove("storicoforma");
                    editor.commit();
                    storicoFormaActivity.buildStoricoForma(list, false, valido);
                    progressBarLoading.setVisibility(View.INVISIBLE);
                    linearLayoutData.setVisibility(View.INVISIBLE);
                }
            } else {
                storicoFormaActivity.buildStoricoForma(list, false, valido);
                progressBarLoading.setVisibility(View.INVISIBLE);
                linearLayoutData.setVisibility(View.INVISIBLE);
            }
        }
        else {
            SharedPreferences.Editor editor = mPrefs.edit();
            // Stores the whole reply, so the fallback above can read it with the same
            // TAG_STORICOFORMA key.
            editor.putString("storicoforma", result);
            editor.commit();
            // True marks this server path; the fallback paths above pass false.
            storicoFormaActivity.buildStoricoForma(list, true, valido);
            progressBarLoading.setVisibility(View.INVISIBLE);
            linearLayoutData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends one entry per array element, built from its sdf, data and info strings, to the list
     * field, and returns that same list. A malformed element stops the loop but keeps the entries
     * already added, so the result can be a partial list.
     */
    public List<BasicDataClassStoricoSDF> buildListStoricoForma(JSONArray arr) {
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject p = arr.getJSONObject(i);
                mBasicDataClass = new BasicDataClassStoricoSDF(
                        p.getString("sdf"),
                        p.getString("data"),
                        p.getString("info"));
                list.add(mBasicDataClass);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

}
