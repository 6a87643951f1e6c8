package com.zalveria.mytonic.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import com.zalveria.mytonic.LoginActivity;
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

/**
 * Logs in with params[0] as username and params[1..3] plus the GCM registration id. It returns
 * "no_conn" only when the request fails; otherwise it returns "", even if the reply could not be
 * parsed.
 */
public class AsyncTaskLogin extends AsyncTask<String, Void, String> {

    /**
     * Activity dellla schermata di login
     */
    LoginActivity mLoginActivity;
    /**
     * Progress bar di caricamento
     */
    ProgressBar progressBarLogin;
    /**
     * Flusso di dati in ingresso
     */
    InputStream inputStream;
    /**
     * Buffer per la conversione dei dati in entrata
     */
    BufferedReader bufferedReader = null;

    /**
     * Crea a string builder per ottenere i dati
     */
    StringBuilder stringBuilder;
    /**
     * Stringa di risposta dal server
     */
    String result = "";
    /**
     * Verifica la validità della query
     */
    Integer valido = 0;
    /**
     * Usename dell'utente
     */
    String username;
    /**
     * Id google project number
     */
    String senderID;
    /**
     * Registra l'utente alle notifiche
     */
    GoogleCloudMessaging gcm;
    /**
     * Id di registrazione
     */
    String regId;
    /**
     * Token dell'utente loggato
     */
    String token = "";
    /**
     * Testo da riportare in risposta alla query per alcune risposte del server
     */
    String message;
    /**
     * Definisce la necessità di cambiare password o no al login
     */
    Integer npassreq;

    /**
     * Costruttore
     *
     * @param context activity di login
     */
    public AsyncTaskLogin(LoginActivity context) {
        mLoginActivity = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBarLogin = (ProgressBar) mLoginActivity.findViewById(R.id.progressBarLogin);
        progressBarLogin.setVisibility(ProgressBar.VISIBLE);
        // The sender id must be set before doInBackground registers with it.
        senderID = "YOUR_GCM_SENDER_ID";
    }

    @Override
    protected String doInBackground(String... params) {
        // registrazione alle notifiche GCM
        try {
            // An AsyncTask runs once and gcm starts null, so this branch is always taken.
            if (gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(mLoginActivity.getApplicationContext());
            }
            regId = gcm.register(senderID);

        } catch (IOException ex) {
            // A registration failure is only logged. regId stays null and is still passed to the
            // query format and to loginSuccess.
            ex.printStackTrace();
        }
        try {
            HttpClient httpClient = Utils.createHttpClient();
            HttpPost httpPost = new HttpPost(Constants.DOMAINOPENCIAO + Constants.URL_LOGIN);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            // The format arguments are, in order: params[0], params[1], params[2], regId,
            // params[3].
            nameValuePairs.add(new BasicNameValuePair("query", String.format(Constants.TAG_QUERY_LOGIN, Utils.escapeQueryValue(params[0]), Utils.escapeQueryValue(params[1]), params[2], regId, Utils.escapeQueryValue(params[3]))));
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
            // A read failure does not return early. result stays "", parsing fails, and the login
            // is reported as failed with a null message.
            Log.e("log_tag", "Error converting result " + e.toString());
        }
        //parse JSON data
        try {
            JSONObject jsonObject = new JSONObject(result);
            // valido starts at 0, so any parse failure also counts as a failed login.
            valido = jsonObject.getInt("valido");
            if (valido == 1) {
                //ottiene l'uesername del login
                username = params[0];
                //ottiene il valore che dice se è necessario cambiare password o no al login
                npassreq = jsonObject.getInt("necessario cambio password");
                //se non devo cambiare password, ottengo il token
                if (npassreq == 0) {
                    // When a password change is required, token stays "" and npassreq carries the
                    // nonzero value to loginSuccess.
                    token = jsonObject.getString("token");
                }
            } else {
                message = jsonObject.getString("errore");
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        // "" tells onPostExecute that the server was reached, whatever valido ended up being.
        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (s.equals("")) {
            if (valido == 1) { //la query è esegita correttamente
                mLoginActivity.loginSuccess(username, token, npassreq, regId);
            } else { //login errato
                mLoginActivity.loginFailed(message);
            }
        } else { // non rieco a collegarmi al server
            mLoginActivity.noConnection();
        }
        // The progress bar is hidden after the activity callback has run.
        progressBarLogin.setVisibility(ProgressBar.INVISIBLE);
    }
}
