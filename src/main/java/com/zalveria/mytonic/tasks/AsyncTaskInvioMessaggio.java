package com.zalveria.mytonic.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalveria.mytonic.R;
import com.zalveria.mytonic.ScriviTonicActivity;
import com.zalveria.mytonic.classes.CorsiElencoDataClass;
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

/**
 * Sends the user's message about a book. params[0] is the message text and params[1] the book id.
 * The outcome shown to the user is driven by valido, not by the returned Boolean.
 */
public class AsyncTaskInvioMessaggio extends AsyncTask<String, Void, Boolean> {

    /**
     * Contesto
     */
    Context context;
    /**
     * Activity dellla schermata
     */
    ScriviTonicActivity act;
    /**
     * Progress bar di caricamento
     */
    ProgressBar progressBar;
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
     **/
    SharedPreferences sharedPreferencesLogin;

    /**
     * Campo editable del testo scritto dall' utente
     **/
    EditText editTextInvia;

    /**
     * Bottone che invia il testo all' amministrazione
     **/
    Button buttonInvia;

    /**
     * Editor delle preferences
     **/
    SharedPreferences.Editor editor;

    /**
     * Stringa di risposta dal server
     **/
    String result;
    /**
     * Crea array list per valorizzare i dati ritornati
     */
    List<CorsiElencoDataClass> list = new ArrayList<CorsiElencoDataClass>();

    /**
     * validità della query
     */
    Integer valido = 2;

    /**
     * Messaggio inviato dall'utente con l'app
     */
    String messaggio;

    /**
     * Id del Libro a cui è riferito l'invio del messaggio
     */
    String libro;

    /**
     * Errore riscontrato dalla query
     */
    String message = "";

    /**
     * Costruttore
     *
     * @param cont             contesto
     * @param scriviTonicActivity activity
     */
    public AsyncTaskInvioMessaggio(Context cont, ScriviTonicActivity scriviTonicActivity) {
        context = cont;
        act = scriviTonicActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The views are looked up and disabled on the UI thread. onPostExecute re-enables them
        // only in the 0 and 2 branches.
        progressBar = (ProgressBar) act.findViewById(R.id.progressBarInvioMessage);
        buttonInvia = (Button) act.findViewById(R.id.buttonInvia);
        editTextInvia = (EditText) act.findViewById(R.id.editTextScrivi);
        buttonInvia.setEnabled(false);
        editTextInvia.setEnabled(false);
        progressBar.setVisibility(ProgressBar.VISIBLE);
        // Read here so that doInBackground can take the user and token from the "login" file.
        sharedPreferencesLogin = act.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        messaggio = params[0];
        // Backslashes and double quotes get a backslash and newlines become spaces before the text
        // goes into the query template. For example, a"b\ followed by a newline and c becomes a\"b\\ c.
        messaggio = Utils.escapeQueryValue(messaggio).replace("\n", " ");
        libro = params[1];
        try {
            HttpClient httpClient = Utils.createHttpClient();
            HttpPost httpPost = new HttpPost(Constants.DOMAINOPENCIAO + Constants.URL_INVIA_MESSAGGIO);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            // The format arguments are, in order: user, token, message, book. A missing preference
            // is sent as an empty string.
            nameValuePairs.add(new BasicNameValuePair("query", String.format(Constants.TAG_QUERY_INVIA_MESSAGGIO, sharedPreferencesLogin.getString("user", ""), sharedPreferencesLogin.getString("token", ""),messaggio, libro)));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
            // valido is still 2 here, so onPostExecute shows the no-connection toast.
            return false;
        }
        try {
            // readLine drops line breaks, so a multi-line reply is joined into a single string.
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
        //parse JSON data
        try {
            JSONObject jsonObject = new JSONObject(result);
            // If "valido" is missing, getInt throws before the assignment. valido then stays 2 and
            // the user sees the no-connection toast.
            valido = jsonObject.getInt("valido");
            if (valido == 0) {
                if (jsonObject.has("auth")) {
                    if (jsonObject.getInt("auth") == 0) {
                        // -1 is set only when valido is 0 and auth is 0. The "errore" text is
                        // still read and passed to logout.
                        valido = -1; //-1 significa che l'utente è stato sloggato perchè la query non ha autentificato l'utuente
                    }
                }
                // If "errore" is missing, this throws. valido keeps 0 or -1 and message stays "".
                message = jsonObject.getString("errore");
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The switch is on valido, not on aBoolean. The initial 2 means no usable reply was parsed.
        switch (valido) {
            case 0: //la query non è andata a buon fine
                buttonInvia.setEnabled(true);
                editTextInvia.setEnabled(true);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(ProgressBar.INVISIBLE);
                break;

            case 1: //la query è esegita
                // The text field stays disabled on success. invioMessaggioSuccess receives control
                // with it that way.
                buttonInvia.setEnabled(true);
                progressBar.setVisibility(ProgressBar.INVISIBLE);
                act.invioMessaggioSuccess();
                break;

            case -1: //la query era da eseguire ma l'utente era sloggato
                // The views are not re-enabled because the activity logs out with the server
                // message.
                act.logout(message);
                break;

            case 2: //la query non è stata eseguita per problemi di connessione
                // If the server itself sent valido 2, aBoolean is true and nothing on screen changes.
                if (!aBoolean) { //aBoolean è false se la query non è stata eseguita
                    buttonInvia.setEnabled(true);
                    editTextInvia.setEnabled(true);
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                    Toast.makeText(context, act.getString(R.string.dialog_result_noconn), Toast.LENGTH_SHORT).show();

                }
                break;
        }
    }
}
