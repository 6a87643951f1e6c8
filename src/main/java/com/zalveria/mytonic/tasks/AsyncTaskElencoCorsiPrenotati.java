/*
 * Loads the signed-in user's booked courses from the server on a background thread and hands them
 * to CorsiPrenotatiFragment, falling back to the last good reply cached in preferences.
 * onPreExecute must run first: it shows the progress bar and opens the login and cache preferences
 * that doInBackground reads and writes. doInBackground posts the user and token, parses the reply
 * into the shared list field through buildListProfilo, and records the outcome in valido, conn and
 * message. onPostExecute reads those fields on the UI thread to choose between a toast, a logout,
 * the cached list or the fresh list.
 */
package com.zalveria.mytonic.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalveria.mytonic.R;
import com.zalveria.mytonic.classes.CorsiPrenotatiDataClass;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskElencoCorsiPrenotati extends AsyncTask<Integer, Void, List<CorsiPrenotatiDataClass>> {

    Context context;
    CorsiPrenotatiFragment fragment;
    String result;
    CorsiPrenotatiDataClass mCorsiPrenotatiDataClass;
    InputStream inputStream;
    StringBuilder stringBuilder;
    SharedPreferences sharedPreferencesLogin;
    SharedPreferences mPrefs;
    SharedPreferences.Editor editor;
    BufferedReader bufferedReader = null;
    /**
     * Filled by buildListProfilo, which appends rather than replaces, and returned as the task
     * result; onPostExecute's listFull is this same object, so cached courses are appended to it
     * there.
     */
    List<CorsiPrenotatiDataClass> list = new ArrayList<CorsiPrenotatiDataClass>();
    /**
     * Outcome code: 2 until a reply's valido is parsed, then the server value, or -1 when the
     * reply carries auth 0.
     */
    Integer valido = 2;
    /**
     * Cleared only when building or sending the request fails; a failure while reading the body
     * returns an empty list but leaves it true.
     */
    Boolean conn = true;
    String message;
    Integer refresh;
    ProgressBar progressBar;

    public AsyncTaskElencoCorsiPrenotati(Context ctx, CorsiPrenotatiFragment frg) {
        this.context = ctx;
        this.fragment = frg;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Activity act = fragment.getActivity();
        // Looked up in the activity's view tree, so it may be absent; both uses check for null.
        progressBar = (ProgressBar) act.findViewById(R.id.progressBarLoadingPrenotati);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        sharedPreferencesLogin = act.getSharedPreferences("login", Context.MODE_PRIVATE);
        // Holds the raw text of the last reply whose valido was 1, under the key
        // fullcorsiprenotati; onPostExecute reads it back when no fresh courses arrived.
        mPrefs = act.getSharedPreferences("fullcorsiprenotati", Context.MODE_PRIVATE);
        editor = mPrefs.edit();
    }

    @Override
    protected List<CorsiPrenotatiDataClass> doInBackground(Integer... integers) {

        // Only the first argument is read, so execute must be given at least one Integer or this
        // throws; the value is passed back unchanged in each buildProfilo call.
        refresh = integers[0];
        try {

            // Create an HTTP client
            HttpClient httpClient = Utils.createHttpClient();
            HttpPost httpPost = new HttpPost(Constants.DOMAINOPENCIAO + Constants.URL_GETCORSI_PRENOTATI);
            // Post parameters
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    1);
            // Single form field whose value is the query template filled with the stored user and
            // token, both empty strings when absent.
            nameValuePairs.add(new BasicNameValuePair(
                    "query",
                    String.format(
                            Constants.TAG_QUERY_ELENCO_PRENOTATI,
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
            conn = false;
            return list;
        }

        // Convert response to string using String Builder
        try {
            // Lines are appended without separators, so line breaks in the body are dropped; JSON
            // treats them only as whitespace between tokens.
            bufferedReader = new BufferedReader(new InputStreamReader(
                    inputStream, "UTF-8"), 8);
            stringBuilder = new StringBuilder();

            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            inputStream.close();
            result = stringBuilder.toString();
            Log.d("ElnCorsi ", result);
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
            return list;
        }

        try {
            JSONObject json = new JSONObject(this.result);

            // If valido is missing or not numeric, getInt throws and valido keeps 2, so
            // onPostExecute treats the reply like no reply.
            valido = json.getInt("valido");
            if (valido == 1) {
                JSONArray corsi_el_pre = json.getJSONArray(Constants.TAG_CORSI_PRENOTATI);

                buildListProfilo(corsi_el_pre);

                // Cached only after buildListProfilo returns, and the whole reply text is stored,
                // not the parsed list; commit writes synchronously on this background thread.
                editor.putString("fullcorsiprenotati", this.result);
                editor.commit();
            } else {
                if (json.has("auth")) {
                    // auth equal to 0 turns the failure into -1, which onPostExecute handles with
                    // a logout instead of a toast.
                    if (json.getInt("auth") == 0) {
                        valido = -1;
                    }
                }

                // getString throws if errore is absent; the exception is caught below and message
                // stays null.
                this.message = json.getString("errore");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    protected void onPostExecute(List<CorsiPrenotatiDataClass> listFull) {
        super.onPostExecute(listFull);
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        // A non-empty fresh list goes straight to buildProfilo. With an empty list, valido 1
        // (valid reply with no courses) and 2 match no action, and 0 continues after its toast, so
        // all three then try the cache.
        if (listFull.size() == 0) {
            switch (valido) {
                case 2:
                    break;
                case 0:
                    // FAIL
                    Toast.makeText(context, this.message, Toast.LENGTH_LONG).show();
                    break;
                case -1:
                    // FAIL TOKEN
                    this.fragment.logout(this.message);
                    // Returning here skips the cache, so a logout never shows stale courses.
                    return;
            }

            try {
                // SHARED PREFERES FULL PROFILO
                JSONObject json = new JSONObject(mPrefs.getString("fullcorsiprenotati", ""));
                JSONArray corsi_el = json.getJSONArray(Constants.TAG_CORSI_PRENOTATI);

                // SHARED PREFERES IMPOSTATO
                if (!corsi_el.toString().equals("[]")) {
                    listFull = buildListProfilo(corsi_el);
                    // Cached courses are shown with false as the second argument, the same value
                    // used when the connection failed.
                    fragment.buildProfilo(listFull, false,refresh);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached with the fresh list, or with an empty list when neither reply nor cache had
        // courses; the second argument tells the fragment whether the request got through.
        if (!conn) {
            fragment.buildProfilo(listFull, false,refresh);
        } else {
            fragment.buildProfilo(listFull, true,refresh);
        }
    }

    /**
     * Appends one CorsiPrenotatiDataClass per array element to the shared list and returns that
     * list. A JSONException on any element ends the loop, and elements already added stay.
     */
    public List<CorsiPrenotatiDataClass> buildListProfilo(JSONArray argList) {
        try {

            for (int i = 0; i < argList.length(); i++) {
                JSONObject p = argList.getJSONObject(i);
                String txtBotoneQR = "", txtString_btnPartecipa="";
                String strValoriContenutiInP=p.toString();
                Boolean qr_code_visible = !(p.getBoolean("web"));   // inverto il valore
                // The key test runs on the serialised object text, so a quoted riferimento
                // anywhere in it, nested objects included, counts. Example: web true with
                // riferimento gives qr false and takes label and URL from the button object; web
                // false gives qr true with both strings empty.
                if(!qr_code_visible && strValoriContenutiInP.contains("\"riferimento\"")){ // corso web con riferimento: niente QR code, bottone partecipa
                    // PARTECIPA campiEtichettaUrl
                    JSONObject jsObjdatiBottonePartecipa = p.getJSONObject(Constants.TAG_BTNPARTECIPA);
                    txtBotoneQR = jsObjdatiBottonePartecipa.getString("etichetta");
                    txtString_btnPartecipa = jsObjdatiBottonePartecipa.getString("url");
                }

                // Every listed key must be present, including the accented attività and the keys
                // with spaces; a missing one throws and ends the loop.
                mCorsiPrenotatiDataClass = new CorsiPrenotatiDataClass(p.getString("data"), p.getString("orario"),
                        p.getString("attività"), p.getString("categoria"), p.getString("colore"),
                        p.getString("durata"), p.getString("crediti slim"), p.getString("crediti power"),
                        p.getString("sala"), p.getString("istruttore"), p.getString("id"),
                        p.getString("costo"), txtBotoneQR, txtString_btnPartecipa, qr_code_visible);

                list.add(mCorsiPrenotatiDataClass);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }
}
