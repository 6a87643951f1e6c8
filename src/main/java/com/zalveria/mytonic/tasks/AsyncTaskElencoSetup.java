/*
 * Loads the Life Setup section data from the server on a background thread and reports the outcome
 * to PrenotazioneLifeSetup. onPreExecute opens the login preferences and shows the progress bar.
 * doInBackground posts the user and token, maps the JSON reply onto LsSezioni with Gson, and sets
 * valido and message. onPostExecute picks the outcome from valido.
 */
package com.zalveria.mytonic.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalveria.mytonic.PrenotazioneLifeSetup;
import com.zalveria.mytonic.R;
import com.zalveria.mytonic.classes.CorsiElencoDataClass;
import com.zalveria.mytonic.classes.LifeSetup.LsSezioni;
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

public class AsyncTaskElencoSetup  extends AsyncTask<String, Void, Boolean> {
    Context context;
    PrenotazioneLifeSetup prenotazioneLifeSetup;
    String result;

    InputStream inputStream;
    StringBuilder stringBuilder;
    SharedPreferences sharedPreferencesLogin;
    BufferedReader bufferedReader = null;
    List<CorsiElencoDataClass> list = new ArrayList<CorsiElencoDataClass>();
    /**
     * 2 means no reply was parsed, whether the request, the read or the JSON failed; otherwise it
     * takes the server value, or -1 on auth 0.
     */
    Integer valido = 2;
    String message = "";


    SharedPreferences.Editor editor;
    ProgressBar progressBar;

    /**
     * Read by onPostExecute only when valido is 1, which is set only after this object is known to
     * be non-null.
     */
    LsSezioni lsSezioni;

    public AsyncTaskElencoSetup(Context ctx, PrenotazioneLifeSetup prnSetup) {
        this.context = ctx;
        this.prenotazioneLifeSetup = prnSetup;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        sharedPreferencesLogin = prenotazioneLifeSetup.getSharedPreferences("login", Context.MODE_PRIVATE);

        // Must exist in the activity layout, since it is used without a null check; onPostExecute
        // hides it with GONE.
        progressBar = (ProgressBar) prenotazioneLifeSetup.findViewById(R.id.progressBarLoadingPrenTonicSetup);
        progressBar.setVisibility(View.VISIBLE);

    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {

            // Create an HTTP client
            HttpClient httpClient = Utils.createHttpClient();
            HttpPost httpPost = new HttpPost(Constants.DOMAINOPENCIAO + Constants.URL_ELENCO_SETUP);
            // Post parameters
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    1);
            // The query template is filled with the stored user and token, empty strings when
            // absent.
            nameValuePairs.add(new BasicNameValuePair(
                    "query",
                    String.format(
                            Constants.TAG_QUERY_ELENCO_SETUP,
                            sharedPreferencesLogin.getString("user", ""),
                            sharedPreferencesLogin.getString("token", ""))));

            // Post the parameters
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // Validate the returned data from server
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
            return false;
        }

        // Convert response to string using String Builder
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(
                    inputStream, "UTF-8"), 8);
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

        // Parse JSON response
        try {

            Gson gson = new Gson();
            // Maps JSON fields onto LsSezioni by name; malformed JSON throws JsonSyntaxException,
            // caught below.
            lsSezioni = gson.fromJson(result,LsSezioni.class);
            // An empty body gives null, not an exception.
            if (lsSezioni == null) return false;

        } catch (JsonSyntaxException e) {
            Log.d("excepJSON",e.getMessage());
            return false;
        }

        // valido 1 is checked before auth, so auth matters only on a failed reply.
        if (lsSezioni.getValido() == 1) {
            valido = lsSezioni.getValido();
            return true;
        }
        else {
            // auth 0 turns the failure into -1 so onPostExecute logs out instead of showing the
            // error; any other auth keeps the server's valido.
            if(lsSezioni.getAuth() == 0){
                valido = -1;
                message = lsSezioni.getErrore();
            }
            else {
                valido = lsSezioni.getValido();
                message = lsSezioni.getErrore();
            }
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        progressBar.setVisibility(View.GONE);

        // Values other than 2, 0, 1 and -1 match no case, so only the bar is hidden. Example: a
        // server valido of 3 with auth 1 shows nothing.
        switch (valido) {
            case 2:
                // 2 covers every local failure, so the user sees the connection error string even
                // when a reply arrived but could not be parsed.
                Toast.makeText(context, this.prenotazioneLifeSetup.getString(R.string.conneccionError), Toast.LENGTH_LONG).show();
                break;
            case 0:
                // FAIL
                prenotazioneLifeSetup.listFail(this.message);
                break;
            case 1:
                prenotazioneLifeSetup.listSuccess(lsSezioni);
                break;
            case -1:
                // FAIL TOKEN
                this.prenotazioneLifeSetup.logout(this.message);
                break;
        }
    }
}
