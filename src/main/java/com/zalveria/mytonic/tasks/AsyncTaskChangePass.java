/*
 * Changes the signed-in user's password and reports the outcome to ChangePassActivity.
 * doInBackground first obtains a push registration id from GoogleCloudMessaging. It then posts one
 * "query" form field to the login endpoint, built from the stored user, the two escaped string
 * arguments, the literal "A" and that id, and parses the JSON reply into the shared fields valido,
 * npassreq, token and message. It returns "no_conn" when the request fails and "" otherwise.
 * onPostExecute treats "" with a parsed valido as a server answer and anything else as no
 * connection.
 */
package com.zalveria.mytonic.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.zalveria.mytonic.ChangePassActivity;
import com.zalveria.mytonic.R;
import com.zalveria.mytonic.utils.Constants;
import com.zalveria.mytonic.utils.Utils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.IOException;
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

public class AsyncTaskChangePass extends AsyncTask<String, Void, String> {

    ChangePassActivity changePassActivity;
    InputStream inputStream;
    ProgressBar progressBarChangePass;
    BufferedReader bufferedReader = null;
    StringBuilder stringBuilder;
    /**
     * Starts empty, so if reading the body fails, parsing "" throws and valido stays null.
     */
    String result = "";
    String username;
    String regId;
    String senderID;
    String token;
    /**
     * Null until a reply is parsed; onPostExecute uses this to tell a missing answer from a server
     * verdict.
     */
    Integer valido;
    Integer npassreq;
    String message;
    SharedPreferences sharedCred;

    GoogleCloudMessaging gcm;

    public AsyncTaskChangePass(ChangePassActivity changePassActivity) {
        super();
        this.changePassActivity = changePassActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressBarChangePass = (ProgressBar) changePassActivity.findViewById(R.id.progressBarChangePass);
        progressBarChangePass.setVisibility(View.VISIBLE);

        sharedCred = changePassActivity.getSharedPreferences("login", Context.MODE_PRIVATE);

        senderID = "YOUR_GCM_SENDER_ID";

    }

    @Override
    protected String doInBackground(String... params) {

        try {
            // The messaging instance is created at most once per task object.
            if (gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(changePassActivity.getApplicationContext());
            }
            // If registration throws IOException, regId stays null and the request is still sent.
            // String.format then writes "null" in its place.
            regId = gcm.register(senderID);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        try {
            HttpClient httpClient = Utils.createHttpClient();
            HttpPost httpPost = new HttpPost(Constants.DOMAINOPENCIAO + Constants.URL_LOGIN);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            // Template order is user, params[0], "A", regId, params[1]. Both caller values pass
            // through Utils.escapeQueryValue; the stored user does not.
            nameValuePairs.add(new BasicNameValuePair("query",
                    String.format(Constants.TAG_QUERY_CHANGE_PASS,
                            sharedCred.getString("user", ""),
                            Utils.escapeQueryValue(params[0]),
                            "A",
                            regId,
                            Utils.escapeQueryValue(params[1]))));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);

            //make string from responses
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());

            // This is the only path that returns "no_conn"; every later path returns "", even
            // after a read or parse error.
            return "no_conn";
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
            // A read failure leaves result at "", so the parse below fails and valido stays null.
            Log.e("log_tag", "Error converting result " + e.toString());
        }
        //parsing data
        try {
            JSONObject jsonObject = new JSONObject(result);
            valido = jsonObject.getInt("valido");
            // On success a token is read only when "necessario cambio password" is 0; otherwise
            // token stays null. For example, {"valido":1,"necessario cambio
            // password":0,"token":"t"} ends in changePassSuccess("t", 0).
            if (valido == 1) {
                npassreq = jsonObject.getInt("necessario cambio password");
                if (npassreq == 0) {
                    token = jsonObject.getString("token");
                }
            } else {
                message = jsonObject.getString("errore");
            }
            return "";
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

    }

    @Override
    protected void onPostExecute(String str) {
        super.onPostExecute(str);

        // valido stays null when the response could not be parsed
        if (str.equals("") && valido != null) {

            // A non-null valido other than 1 goes to changePassFailed with the server's "errore"
            // text.
            if (valido == 1) {
                changePassActivity.changePassSuccess(token, npassreq);
            } else {
                changePassActivity.changePassFailed(message);
            }

        } else {
            changePassActivity.noConnection();
        }

        // Runs after every branch, including no connection.
        progressBarChangePass.setVisibility(View.INVISIBLE);
    }
}
