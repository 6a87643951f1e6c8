/*
 * Posts a login query built from five execute arguments and reports to RepassActivity.
 * doInBackground returns "no_conn" only when the request itself fails, and "" otherwise. The login
 * outcome is left in valido, username, token, npassreq and message. onPostExecute reads these to
 * choose among loginSuccess, loginFailed and noConnection.
 */
package com.zalveria.mytonic.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.zalveria.mytonic.RepassActivity;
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

public class AsyncTaskRepass extends AsyncTask<String, Void, String> {

    RepassActivity repassActivity;
    InputStream inputStream;
    BufferedReader bufferedReader = null;
    StringBuilder stringBuilder;
    String result = "";
    /**
     * Starts at 0, so an unreadable or non-JSON reply ends in loginFailed with message still null.
     */
    Integer valido = 0;
    String username;
    String token = "";
    String message;
    Integer npassreq;

    public AsyncTaskRepass(RepassActivity repassActivity) {
        this.repassActivity = repassActivity;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpClient httpClient = Utils.createHttpClient();
            HttpPost httpPost = new HttpPost(Constants.DOMAINOPENCIAO + Constants.URL_LOGIN);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            // params[0], [1] and [4] go through Utils.escapeQueryValue before formatting, while
            // [2] and [3] are inserted as given; params[0] is also kept as the username on
            // success.
            nameValuePairs.add(new BasicNameValuePair("query", String.format(Constants.TAG_QUERY_LOGIN, Utils.escapeQueryValue(params[0]), Utils.escapeQueryValue(params[1]), params[2], params[3], Utils.escapeQueryValue(params[4]))));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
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
            // A read failure is only logged; result then stays "", and the parsing below fails
            // into its own catch.
            Log.e("log_tag", "Error converting result " + e.toString());
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            valido = jsonObject.getInt("valido");
            if (valido == 1) {
                username = params[0];
                // The key contains spaces and must match the reply's field name exactly. A token
                // is read only when npassreq is 0; otherwise token stays "".
                npassreq = jsonObject.getInt("necessario cambio password");
                if (npassreq == 0) {
                    token = jsonObject.getString("token");
                }
            } else {
                message = jsonObject.getString("errore");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String str) {
        super.onPostExecute(str);
        // Example: a reply with valido 1 and the password-change flag at 1 gives
        // loginSuccess(username, "", 1). An unreachable server gives "no_conn" and leads to
        // noConnection.
        if (str.equals("")) {
            if (valido == 1) {
                repassActivity.loginSuccess(username, token, npassreq);
            } else {
                repassActivity.loginFailed(message);
            }
        } else {
            repassActivity.noConnection();
        }
    }
}
