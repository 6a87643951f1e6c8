/*
 * Sends one course entry to the server and reports the outcome to the screen that started it,
 * either a CorsiElencoFragment or a SearchCorsiResultsActivity. The constructor takes both.
 * onPreExecute uses the activity when it is non-null, and otherwise the fragment's activity, to
 * find the progress bar and the login preferences. doInBackground posts the user, the token and
 * the two string parameters, then sets valido, message and a Boolean outcome. onPostExecute logs
 * out on -1; otherwise it clears the "credito" preferences and calls insertSuccess or
 * insertFailed.
 */
package com.zalveria.mytonic.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.zalveria.mytonic.R;
import com.zalveria.mytonic.SearchCorsiResultsActivity;
import com.zalveria.mytonic.classes.CorsiElencoDataClass;
import com.zalveria.mytonic.fragments.CorsiElencoFragment;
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

public class AsyncTaskInvioCorso extends AsyncTask<String, Void, Boolean> {

    BufferedReader bufferedReader = null;
    List<CorsiElencoDataClass> list = new ArrayList<>();
    Integer valido = 2;
    InputStream inputStream;
    StringBuilder stringBuilder;
    /**
     * Only message is initialised. It stays empty when the request or read fails, so insertFailed
     * then receives an empty string.
     */
    String result, message = "";
    String corso;
    String resultData;
    String fulldata;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferencesLogin, sharedPreferencesCredito;
    ProgressBar progressBar;
    Context context;
    CorsiElencoFragment fragment;
    SearchCorsiResultsActivity searchCorsiResultsActivity;
    /**
     * The host activity chosen in onPreExecute; onPostExecute reuses it for the credito
     * preferences.
     */
    Activity act;

    public AsyncTaskInvioCorso(Context context, CorsiElencoFragment fragment, SearchCorsiResultsActivity searchCorsiResultsActivity) {
        this.context = context;
        this.fragment = fragment;
        this.searchCorsiResultsActivity = searchCorsiResultsActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (searchCorsiResultsActivity == null)
            act = fragment.getActivity();
        else
            act = searchCorsiResultsActivity;
        progressBar = (ProgressBar) act.findViewById(R.id.progressBarLoading);
        progressBar.setVisibility(View.VISIBLE);
        sharedPreferencesLogin = act.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Needs at least two parameters, the course value first and the full data string second;
        // fewer throws ArrayIndexOutOfBoundsException before any request is sent.
        corso = params[0];
        fulldata = params[1];
        try {
            HttpClient httpClient = Utils.createHttpClient();
            HttpPost httpPost = new HttpPost(Constants.DOMAINOPENCIAO + Constants.URL_INVIA_CORSO);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            // The query is built from Constants.TAG_QUERY_INVIA_CORSO with four values in this
            // order: user, token, corso and fulldata.
            nameValuePairs.add(new BasicNameValuePair("query", String.format(Constants.TAG_QUERY_INVIA_CORSO, sharedPreferencesLogin.getString("user", ""), sharedPreferencesLogin.getString("token", ""), corso, fulldata)));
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
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
            return false;
        }
        try {
            JSONObject json = new JSONObject(result);
            valido = json.getInt("valido");
            // Only valido 0 counts as a server-side failure; any other value reaches the final
            // return true.
            if (valido == 0) {
                if (json.has("auth")) {
                    if (json.getInt("auth") == 0) {
                        valido = -1;
                    }
                }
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
        // Valido stays 2 after a network or read failure, so that case takes the default branch
        // with result false.
        switch (valido) {
            case -1:
                if (fragment != null) {
                    // Here the fragment is checked first, while onPreExecute checks the activity
                    // first. So when both are passed, act is the activity but the callbacks go to
                    // the fragment.
                    fragment.logout(message);
                }
                else {
                    searchCorsiResultsActivity.logout(message);
                }
                break;
            default:
                // Every outcome except logout clears all saved credito values, whether the insert
                // succeeded or failed; apply writes the change asynchronously.
                sharedPreferencesCredito = act.getSharedPreferences("credito", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorCred = sharedPreferencesCredito.edit();
                editorCred.clear().apply();
                if (fragment != null) {
                    if (result)
                        fragment.insertSuccess();
                    else
                        fragment.insertFailed(message);
                }
                else {
                    if (result)
                        searchCorsiResultsActivity.insertSuccess();
                    else
                        searchCorsiResultsActivity.insertFailed(message);
                }
                // The logout branch skips this line, so the progress bar stays visible there.
                progressBar.setVisibility(View.INVISIBLE);
                break;
        }
    }

}
