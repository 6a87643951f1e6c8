/*
 * Sends one POST to delete the credit entry for a course and reports the outcome to CorsiActivity.
 * onPreExecute shows the activity's progress bar and opens the login preferences. doInBackground
 * posts one form field built from the stored user, the token and the course id, then reads the
 * body and parses it as JSON. onPostExecute hides the bar and calls logout, deleteSuccess or
 * deleteFailed. The fields valido and message carry the result from the background thread to the
 * UI thread.
 */
package com.zalveria.mytonic.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.zalveria.mytonic.CorsiActivity;
import com.zalveria.mytonic.R;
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
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskEliminaCrediti extends AsyncTask<Void, Void, Boolean> {

    BufferedReader bufferedReader = null;
    /**
     * Stays 2 when no JSON was parsed. Otherwise it holds the server's value, and it is
     * overwritten with -1 when the server reports auth 0.
     */
    Integer valido = 2;
    InputStream inputStream;
    StringBuilder stringBuilder;
    String result, message = "";
    String idCorso;
    SharedPreferences sharedPreferencesLogin;
    ProgressBar progressBar;
    Context context;
    CorsiActivity corsiActivity;

    public AsyncTaskEliminaCrediti(Context context, CorsiActivity corsiActivity, String idCorso) {
        this.context = context;
        this.corsiActivity = corsiActivity;
        this.idCorso = idCorso;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar = (ProgressBar) corsiActivity.findViewById(R.id.progressBarLoadingSvolti);
        progressBar.setVisibility(View.VISIBLE);
        // Must be set before doInBackground runs, because that step reads user and token from it;
        // missing keys fall back to empty strings.
        sharedPreferencesLogin = context.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            HttpClient httpClient = Utils.createHttpClient();
            HttpPost httpPost = new HttpPost(Constants.DOMAINOPENCIAO + Constants.URL_ELIMINA_CREDITI);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            // A single form field named query carries the formatted request, filled with user,
            // token and idCorso in that order.
            nameValuePairs.add(new BasicNameValuePair("query", String.format(Constants.TAG_QUERY_ELIMINA_CREDITI, sharedPreferencesLogin.getString("user", ""), sharedPreferencesLogin.getString("token", ""), idCorso)));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();
        }
        catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
            return false;
        }
        try {
            // Lines are joined without separators, so the JSON is parsed as one string with its
            // line breaks dropped.
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
            stringBuilder = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            inputStream.close();
            result = stringBuilder.toString();
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
            return false;
        }
        try {
            JSONObject json = new JSONObject(result);
            valido = json.getInt("valido");
            // Only valido 0 counts as failure here; any other number from the server ends in true.
            // Example: the reply {"valido":0,"auth":0,"errore":"x"} sets valido to -1 and message
            // to "x", and onPostExecute then logs out.
            if (valido == 0) {
                if (json.has("auth")) {
                    if (json.getInt("auth") == 0) {
                        valido = -1;
                    }
                }
                // getString throws when errore is missing; the catch turns that into false, and
                // message stays empty.
                message = json.getString("errore");
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        progressBar.setVisibility(View.INVISIBLE);
        // The session check comes first, so an expired session leads to logout even though result
        // is false.
        if (valido == -1) {
            corsiActivity.logout(message);
        }
        else if (result) {
            corsiActivity.deleteSuccess();
        }
        else {
            corsiActivity.deleteFailed(message);
        }
    }

}
