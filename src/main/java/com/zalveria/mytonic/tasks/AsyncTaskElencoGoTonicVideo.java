/*
 * Fetches the replay video list from the server on a background thread, looks up a thumbnail for
 * each video from Vimeo's oEmbed service, and hands the result to GoTonicActivity. onPreExecute
 * shows the progress bar and opens the login preferences; doInBackground posts the user and token,
 * parses the reply and records the outcome in valido and message. buildListProfilo builds the
 * entries, calling thumbnail once per video that has a contentid, still on the background thread.
 * onPostExecute picks between listing the videos, a toast and a logout from the list size and
 * valido.
 */
package com.zalveria.mytonic.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalveria.mytonic.GoTonicActivity;
import com.zalveria.mytonic.R;
import com.zalveria.mytonic.classes.VideoVimeoDataClass;
import com.zalveria.mytonic.utils.Constants;
import com.zalveria.mytonic.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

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
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AsyncTaskElencoGoTonicVideo extends AsyncTask<String, Void, List<VideoVimeoDataClass>> {

    Context context;
    GoTonicActivity goTonicActivity;
    String result;
    VideoVimeoDataClass mVideoVimeoDataClass;
    InputStream inputStream;
    StringBuilder stringBuilder;
    SharedPreferences sharedPreferencesLogin;
    BufferedReader bufferedReader = null;
    List<VideoVimeoDataClass> list = new ArrayList<VideoVimeoDataClass>();
    String message;
    /**
     * 2 until a reply's valido is parsed, then the server value, or -1 when the reply carries auth
     * 0.
     */
    Integer valido = 2;
    ProgressBar progressBar;

    public AsyncTaskElencoGoTonicVideo(Context ctx, GoTonicActivity gotonic) {
        this.context = ctx;
        this.goTonicActivity = gotonic;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressBar = (ProgressBar) goTonicActivity.findViewById(R.id.progressBarLoading);
        progressBar.setVisibility(View.VISIBLE);
        sharedPreferencesLogin = goTonicActivity.getSharedPreferences("login", Context.MODE_PRIVATE);

    }

    @Override
    protected List<VideoVimeoDataClass> doInBackground(String... strings) {
        try {

            // Create an HTTP client
            HttpClient httpClient = Utils.createHttpClient();
            HttpPost httpPost = new HttpPost(Constants.DOMAINOPENCIAO + Constants.URL_GETELENCOVIDEOREPLAYVIMEO);
            // Post parameters
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    1);
            // The form value uses the course list query template, filled with the stored user and
            // token.
            nameValuePairs.add(new BasicNameValuePair(
                    "query",
                    String.format(
                            Constants.TAG_QUERY_ELENCO_CORSI,
                            sharedPreferencesLogin.getString("user", ""),
                            sharedPreferencesLogin.getString("token", ""))));

            // Post the parameters
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // Validate the returned data from server
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            // A failure here returns the empty list with valido still 2; no connection flag is
            // kept, so onPostExecute tells this case apart only by valido.
            inputStream = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
            return list;
        }

        // Convert response to string using String Builder
        try {
            // Lines are joined without separators; a read failure also returns the empty list with
            // valido 2.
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
            return list;
        }

        try {
            JSONObject json = new JSONObject(this.result);

            // A missing or non-numeric valido throws, leaving valido at 2.
            valido = json.getInt("valido");
            if (valido == 1) {
                JSONArray video_el = json.getJSONArray(Constants.TAG_VIDEO);
                // The return value is not needed because buildListProfilo fills the list field
                // returned below.
                buildListProfilo(video_el);
            } else {
                if (json.has("auth")) {
                    if (json.getInt("auth") == 0) {
                        valido = -1;
                    }
                }
                // Reached only when valido is not 1; getString throws if errore is absent, leaving
                // message null for the toast or logout.
                this.message = json.getString("errore");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    protected void onPostExecute(List<VideoVimeoDataClass> listFull) {
        super.onPostExecute(listFull);

        // For an empty list: 2 (no parsed reply) lists it with false, 0 shows the server error, 1
        // (valid reply with no videos) lists it with true, and -1 logs out. Any other server value
        // only hides the bar.
        if (listFull.size() == 0) {
            progressBar.setVisibility(View.INVISIBLE);
            switch (valido) {
                case 2:
                    goTonicActivity.buildListVideo(listFull,false);
                    break;
                case 0:
                    // FAIL
                    Toast.makeText(context, this.message, Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    goTonicActivity.buildListVideo(listFull,true);
                    break;
                case -1:
                    // FAIL TOKEN
                    this.goTonicActivity.logout(this.message);
                    break;
            }
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            // Any non-empty list is shown with true, including one cut short when parsing stopped
            // partway.
            goTonicActivity.buildListVideo(listFull,true);
        }
    }

    /**
     * Adds one VideoVimeoDataClass per element to the shared list, using Nessuna descrizione when
     * descrizione is absent and the shorter constructor when contentid is absent; a JSONException
     * ends the loop and keeps earlier entries.
     */
    public List<VideoVimeoDataClass> buildListProfilo(JSONArray argList) {
        try {

            for (int i = 0; i < argList.length(); i++) {

                JSONObject p = argList.getJSONObject(i);

                // contentid is read as an int to build the oEmbed URL, so a non-numeric value
                // throws and ends the loop; videos without it get an empty thumbnail and no
                // request. Each lookup blocks, so the list costs one round trip per video.
                String thumbnail_url= p.has("contentid")
                        ? thumbnail("https://vimeo.com/api/oembed.xml?url=https%3A//vimeo.com/"+p.getInt("contentid"))
                        : "";

                if (p.has("descrizione")) {

                    if (p.has("contentid")) {
                        mVideoVimeoDataClass = new VideoVimeoDataClass(p.getString("titolo"), p.getString("descrizione"),
                                p.getInt("id"), p.getString("url"),thumbnail_url,p.getString("contentid"));
                    } else {
                        mVideoVimeoDataClass = new VideoVimeoDataClass(p.getString("titolo"), p.getString("descrizione"),
                                p.getInt("id"), p.getString("url"),thumbnail_url);
                    }

                } else {
                    if (p.has("contentid")) {
                        mVideoVimeoDataClass = new VideoVimeoDataClass(p.getString("titolo"), "Nessuna descrizione",
                                p.getInt("id"), p.getString("url"),thumbnail_url,p.getString("contentid"));
                    } else {
                        mVideoVimeoDataClass = new VideoVimeoDataClass(p.getString("titolo"), "Nessuna descrizione",
                                p.getInt("id"), p.getString("url"),thumbnail_url);
                    }

                }

                list.add(mVideoVimeoDataClass);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Reads the oEmbed XML at video_url and returns the text of the first thumbnail_url element,
     * or an empty string when there is none or the request or parse fails.
     */
    public String thumbnail(String video_url){
        String thumbnailUrl= "";

        try
        {
            URL url = new URL(video_url);
            final URLConnection c = url.openConnection();
            // Must be set before getInputStream opens the connection; request properties cannot be
            // changed once connected.
            c.setRequestProperty("Referer", "gym-app.example");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new InputSource(c.getInputStream()));

            doc.getDocumentElement().normalize();

            // Only the first thumbnail_url element is used if several exist.
            if (doc.getElementsByTagName("thumbnail_url").getLength() > 0)
                thumbnailUrl = doc.getElementsByTagName("thumbnail_url").item(0).getTextContent();


        }catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (SAXException exs)
        {
            exs.printStackTrace();
        }
        catch (ParserConfigurationException exc)
        {
            exc.printStackTrace();
        }

        return thumbnailUrl;
    }
}
