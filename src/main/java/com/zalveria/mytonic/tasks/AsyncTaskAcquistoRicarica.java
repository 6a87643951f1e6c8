/*
 * Sends a top-up purchase to the server and feeds the outcome back to RicaricheActivity. The
 * caller passes a transaction id, an amount ("taglio") and a timestamp. doInBackground reformats
 * the timestamp, posts a single "query" form field built from the stored login user and token plus
 * those values, and parses the JSON reply into the shared fields valido and message. onPostExecute
 * switches on valido to log out, reload the credit with a failure flag, or show the server message
 * and reload with a success flag. It then fades out the overlay that onPreExecute made visible.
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

import com.zalveria.mytonic.R;
import com.zalveria.mytonic.RicaricheActivity;
import com.zalveria.mytonic.SearchCorsiResultsActivity;
import com.zalveria.mytonic.classes.CorsiElencoDataClass;
import com.zalveria.mytonic.utils.Constants;
import com.zalveria.mytonic.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AsyncTaskAcquistoRicarica extends AsyncTask<String, Void, Boolean> {

    RicaricheActivity ricaricheActivity;
    SearchCorsiResultsActivity searchCorsiResultsActivity;

    InputStream inputStream;
    BufferedReader bufferedReader = null;
    StringBuilder stringBuilder;
    String result;
    List<CorsiElencoDataClass> list = new ArrayList<CorsiElencoDataClass>();
    /**
     * The initial 2 survives any early return from doInBackground. The switch's default branch
     * then makes no activity call and only hides the overlay.
     */
    Integer valido = 2;
    String message = "";
    String data;
    String resultData;
    String transazione;
    String taglio;
    SharedPreferences sharedPreferencesLogin;
    SharedPreferences.Editor editor;
    Context context;
    FrameLayout frameLayout;
    TextView textViewInvioAcquistoRicarica;

    /**
     * Only the context and the recharge activity are kept. The activity must be non-null, because
     * onPreExecute reads its views and preferences.
     */
    public AsyncTaskAcquistoRicarica(Context context, RicaricheActivity ricaricheActivity) {
        super();
        this.context = context;
        this.ricaricheActivity = ricaricheActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        textViewInvioAcquistoRicarica = (TextView) ricaricheActivity.findViewById(R.id.textViewInvioAcquistoRicarica);

        frameLayout = (FrameLayout) ricaricheActivity.findViewById(R.id.frameLayoutTransactionLoading);
        frameLayout.setVisibility(View.VISIBLE);

        sharedPreferencesLogin = ricaricheActivity.getSharedPreferences("login", Context.MODE_PRIVATE);

        textViewInvioAcquistoRicarica.setText(ricaricheActivity.getString(R.string.loading_completando));
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // execute needs at least three arguments, in this order: transaction id, amount, then a
        // date string that starts in yyyy-MM-dd'T'HH:mm:ss form.
        transazione = params[0];
        taglio = params[1];
        data = params[2];

        SimpleDateFormat dataSimpleFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        String reportDate = "";

        try {

            // Only the first 19 characters are parsed, so any fraction or zone suffix is dropped.
            // Formatting with df then also drops the seconds and swaps the 'T' for a space.
            Date dateValue = dataSimpleFormat.parse(data.substring(0, 19));
            reportDate = df.format(dateValue);

        } catch (ParseException e) {
            // If parsing fails, reportDate stays empty and the request is still sent with an empty
            // date.
            e.printStackTrace();
        }

        try {
            HttpClient httpClient = Utils.createHttpClient();
            HttpPost httpPost = new HttpPost(Constants.DOMAINOPENCIAO + Constants.TAG_ACQUISTA_RICARICA);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            // Template TAG_QUERY_ACQUISTO_RICARICHE receives user, token, transaction, amount and
            // the reformatted date, in that order.
            nameValuePairs.add(new BasicNameValuePair("query",
                    String.format(Constants.TAG_QUERY_ACQUISTO_RICARICHE,
                            sharedPreferencesLogin.getString("user", ""),
                            sharedPreferencesLogin.getString("token", ""),
                            transazione,
                            taglio,
                            reportDate)));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);

            //make string from responses
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
            // valido is still 2 here, so onPostExecute takes its default branch.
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

            // A failure reply with "auth" equal to 0 is turned into -1, which makes onPostExecute
            // call logout with the "errore" text.
            if (valido == 0) {
                if (jsonObject.has("auth")) {
                    if (jsonObject.getInt("auth") == 0) {
                        valido = -1;
                    }
                }
                message = jsonObject.getString("errore");
                return false;
            }

            // On success the server's "messaggio" becomes both the overlay text and the argument
            // passed to reloadCredito.
            message = jsonObject.getString("messaggio");

        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean b) {
        super.onPostExecute(b);

        // For example, {"valido":0,"errore":"e"} leads to reloadCredito("e", false), and
        // {"valido":1,"messaggio":"m"} leads to reloadCredito("m", true).
        switch (valido) {
            case -1:
                ricaricheActivity.logout(message);
                return;
            case 0:
                ricaricheActivity.reloadCredito(message, false);
                break;
            case 1:
                // Replaces the loading text with the server message just before the overlay fades.
                textViewInvioAcquistoRicarica.setText(message);
                ricaricheActivity.reloadCredito(message, true);
                break;
            default:

                break;
        }

        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        // A 3000 ms fade, after which the overlay is set to GONE.
        animation.setDuration(3000);
        frameLayout.startAnimation(animation);
        frameLayout.setVisibility(View.GONE);
    }
}
