/*
 * Asks the server for a forgotten password or new credentials and reports the outcome to the login
 * screen. It runs in one of two modes, chosen by whether a layout was passed in. With a layout,
 * the parameter is an e-mail address or user name, a progress bar is shown, and every outcome
 * reaches the activity's success or failure callback. Without a layout, the parameter is a token,
 * and only a parsed server reply is acted on. doInBackground fills the valido and message fields
 * and returns a status string, and onPostExecute reads all three on the UI thread.
 */
package com.zalveria.mytonic.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalveria.mytonic.LoginActivity;
import com.zalveria.mytonic.R;
import com.zalveria.mytonic.utils.Constants;
import com.zalveria.mytonic.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskForgottenPass extends AsyncTask<String, Void, String> {

    BufferedReader bufferedReader = null;
    InputStream inputStream;
    String result = "";
    StringBuilder stringBuilder;
    /**
     * Starts at 0, so if the reply never sets it, the request counts as failed.
     */
    Integer valido = 0;
    String token = "";
    String regId;
    String username;
    ProgressBar progressBarLogin;
    LoginActivity mLoginActivity;
    RelativeLayout relativeLayout;
    String message;
    Integer npassreq;

    /**
     * Passing a null layout selects token mode, which shows no progress bar.
     */
    public AsyncTaskForgottenPass (LoginActivity loginActivity, RelativeLayout relativeLayout) {
        this.mLoginActivity = loginActivity;
        this.relativeLayout = relativeLayout;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Only layout mode looks up and shows the bar, so progressBarLogin stays null in token
        // mode.
        if (relativeLayout != null) {
            progressBarLogin = (ProgressBar) relativeLayout.findViewById(R.id.progressBarReqNewPass);
            progressBarLogin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        Boolean email;
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        if (pattern.matcher(params[0]).matches()) email = true; else email = false;
        try {
            HttpClient httpClient = Utils.createHttpClient();
            HttpPost httpPost = new HttpPost(Constants.DOMAINOPENCIAO + Constants.URL_CREDENZIALI);
            List<NameValuePair> nameValuePairs = new ArrayList<>(1);
            // Without a layout the parameter is a token, otherwise an e-mail address or a user name
            if (relativeLayout == null) nameValuePairs.add(new BasicNameValuePair("query", String.format(Constants.TAG_CREDENZIALI_TOKEN, params[0])));
            else if (email) nameValuePairs.add(new BasicNameValuePair("query", String.format(Constants.TAG_CREDENZIALI_EMAIL, Utils.escapeQueryValue(params[0]))));
            else nameValuePairs.add(new BasicNameValuePair("query", String.format(Constants.TAG_CREDENZIALI_USER, Utils.escapeQueryValue(params[0]))));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            // The stream is only opened here; the next block reads it to the end and closes it.
            inputStream = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
            // "no_conn" marks a transport failure, and onPostExecute treats any non-empty result
            // as a connection error.
            return "no_conn";
        }

        try {
            // Lines are joined without separators, which is harmless for a single JSON object.
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"), 8);
            stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            inputStream.close();
            result = stringBuilder.toString();
        } catch(Exception e) {
            Log.e("log_tag", "Error converting result "+e.toString());
            return "no_conn";
        }

        try {
            JSONObject json = new JSONObject(result);
            // A valido of 1 means success and the text comes from "messaggio"; any other value
            // reads "errore" instead.
            valido = json.getInt("valido");
            if (valido == 1) {
                message = json.getString("messaggio");
            } else {
                message = json.getString("errore");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply still returns an empty string, so onPostExecute handles it like a
            // server answer, using whatever valido and message hold at that point.
            return "";
        }

        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // In token mode a failed reply only shows a toast, and a "no_conn" result is dropped
        // without any feedback.
        if (relativeLayout == null) {
            if (result.equals("")) {
                if (valido == 1) {
                    mLoginActivity.reqNewPassSuccess(message);
                } else {
                    Toast.makeText(mLoginActivity, message, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (result.equals("")) {
                if (valido == 1) {
                    mLoginActivity.reqNewPassSuccess(message);
                } else {
                    mLoginActivity.reqNewPassFailed(message);
                }
            } else {
                mLoginActivity.reqNewPassFailed(mLoginActivity.getString(R.string.conneccionError));
            }
            // Runs after every layout-mode outcome, hiding the bar that onPreExecute showed.
            progressBarLogin.setVisibility(View.INVISIBLE);
        }
    }
}
