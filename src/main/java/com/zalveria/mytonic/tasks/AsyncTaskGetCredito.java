/*
 * Fetches the logged-in user's credit balance and shows it in a credit panel on either the
 * course-booking or the top-up screen. The constructor picks the views and the "login" preferences
 * from whichever activity is non-null. doInBackground posts the stored user and token, then turns
 * the reply into a formatted amount and a label held in fields. onPostExecute makes the panel
 * visible only when that parse succeeded. Every failure ends with result set to an empty string
 * and nothing shown.
 */
package com.zalveria.mytonic.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveria.mytonic.CorsiPrenotaActivity;
import com.zalveria.mytonic.R;
import com.zalveria.mytonic.RicaricheActivity;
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

public class AsyncTaskGetCredito extends AsyncTask<Void, Void, Void> {

    BufferedReader bufferedReader = null;
    InputStream inputStream;
    String result;
    StringBuilder stringBuilder;
    /**
     * Starts at 2 rather than 1, so the panel appears only when the server explicitly returns
     * valido 1.
     */
    Integer valido = 2;
    SharedPreferences sharedPreferencesLogin;
    CorsiPrenotaActivity corsiPrenotaActivity;
    RicaricheActivity ricaricheActivity;
    Context context;
    TextView textViewCredito;
    TextView textViewCreditoLbl;
    LinearLayout linearLayoutCredito;
    String label;

    /**
     * Views are looked up on the calling thread. If both activities are given, the top-up screen's
     * views and preferences win because they are assigned second.
     */
    public AsyncTaskGetCredito (Context context, CorsiPrenotaActivity corsiPrenotaActivity, RicaricheActivity ricaricheActivity) {
        this.context = context;
        this.corsiPrenotaActivity = corsiPrenotaActivity;
        this.ricaricheActivity = ricaricheActivity;
        if (corsiPrenotaActivity != null) {
            linearLayoutCredito = (LinearLayout) corsiPrenotaActivity.findViewById(R.id.linearLayoutCreditoRicariche);
            textViewCredito = (TextView) corsiPrenotaActivity.findViewById(R.id.textViewCredito);
            textViewCreditoLbl = (TextView) corsiPrenotaActivity.findViewById(R.id.textViewCreditoLbl);
            sharedPreferencesLogin = corsiPrenotaActivity.getSharedPreferences("login", Context.MODE_PRIVATE);
        }
        if (ricaricheActivity != null) {
            linearLayoutCredito = (LinearLayout) ricaricheActivity.findViewById(R.id.linearLayoutCreditoRicariche);
            textViewCredito = (TextView) ricaricheActivity.findViewById(R.id.textViewCredito);
            textViewCreditoLbl = (TextView) ricaricheActivity.findViewById(R.id.textViewCreditoLbl);
            sharedPreferencesLogin = ricaricheActivity.getSharedPreferences("login", Context.MODE_PRIVATE);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {


        try {
            HttpClient httpClient = Utils.createHttpClient();
            HttpPost httpPost = new HttpPost(Constants.DOMAINOPENCIAO + Constants.URL_GETCREDITO);
            List<NameValuePair> nameValuePairs = new ArrayList<>(1);
            // The query string is built by formatting the user name and token saved under the
            // "login" preferences.
            nameValuePairs.add(new BasicNameValuePair("query", String.format(Constants.TAG_QUERY_GET_CREDITO, sharedPreferencesLogin.getString("user",""), sharedPreferencesLogin.getString("token", ""))));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
            // After a failure here the stream stays unset, so the read below throws, is caught,
            // and also leaves result empty.
            result = "";
        }

        try {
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
            result = "";
        }

        try {
            JSONObject json = new JSONObject(result);
            valido = json.getInt("valido");
            if (valido == 1) {
                // The credit field is read as a string and parsed again into an object holding
                // "value" and "label".
                JSONObject jsonCred = new JSONObject(json.getString(Constants.TAG_CREDITO));
                // result is reused, so the raw reply text is replaced by the amount formatted by
                // Utils.parseToMoney.
                result = Utils.parseToMoney(jsonCred.getString("value"));
                label = jsonCred.getString("label");
                Log.d("Credito", label + result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Clearing result stops a half-parsed reply from being shown, even when valido was
            // already set to 1.
            result = "";
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Both checks are needed: a reply whose valido is not 1 leaves the raw body in result, so
        // a non-empty result alone does not mean the credit was parsed.
        if (!result.equals("") && valido == 1) {
            linearLayoutCredito.setVisibility(View.VISIBLE);
            textViewCredito.setText(result);
            textViewCreditoLbl.setText(label);
        }
    }
}
