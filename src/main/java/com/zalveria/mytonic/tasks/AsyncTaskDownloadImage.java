/*
 * Fetches an avatar image, stores it in the disk cache and the memory cache under a key made from
 * its file name, and shows it in MainActivity's avatar view. doInBackground encodes spaces, posts
 * to the URL and decodes the bitmap; on any exception it falls back to the launcher icon.
 * onPostExecute caches and displays any non-null result.
 */
package com.zalveria.mytonic.tasks;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.zalveria.mytonic.MainActivity;
import com.zalveria.mytonic.R;
import com.zalveria.mytonic.utils.DiskLruImageCache;
import com.zalveria.mytonic.utils.MemoryCache;
import com.zalveria.mytonic.utils.Utils;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class AsyncTaskDownloadImage extends AsyncTask<String, Void, Bitmap> {
	
    LruCache<String, Bitmap> mMemoryCache;
    DiskLruImageCache diskLruImageCache;
    MainActivity mainActivity;
    ImageView imageViewAvatar;
    String urldisplay;
    String urldisplayNoSpace;
    String imgDiskCache;
    
    public AsyncTaskDownloadImage(MainActivity mainActivity, DiskLruImageCache diskLruImageCache) {
        this.mainActivity = mainActivity;
        this.diskLruImageCache = diskLruImageCache;
    }
    
    protected void onPreExecute() {
        super.onPreExecute();
    }
    
    protected Bitmap doInBackground(String... params) {   
    	// Correcting the space problem on the url
    	urldisplay = params[0].replace(" ", "%20");
    	
    	urldisplayNoSpace = urldisplay;
    	
        Bitmap bitmap = null;
        try {
        	HttpClient httpClient = Utils.createHttpClient();
        	HttpPost httpPost = new HttpPost(urldisplayNoSpace);
        	HttpResponse response = httpClient.execute(httpPost);
	        HttpEntity entity = response.getEntity();
	        InputStream in = entity.getContent();
            bitmap = BitmapFactory.decodeStream(in);
            
            Integer filenamepos = params[0].lastIndexOf("/");
            // The key is built from the raw parameter, not the encoded URL: "a/b/My Photo.png"
            // becomes "my_photo".
            imgDiskCache = (filenamepos >= 0) ? params[0].substring(filenamepos + 1) : params[0];
            // This removes every ".png" occurrence, not only a trailing one.
            imgDiskCache = imgDiskCache.replace(".png", "");
            imgDiskCache = imgDiskCache.replace(" ", "_");
            imgDiskCache = imgDiskCache.toLowerCase();

            // Save image to disk cache
            diskLruImageCache.put(imgDiskCache, bitmap);
            
        } catch (Exception e)
        {
        	// The disk cache is not written on this path; imgDiskCache is still null if the
        	// failure came before the key was built.
        	bitmap = BitmapFactory.decodeResource(Resources.getSystem(), R.drawable.ic_launcher);
        }
        return bitmap;
    }
    
    protected void onPostExecute(Bitmap result) 
    {
    	// A null bitmap skips both the memory cache and the view update.
    	if (result != null)
    	{
    		// Save image to memory cache
    		MemoryCache.addBitmapToMemoryCache(imgDiskCache, result);
    		
    		// Set image to imageview
    		imageViewAvatar = (ImageView)mainActivity.findViewById(R.id.imageViewAvatar);
    		imageViewAvatar.setImageBitmap(result);
    	}
    };
}
