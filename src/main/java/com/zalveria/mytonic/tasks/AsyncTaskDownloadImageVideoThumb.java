/*
 * Downloads one image on a background thread from the URL given as the first execute argument and
 * decodes it into a Bitmap. Back on the UI thread, it sets the bitmap on the ImageView passed to
 * the constructor. Any failure is logged and gives null, which leaves the view unchanged.
 */
package com.zalveria.mytonic.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.zalveria.mytonic.utils.Utils;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class AsyncTaskDownloadImageVideoThumb extends AsyncTask<String, Void, Bitmap> {

    ImageView imageViewThumb;

    public AsyncTaskDownloadImageVideoThumb(ImageView imageViewThumb) {
        this.imageViewThumb = imageViewThumb;
    }

    protected Bitmap doInBackground(String... params) {
        // A null or empty URL skips the request entirely; only params[0] is ever read.
        if (params[0] == null || params[0].equals(""))
            return null;
        try {
            HttpClient httpClient = Utils.createHttpClient();
            HttpResponse response = httpClient.execute(new HttpGet(params[0]));
            InputStream in = response.getEntity().getContent();
            // decodeStream gives null for data it cannot decode, and onPostExecute treats that
            // result like a failed download.
            Bitmap thumb = BitmapFactory.decodeStream(in);
            in.close();
            return thumb;
        } catch (Exception e) {
            Log.e("log_tag", "Error downloading thumbnail " + e.toString());
            return null;
        }
    }

    protected void onPostExecute(Bitmap result) {
        if (result != null)
            imageViewThumb.setImageBitmap(result);
    }
}
