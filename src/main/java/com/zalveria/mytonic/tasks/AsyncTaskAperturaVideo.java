/*
 * Tells the server that a video was opened from GoTonicActivity. onPreExecute loads the "login"
 * preferences on the UI thread. doInBackground then posts a single "query" form field built from
 * the TAG_QUERY_VIDEO_APERTO template with the stored user, token and the video id given to the
 * constructor. The task yields no value and defines no onPostExecute, so nothing is reported back
 * to the activity.
 */
package com.zalveria.mytonic.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.zalveria.mytonic.GoTonicActivity;
import com.zalveria.mytonic.utils.Constants;
import com.zalveria.mytonic.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class AsyncTaskAperturaVideo extends AsyncTask<String, Void, Void> {

    Context context;
    InputStream streamRispostaWebServices;
    GoTonicActivity replayActivity;
    SharedPreferences datiAutenticazioneUtente;
    String idVideo;

    /**
     * The video id comes from the constructor; doInBackground does not read execute's arguments.
     */
    public AsyncTaskAperturaVideo(Context contesto, GoTonicActivity replayActivity, String idVideo) {
        super();
        context = contesto;
        this.replayActivity = replayActivity;
        this.idVideo = idVideo;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // AsyncTask runs this before doInBackground, so the preferences are set by the time the
        // user and token are read.
        datiAutenticazioneUtente = replayActivity.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... params) {

        try {

            HttpClient httpClient = Utils.createHttpClient();
            // Posted to URL_GETELENCOVIDEOREPLAYVIMEO under DOMAINOPENCIAO.
            HttpPost httpPost = new HttpPost(Constants.DOMAINOPENCIAO + Constants.URL_GETELENCOVIDEOREPLAYVIMEO);

            List<NameValuePair> listaParametriInputWebServices = new ArrayList<NameValuePair>(1);
            listaParametriInputWebServices.add(new BasicNameValuePair("query",
                    String.format(Constants.TAG_QUERY_VIDEO_APERTO,
                            datiAutenticazioneUtente.getString("user", ""),
                            datiAutenticazioneUtente.getString("token", ""),
                            idVideo)));
            httpPost.setEntity(new UrlEncodedFormEntity(listaParametriInputWebServices));
            HttpResponse responseStreamRispostaWebServices = httpClient.execute(httpPost);

            //make string from responses
            HttpEntity risposta = responseStreamRispostaWebServices.getEntity();
            streamRispostaWebServices = risposta.getContent();

        } catch (Exception e) {
            // A failure is only logged, and the method then returns null just as it does on
            // success.
            Log.e("log_tag", "Error in http connection " + e.toString());

        }

        return null;
    }
}
