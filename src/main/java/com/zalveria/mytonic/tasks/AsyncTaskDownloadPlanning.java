/*
 * Downloads the user's planning PDF into the public Downloads folder as params[0] plus ".pdf". The
 * whole response is first buffered in memory so it can be checked for a JSON error before anything
 * is written. onPreExecute and onPostExecute drive DocumentDownloader's start, complete, open and
 * error callbacks. errMsg carries any server message from the background step to onPostExecute.
 */
package com.zalveria.mytonic.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.zalveria.mytonic.utils.Constants;
import com.zalveria.mytonic.utils.DocumentDownloader;
import com.zalveria.mytonic.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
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

public class AsyncTaskDownloadPlanning  extends AsyncTask<String, Void, Boolean> {
	
	private static final String TAG = "AT-DownPlanning";

	InputStream fileInputStream, inputStream;
	String result;
    BufferedReader bufferedReader = null;
    StringBuilder stringBuilder;
    File file;
    String pdfDescFile;
    
    /**
     * An empty value means no server message, so onPostExecute uses the error call without
     * arguments.
     */
    String errMsg = "";
	
    SharedPreferences sharedPreferencesLogin;
    SharedPreferences mPrefs;
    
    Activity activity;
    
    DocumentDownloader documentDownloader;
	
    public AsyncTaskDownloadPlanning(DocumentDownloader documentDownloader, Activity activity) {
        this.documentDownloader = documentDownloader;
        this.activity = activity;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        documentDownloader.downloadStartPDF();
        
        sharedPreferencesLogin = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
		
	    mPrefs = activity.getSharedPreferences("fulldata", Context.MODE_PRIVATE);
    }
    
    @Override
    protected Boolean doInBackground(String... params) {

    	if (isCancelled()) {
    		return false;
    	}
    	
    	// Only the first parameter is used, and at least one is required.
    	pdfDescFile = params[0];

    	file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pdfDescFile + ".pdf");

    	try {
    		HttpClient httpClient = Utils.createHttpClient();
			HttpPost  httpPost = new HttpPost(Constants.DOMAINOPENCIAO + Constants.URL_PLANNING);
	        
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	     
	        // Only user and token are sent; both are empty strings if they were never stored.
	        String data = String.format(Constants.TAG_QUERY_PLANNING,
	        		sharedPreferencesLogin.getString("user", ""), 
	        		sharedPreferencesLogin.getString("token", ""));
	        
	        nameValuePairs.add(new BasicNameValuePair("query", data));
	        
	        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        HttpResponse response = httpClient.execute(httpPost);

	        HttpEntity entity = response.getEntity();
	        inputStream = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection "+e.toString());
            return false;
        }

    	try {
    		
    		// The network stream can be read only once, but its bytes are needed twice: for the
    		// text check and for the file copy.
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;

            while ((len = inputStream.read(buffer)) > -1 ) {
                baos.write(buffer, 0, len);
            }
    		baos.flush();

            // Open new streams from the single one
    		// Convert back to StreamReader for checking error
            InputStream checkStream = new ByteArrayInputStream(baos.toByteArray()); 
            // file elaboration
		    bufferedReader = new BufferedReader(new InputStreamReader(checkStream, "UTF-8"), 8);
		    stringBuilder = new StringBuilder();
		    
		    String line = null;
		    // The bytes are decoded as UTF-8 lines joined without separators, only so the error
		    // check can run.
		    while ((line = bufferedReader.readLine()) != null) 
		    {
		         stringBuilder.append(line);
		    }

		    // Check for error
		    Log.d(TAG, "Verifico se c'è un errore...");
		    result = stringBuilder.toString();
		    // Any reply containing the text "errore" is parsed as JSON. If it does not parse, or
		    // has no such key, the catch returns false with errMsg still empty.
		    if (result.contains("errore")) {
		    	JSONObject jsonObject = new JSONObject(result);
		    	errMsg = jsonObject.getString("errore");
		    	return false;
		    }

            // copy stream to file
            Log.d(TAG, "Creo il pdf...");
    		// A second stream over the same buffered bytes writes the file.
    		InputStream pdfStream = new ByteArrayInputStream(baos.toByteArray());
    		OutputStream outputStream = new FileOutputStream(file);
    		byte[] chunk = new byte[4096];
    		int count = 0; 
    		while ((len = pdfStream.read(chunk)) > 0)
    		{
    			outputStream.write(chunk, 0, len);
    			// count counts chunks, not bytes: 10000 bytes give 3 (4096, 4096, 1808).
    			count++;
    		}
    		Log.i(TAG, "count_lenl:" + count);
    		outputStream.close();
        }
        catch (Exception e) {
            Log.e("log_tag", e.toString());
            return false;
        }    

    	return true;
    }

    protected void onPostExecute(Boolean result) {
    	super.onPostExecute(result);
    	documentDownloader.downloadCompletePDF();
    	if (result) {
    		documentDownloader.openFilePDF(pdfDescFile + ".pdf");
    	} else {
    		// The server's message is shown when there is one; otherwise the plain error callback
    		// is used.
    		if (!errMsg.equals("")) documentDownloader.errOpenFilePDF(errMsg);
    		else documentDownloader.errOpenFilePDF();
    	}
	}
	
}
