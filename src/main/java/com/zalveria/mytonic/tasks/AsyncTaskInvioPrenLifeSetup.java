/*
 * Submits a LifeSetup booking given as the first execute argument and reports to
 * PrenotazioneLifeSetup. It first shows the progress bar and reads the login preferences. It then
 * posts one query field built from user, token and the argument, and parses valido together with
 * messaggio or errore. onPostExecute passes valido and message to insertResult, or calls logout
 * when valido is -1.
 */
package com.zalveria.mytonic.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.zalveria.mytonic.PrenotazioneLifeSetup;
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
import org.json.JSONObject;

public class AsyncTaskInvioPrenLifeSetup extends AsyncTask<String, Void, Boolean> {

    Context context;
    PrenotazioneLifeSetup prenotazioneLifeSetup;
    BufferedReader bufferedReader = null;
    InputStream inputStream;
    StringBuilder stringBuilder;
    String result;
    /**
     * 2 means no server answer was parsed; onPostExecute replaces the message with the
     * connection-error string in that case.
     */
    Integer valido = 2;
    String message = "";
    SharedPreferences sharedPreferencesLogin;
    ProgressBar progressBar;

    public AsyncTaskInvioPrenLifeSetup(Context ctx, PrenotazioneLifeSetup prnSetup) {
        this.context = ctx;
        this.prenotazioneLifeSetup = prnSetup;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        sharedPreferencesLogin = prenotazioneLifeSetup.getSharedPreferences("login", Context.MODE_PRIVATE);
        progressBar = (ProgressBar) prenotazioneLifeSetup.findViewById(R.id.progressBarLoadingPrenTonicSetup);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            HttpClient httpClient = Utils.createHttpClient();
            HttpPost httpPost = new HttpPost(Constants.DOMAINOPENCIAO + Constants.URL_INVIA_PREN_LIFESETUP);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("query", String.format(Constants.TAG_QUERY_PREN_LIFESETUP, sharedPreferencesLogin.getString("user", ""), sharedPreferencesLogin.getString("token", ""), params[0])));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
            return false;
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

            JSONObject jsonObject = new JSONObject(result);
            valido = jsonObject.getInt("valido");
            // Success means valido is exactly 1, and the success text comes from messaggio rather
            // than from errore.
            if (valido == 1) {
                message = jsonObject.getString("messaggio");
                return true;
            }
            // has() guards the lookup, so a reply without auth keeps the server's own valido.
            if (jsonObject.has("auth") && jsonObject.getInt("auth") == 0) {
                valido = -1;
            }
            message = jsonObject.getString("errore");
        } catch (Exception e) {
            // Read failures and parse failures share this catch, and the method returns false. If
            // valido was already parsed it keeps the server's value, possibly with an empty
            // message; otherwise it stays 2.
            Log.e("log_tag", "Error converting result " + e.toString());
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean b) {
        super.onPostExecute(b);
        // GONE rather than INVISIBLE, so the bar stops taking up layout space.
        progressBar.setVisibility(View.GONE);
        if (valido == -1) {
            prenotazioneLifeSetup.logout(message);
        } else {
            // Example: a dropped connection returns false at the first catch with valido still 2.
            // insertResult therefore receives 2 and the localized connection-error text.
            if (valido == 2) {
                message = prenotazioneLifeSetup.getString(R.string.conneccionError);
            }
            prenotazioneLifeSetup.insertResult(valido, message);
        }
    }
}
