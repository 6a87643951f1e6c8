/*
 * Fetches a list of nome, importo and data records from the server in the background and passes it
 * to StoricoRicaricheActivity.buildPage. onPreExecute reads the login preferences and shows the
 * progress bar. doInBackground posts the stored user and token and parses the JSON reply into a
 * new list. onPostExecute chooses between a failure page, a toast, the filled page or logout. The
 * fields result, valido and message carry the outcome from the background thread to onPostExecute,
 * and an empty result stands for any failed request, read or parse.
 */
package com.zalveria.mytonic.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalveria.mytonic.R;
import com.zalveria.mytonic.StoricoRicaricheActivity;
import com.zalveria.mytonic.classes.StoricoRicaricheDataClass;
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

public class AsyncTaskGetStoricoRicariche extends AsyncTask<Void, Void, List<StoricoRicaricheDataClass>> {

    BufferedReader bufferedReader = null;
    /**
     * Stays 2 until the reply is parsed. Any value outside 0, 1 and -1 matches no case below, so
     * onPostExecute only hides the progress bar.
     */
    Integer valido = 2;
    InputStream inputStream;
    StringBuilder stringBuilder;
    /**
     * Starts empty and is reset to empty on a JSON error, so onPostExecute treats an empty string
     * as any kind of failure. A network failure simply never sets it.
     */
    String result = "";
    String message;
    SharedPreferences sharedPreferencesLogin;
    ProgressBar progressBarTagliRic;
    StoricoRicaricheDataClass mStoricoRicaricheObj;
    Context context;
    StoricoRicaricheActivity storicoRicaricheActivity;

    public AsyncTaskGetStoricoRicariche (Context context, StoricoRicaricheActivity storicoRicaricheActivity) {
        this.context = context;
        this.storicoRicaricheActivity = storicoRicaricheActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        sharedPreferencesLogin = storicoRicaricheActivity.getSharedPreferences("login", Context.MODE_PRIVATE);
        progressBarTagliRic = (ProgressBar) storicoRicaricheActivity.findViewById(R.id.progressBarStoricoRicariche);
        progressBarTagliRic.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<StoricoRicaricheDataClass> doInBackground(Void... params) {
        // A new list is made on each run; buildList appends to it and returns the same object.
        List<StoricoRicaricheDataClass> list = new ArrayList<>();
        try {
            HttpClient httpClient = Utils.createHttpClient();
            HttpPost httpPost = new HttpPost(Constants.DOMAINOPENCIAO + Constants.TAG_GETSTORICO_RICARICA);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            // The query is built from Constants.TAG_QUERY_ELENCO_TAGLI with the stored user and
            // token, and empty strings stand in when they are missing.
            nameValuePairs.add(new BasicNameValuePair("query", String.format(Constants.TAG_QUERY_ELENCO_TAGLI, sharedPreferencesLogin.getString("user", ""), sharedPreferencesLogin.getString("token", ""))));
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
            valido = json.getInt("valido");
            if (valido == 1) {
                JSONArray elenco_ricariche = json.getJSONArray(Constants.TAG_RICARICHE);
                list = buildList(elenco_ricariche, list);
            }
            else {
                if (json.has("auth")) {
                    // Auth 0 is turned into -1 so that onPostExecute logs out instead of showing a
                    // toast.
                    if (json.getInt("auth") == 0) {
                        valido = -1;
                    }
                }
                message = json.getString("errore");
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            // Clearing result sends onPostExecute to the failure page, and any valido already read
            // is then ignored.
            result = "";
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<StoricoRicaricheDataClass> list) {
        super.onPostExecute(list);
        // Example: a timeout leaves result as "" and the list empty, so buildPage receives an
        // empty list and false.
        if (result.equals("")) {
            storicoRicaricheActivity.buildPage(list, false);
        }
        else {
            switch (valido) {
                case 0:
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    storicoRicaricheActivity.buildPage(list, true);
                    break;
                case -1:
                    // Returns early, so the progress bar stays visible.
                    storicoRicaricheActivity.logout(message);
                    return;
            }
        }
        progressBarTagliRic.setVisibility(View.INVISIBLE);
    }

    /**
     * Appends one record per array element, read from its nome, importo and data strings, to the
     * given list and returns that list. A malformed element stops the loop but keeps the records
     * already added.
     */
    public List<StoricoRicaricheDataClass> buildList(JSONArray arr, List<StoricoRicaricheDataClass> list) {
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject p = arr.getJSONObject(i);
                mStoricoRicaricheObj = new StoricoRicaricheDataClass(
                        p.getString("nome"),
                        p.getString("importo"),
                        p.getString("data"));
                list.add(mStoricoRicaricheObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

}
