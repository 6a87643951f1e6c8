/*
 * Asks the server whether a booking's QR code can be shown, sending the saved user and token with
 * the booking id. If the server replies with an error, the error text is kept. Otherwise the task
 * builds an image URL from the same credentials. Both values go to the bookings fragment, and an
 * empty URL means failure. onPreExecute must run first so the login preferences are loaded.
 */
package com.zalveria.mytonic.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.zalveria.mytonic.fragments.CorsiPrenotatiFragment;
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

public class AsyncTaskQrCode extends AsyncTask<String, Void, String> {

    private static final String TAG = "AST-QrCode";

    /**
     * Fragment dei corsi prenotati
     */
    CorsiPrenotatiFragment frCorsiPre;

    /**
     * Buffer per la conversione dei dati in entrata
     */
    BufferedReader bufferedReader = null;

    /**
     * Crea a string builder per ottenere i messaggi
     */
    StringBuilder stringBuilder;

    /**
     * preference database
     **/
    SharedPreferences sharedPreferencesLogin;

    /**
     * Stringa di risposta dal server
     **/
    String result;

    /**
     * ID prenotazione ricevuto
     **/
    String idPrenotazione;

    /**
     * validità della query
     */
    Integer valido;

    /**
     * Errore riscontrato dalla query
     */
    String errStr;

    /**
     * Costruttore
     *
     * @param frCorsiPren      fragment
     * @param idPrenotazione   id prenotazione
     */
    public AsyncTaskQrCode(String idPrenotazione, CorsiPrenotatiFragment frCorsiPren) {
        this.idPrenotazione = idPrenotazione;
        frCorsiPre = frCorsiPren;
    }


    @Override
    protected void onPreExecute() {
        // The fragment must be attached when the task starts, or getActivity returns null here.
        sharedPreferencesLogin = frCorsiPre.getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    @Override
    protected String doInBackground(String... params) {

        String strUrlQrCode = "";

        Bundle bundle = new Bundle();
        errStr = "";

        try {
            HttpClient httpClient = Utils.createHttpClient();
            HttpPost httpPost = new HttpPost(Constants.DOMAINOPENCIAO + Constants.URL_QRCODE);

            String userLogged = sharedPreferencesLogin.getString("user", "");
            String tokenLogged = sharedPreferencesLogin.getString("token", "");

            List<NameValuePair> nameValuePairs = new ArrayList<>(1);
            nameValuePairs.add(new BasicNameValuePair("query", String.format(Constants.TAG_QUERY_GET_QRCODE, userLogged, tokenLogged, idPrenotazione)));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response;

            //eseguo la query e recupero i risultati
            response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            InputStream inputStream = entity.getContent();


            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
            stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            result = stringBuilder.toString();

            // This is a substring test on the raw body. Any reply containing that word is parsed
            // as an error object. If it lacks "errore", the JSONException is handled by the catch
            // below.
            if (result.contains("valido")) {
                JSONObject json = new JSONObject(result);

                errStr = json.getString("errore");

            } else {

                // salvo l'url del QrCode
                strUrlQrCode = Constants.URLQRCODE +
                        "?user=" + userLogged +
                        "&token=" + tokenLogged.replace("+", "%2B") +
                        "&prenotazione=" + idPrenotazione;

                Log.i(TAG, "*");
            }

            inputStream.close();

        } catch (Exception e) {
            Log.e(TAG, "Error in http connection " + e.toString());
            // The URL is set before the stream is closed. So a failure in close leaves both a URL
            // and this error string.
            errStr = "QrCode Error 01";
        }

        return strUrlQrCode;

    }

    /**
     * The fragment gets one of three results: a URL with an empty error, an empty URL with the
     * server's error text, or an empty URL with "QrCode Error 01".
     */
    @Override
    protected void onPostExecute(String result) {

        //invio l'str per ottenere l'immagine QR del token
        frCorsiPre.showQrCode(result, errStr);
    }
}
