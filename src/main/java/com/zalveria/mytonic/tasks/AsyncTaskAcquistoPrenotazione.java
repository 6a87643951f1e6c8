/*
 * Submits a booking purchase for one course and reports the outcome to PrenotaDetailActivity.
 * onPreExecute runs on the UI thread: it shows the transaction overlay and loads the "login"
 * preferences. doInBackground then posts a form query built from the stored user and token, the
 * course id and the payment mode, and parses the JSON reply into the shared fields valido, message
 * and prenotazione. onPostExecute ignores its Boolean argument and reads only valido to pick which
 * activity callback runs, then fades the overlay out.
 */
package com.zalveria.mytonic.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalveria.mytonic.PrenotaDetailActivity;
import com.zalveria.mytonic.R;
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
import org.json.JSONObject;

public class AsyncTaskAcquistoPrenotazione extends AsyncTask<String, Void, Boolean> {

    PrenotaDetailActivity prenotaDetailActivity;

    InputStream inputStream;
    BufferedReader bufferedReader = null;
    StringBuilder stringBuilder;
    String result;
    List<CorsiElencoDataClass> list = new ArrayList<CorsiElencoDataClass>();
    /**
     * Starts at 2, so a return from doInBackground before the reply is parsed leaves the value
     * that onPostExecute pairs with the no-connection message. The server sets 0 or 1, and an auth
     * failure rewrites it to -1.
     */
    Integer valido = 2;
    String message = "";
    String id_corso;
    String prenotazione;
    SharedPreferences sharedPreferencesLogin;
    SharedPreferences.Editor editor;
    Context context;
    FrameLayout frameLayout;
    TextView textViewInvioAcquistoPrenotazione;
    /**
     * Payment mode chosen by the caller, passed unchanged as the fourth format argument of the
     * query.
     */
    int modPay;

    public AsyncTaskAcquistoPrenotazione(Context context, PrenotaDetailActivity prenotaDetailActivity, int modPay) {
        super();
        this.context = context;
        this.prenotaDetailActivity = prenotaDetailActivity;
        this.modPay = modPay;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        textViewInvioAcquistoPrenotazione = (TextView) prenotaDetailActivity.findViewById(R.id.textViewInvioAcquistoPrenotazione);

        frameLayout = (FrameLayout) prenotaDetailActivity.findViewById(R.id.frameLayoutTransactionLoading);
        frameLayout.setVisibility(View.VISIBLE);

        sharedPreferencesLogin = prenotaDetailActivity.getSharedPreferences("login", Context.MODE_PRIVATE);

        textViewInvioAcquistoPrenotazione.setText(prenotaDetailActivity.getString(R.string.loading_completando));

        // Raises the overlay above its sibling views so it covers the detail screen while the
        // request runs.
        frameLayout.bringToFront();
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // Only the first argument is read, so execute must be called with the course id as
        // params[0].
        id_corso = params[0];

        try {
            HttpClient httpClient = Utils.createHttpClient();
            HttpPost httpPost = new HttpPost(Constants.DOMAINOPENCIAO + Constants.TAG_ACQUISTA_PRENOTAZIONE);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            // The whole request travels as one form field named "query", filled from the
            // TAG_QUERY_ACQUISTO_PRENOTAZIONE template with user, token, course id and mode. A
            // preference that was never stored is sent as an empty string.
            nameValuePairs.add(new BasicNameValuePair("query",
                    String.format(
                            Constants.TAG_QUERY_ACQUISTO_PRENOTAZIONE,
                            sharedPreferencesLogin.getString("user", ""),
                            sharedPreferencesLogin.getString("token", ""),
                            id_corso,
                            modPay)));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);

            //make string from responses
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
            // Returning here keeps valido at 2, so the activity gets the no-connection text.
            return false;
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

            JSONObject jsonObject = new JSONObject(result);
            valido = jsonObject.getInt("valido");

            // A failure reply whose "auth" is 0 becomes -1, so the user is logged out with the
            // server's "errore" text instead of seeing a booking error. For example,
            // {"valido":0,"auth":0,"errore":"x"} ends with valido -1 and message "x".
            if (valido == 0) {
                if (jsonObject.has("auth")) {
                    if (jsonObject.getInt("auth") == 0) {
                        valido = -1;
                    }
                }
                message = jsonObject.getString("errore");
                return false;
            }

            // On success the "prenotazione" value becomes the text handed to the activity in case
            // 1.
            prenotazione = jsonObject.getString("prenotazione");

        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean b) {
        super.onPostExecute(b);

        // For example, the reply {"valido":1,"prenotazione":"P"} leads to prenotazioneResult(1,
        // "P").
        switch (valido) {
            case -1:
                prenotaDetailActivity.logout(message);
                // Returns before the fade-out code, so the logout path leaves the overlay as it
                // is.
                return;
            case 0:
                prenotaDetailActivity.prenotazioneResult(valido, message);
                break;
            case 1:
                prenotaDetailActivity.prenotazioneResult(valido, prenotazione);
                break;
            default:
                // Any other value, the initial 2 or an unexpected server code such as 3, is
                // normalised to 2 and paired with the no-connection string.
                valido = 2;
                prenotaDetailActivity.prenotazioneResult(valido, prenotaDetailActivity.getString(R.string.dialog_result_noconn_content));
                break;
        }

        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        // The fade lasts 1500 ms.
        animation.setDuration(1500);
        frameLayout.startAnimation(animation);
        frameLayout.setVisibility(View.GONE);
    }
}
