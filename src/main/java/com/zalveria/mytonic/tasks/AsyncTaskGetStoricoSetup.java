/*
 * Fetches the setup history from the server and hands the LsStoricoSetups object that Gson parses
 * to StoricoSetupActivity. doInBackground posts the stored user and token, deserializes the whole
 * reply, and turns its valido, auth and errore values into the valido and message fields. Its
 * Boolean result says only whether a parsed object exists. onPostExecute then builds the page,
 * shows a toast or logs out. onPreExecute must run first, because it loads the login preferences
 * and the progress bar that the later steps use.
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
import com.zalveria.mytonic.StoricoSetupActivity;
import com.zalveria.mytonic.classes.LifeSetup.LsStoricoSetups;
import com.zalveria.mytonic.classes.StoricoRicaricheDataClass;
import com.zalveria.mytonic.utils.Constants;
import com.zalveria.mytonic.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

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

public class AsyncTaskGetStoricoSetup extends AsyncTask<Void, Void, Boolean> {

    BufferedReader bufferedReader = null;
    Integer valido = 2;
    InputStream inputStream;
    StringBuilder stringBuilder;
    String result = "";
    String message;
    SharedPreferences sharedPreferencesLogin;
    ProgressBar progressBar;
    StoricoRicaricheDataClass mStoricoRicaricheObj;
    Context context;
    StoricoSetupActivity storicoSetupActivity;
    /**
     * Set only by the Gson parse, so it is still null whenever doInBackground returns false.
     */
    LsStoricoSetups lsStoricoSetups;

    public AsyncTaskGetStoricoSetup (Context context, StoricoSetupActivity storicoSetupActivity) {
        this.context = context;
        this.storicoSetupActivity = storicoSetupActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        sharedPreferencesLogin = storicoSetupActivity.getSharedPreferences("login", Context.MODE_PRIVATE);
        progressBar = (ProgressBar) storicoSetupActivity.findViewById(R.id.progressBarStoricoSetup);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            HttpClient httpClient = Utils.createHttpClient();
            HttpPost httpPost = new HttpPost(Constants.DOMAINOPENCIAO + Constants.URL_STORICO_SETUP);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            // The query is built from Constants.TAG_QUERY_ELENCO_SETUP with the stored user and
            // token, and empty strings stand in when they are missing.
            nameValuePairs.add(new BasicNameValuePair("query", String.format(Constants.TAG_QUERY_ELENCO_SETUP, sharedPreferencesLogin.getString("user", ""), sharedPreferencesLogin.getString("token", ""))));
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
            return false;
        }
        try {
            Gson gson = new Gson();
            // A body that does not parse into LsStoricoSetups throws JsonSyntaxException, and the
            // method ends with false.
            lsStoricoSetups = gson.fromJson(result, LsStoricoSetups.class);
            // An empty body gives null, not an exception.
            if (lsStoricoSetups == null) return false;
        } catch (JsonSyntaxException e) {
            Log.d("excepJSON", e.getMessage());
            return false;
        }
        // Valido 1 takes priority even when auth is 0. Otherwise auth 0 forces -1, and any other
        // status keeps the server's valido with its errore text. Example: valido 0 with auth 1
        // gives valido 0 and a toast.
        if (lsStoricoSetups.getValido() == 1) {
            valido = lsStoricoSetups.getValido();
        }
        else if (lsStoricoSetups.getAuth() == 0){
            valido = -1;
            message = lsStoricoSetups.getErrore();
        }
        else {
            valido = lsStoricoSetups.getValido();
            message = lsStoricoSetups.getErrore();
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (!result) {
            storicoSetupActivity.buildPage(lsStoricoSetups, false);
        }
        else {
            // An empty setup list still builds the page with true, the same call that case 1
            // makes.
            if (valido == 1 && lsStoricoSetups.getSetup().size() == 0) {
                storicoSetupActivity.buildPage(lsStoricoSetups, true);
            }
            else {
                switch (valido) {
                    case 0:
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        storicoSetupActivity.buildPage(lsStoricoSetups, true);
                        break;
                    case -1:
                        // Returns early, so the progress bar stays visible.
                        storicoSetupActivity.logout(message);
                        return;
                }
            }
        }
        progressBar.setVisibility(View.INVISIBLE);
    }

}
