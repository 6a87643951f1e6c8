package com.zalveria.mytonic.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.zalveria.mytonic.PrenotaDetailActivity;
import com.zalveria.mytonic.classes.ModPayDataClass;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the payment modes for a course. The reply is either a list of payment modes or a single
 * object that describes the "partecipa" button.
 */
public class AsyncTaskModPay extends AsyncTask<String, Void, List<ModPayDataClass>> {

    private static final String TAG = "AST-ModPay";

    /**
     * Activity del dettaglio prenotazione
     */
    PrenotaDetailActivity actPreDett;

    /**
     * Flusso di dati in ingresso
     */
    InputStream inputStream;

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
     */
    SharedPreferences sharedPreferencesLogin;

    /**
     * Stringa di risposta dal server
     */
    String result;

    /**
     * Id del corso
     */
    String idCorso;

    /**
     * Crea array list per valorizzare i dati ritornati
     */
    List<ModPayDataClass> elnModi = new ArrayList<>();

    ModPayDataClass mpItem;

    Integer valido;

    /**
     * This stays false on any failure or when valido is not 1. In those cases onPostExecute calls
     * buildBottonePartecipa with an empty list and errStr.
     */
    boolean datiPagamentoAttivitaPresenti = false;

    String errStr;

    /**
     * Costruttore
     *
     * @param idCorso ID corso
     */
    public AsyncTaskModPay(String idCorso, PrenotaDetailActivity actPrenotaDett) {
        this.idCorso = idCorso;
        actPreDett = actPrenotaDett;
    }

    @Override
    protected List<ModPayDataClass> doInBackground(String... params) {

        Bundle bundle = new Bundle();
        // Reset so that "" means the server reported no error.
        errStr = "";

        try {
            HttpClient httpClient = Utils.createHttpClient();
            HttpPost httpPost = new HttpPost(Constants.DOMAINOPENCIAO + Constants.URL_MODPAY);

            // sharedPreferencesLogin is assigned in onPreExecute, so it is set before this runs.
            String userLogged = sharedPreferencesLogin.getString("user", "");
            String tokenLogged = sharedPreferencesLogin.getString("token", "");

            List<NameValuePair> nameValuePairs = new ArrayList<>(1);
            nameValuePairs.add(new BasicNameValuePair("query", String.format(Constants.TAG_QUERY_MODPAY, userLogged, tokenLogged, idCorso)));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response;

            Log.d(TAG, "URL: " + String.valueOf(httpPost.getURI()));

            response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();

            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
            stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            result = stringBuilder.toString();

            Log.i(TAG, "result: " + result);
            inputStream.close();
            JSONArray aElMode = new JSONArray();

            JSONObject json = new JSONObject(result);
            valido = json.getInt("valido");

            if (valido == 1) {

                String strDettaglioAttivita = json.toString();

                // The test searches the serialized JSON text. A "riferimento" key at any depth
                // selects the button branch.
                if (strDettaglioAttivita.contains("\"riferimento\"")) {
                    //se contiene il campo "riferimento", allora non ci sono i dati per effettuare un pagamento, ma vengono
                    //restituiti i dati per creare il pulsante partecipa per l'iscrizione all'attività
                    datiPagamentoAttivitaPresenti = false;

                    // The button object is wrapped in a one-element array so that buildListModPay
                    // can handle both shapes.
                    JSONObject jsonObjDatiBtnPartecipa = json.getJSONObject(Constants.TAG_BTNPARTECIPA);

                    aElMode.put(jsonObjDatiBtnPartecipa);

                } else {
                    //se NON contiene il campo "riferimento", allora ci sono i dati per effettuare un pagamento
                    datiPagamentoAttivitaPresenti = true;

                    aElMode = json.getJSONArray(Constants.TAG_MODPAY);

                }

                // buildListModPay appends to elnModi and returns that same list.
                elnModi = buildListModPay(aElMode, datiPagamentoAttivitaPresenti);

            } else {

                //se 'auth' vale 0, 'valido' viene posto a -1
                if (json.has("auth")) {
                    if (json.getInt("auth") == 0) {
                        // -1 is set only when valido is not 1 and auth is 0; onPostExecute then
                        // logs out.
                        valido = -1; //-1 significa che l'utente è stato sloggato perchè la query non ha autenticato l'utente
                    }
                }
                // A missing "errore" throws and is caught below, so errStr stays "".
                errStr = json.getString("errore");

            }


        } catch (Exception e) {
            // Network and JSON errors all end here. If buildListModPay threw partway through, the
            // items added so far stay in elnModi.
            Log.e(TAG, "Error in http connection " + e.toString());
        }

        return elnModi;
    }

    /**
     * @param arrMP                       JSONArray
     * @param datiMetodiPagamento         boolean
     * @return elnModi
     * @throws JSONException JSONException
     */
    private List<ModPayDataClass> buildListModPay(JSONArray arrMP, boolean datiMetodiPagamento) throws JSONException {
        // The flag selects the keys to read: modo and nome for a payment mode, etichetta and url
        // for the button. A missing key throws and stops the loop.
        for (int i = 0; i < arrMP.length(); i++) {
            JSONObject objMP = arrMP.getJSONObject(i);
            if (datiMetodiPagamento) {
                mpItem = new ModPayDataClass(objMP.getInt("modo"), objMP.getString("nome"));

            } else {
                mpItem = new ModPayDataClass(objMP.getString("etichetta"), objMP.getString("url"));

            }
            elnModi.add(mpItem);
        }
        return elnModi;
    }

    @Override
    protected void onPreExecute() {

        sharedPreferencesLogin = actPreDett.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    @Override
    protected void onPostExecute(List<ModPayDataClass> modPayDataClasses) {

        // buildModPay is reached only after valido was 1. onPostExecute uses the field elnModi,
        // which is the same list as modPayDataClasses.
        if (valido != null && valido == -1) {
            actPreDett.logout(errStr);
        } else if (datiPagamentoAttivitaPresenti) {
            actPreDett.buildModPay(elnModi, valido, errStr);
        } else {
            actPreDett.buildBottonePartecipa(elnModi, errStr);
        }
    }
}
