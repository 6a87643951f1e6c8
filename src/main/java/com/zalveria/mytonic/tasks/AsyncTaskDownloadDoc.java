/*
 * Downloads one document as a PDF into the public Downloads folder and reports each stage through
 * DocumentDownloader. params[0] goes into the query as the document reference and params[1]
 * becomes the file name, prefixed by the last life setup date from "fulldata". onPreExecute calls
 * downloadStartPDF. onPostExecute always calls downloadCompletePDF, then opens the saved file or
 * reports an error.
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
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskDownloadDoc extends AsyncTask<String, Void, Boolean> {

    InputStream inputStream;
    String result;
    BufferedReader bufferedReader = null;
    StringBuilder stringBuilder;
    File file;
    String pdfUrlFile, pdfDescFile, filename;
    
    /**
     * Stays empty when "fulldata" is missing, malformed or has no "lsult" entry; the file name is
     * then the description alone.
     */
    String lifeset = "";
	
    SharedPreferences sharedPreferencesLogin;
    SharedPreferences mPrefs;
    
    Activity activity;
    
    DocumentDownloader documentDownloader;
	
    public AsyncTaskDownloadDoc(DocumentDownloader documentDownloader, Activity activity) {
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

    	// Cancellation is checked only once, before any work starts.
    	if (isCancelled()) {
    		return false;
    	}
    	
    	// Two parameters are needed; fewer throw ArrayIndexOutOfBoundsException.
    	pdfUrlFile = params[0];
    	pdfDescFile = params[1];
    	
    	// The date of the last life setup is used as prefix of the file name
    	JSONArray jsonArray = new JSONArray();
    	try {
	    	JSONObject jsonObject = new JSONObject(mPrefs.getString("fulldata", ""));
	    	jsonArray = jsonObject.getJSONArray(Constants.TAG_ALLENAMENTO);
            for (int i = 0; i < jsonArray.length(); i++)
            	{
            		JSONObject jsonObject2 = jsonArray.getJSONObject(i);
            		// If several "lsult" entries exist, the last one wins.
            		if (jsonObject2.getString("key").equals("lsult")) {
	                	lifeset = jsonObject2.getString("value");
	                	// A slash would act as a directory separator in the file name, so "a/b/c"
	                	// becomes "a-b-c".
	                	lifeset = lifeset.replace("/", "-");
            		}
            	}
    	} catch (JSONException e1) {e1.printStackTrace();}

    	// No separator is added, so prefix "a-b-c" and description "Doc" give "a-b-cDoc.pdf".
    	file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), lifeset + pdfDescFile + ".pdf");

    	try {
    		HttpClient	httpClient = Utils.createHttpClient();
			HttpPost	httpPost = new HttpPost(Constants.DOMAINOPENCIAO + Constants.URL_GETALLEGATI);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            // The format arguments are, in order: document reference, user and token.
            String data = String.format(Constants.TAG_QUERY_DOCUMENTI, pdfUrlFile, sharedPreferencesLogin.getString("user", ""), sharedPreferencesLogin.getString("token", "") );
            nameValuePairs.add(new BasicNameValuePair("query",data));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection "+e.toString());
            return false;
        }

    	try {
    		OutputStream outputStream = new FileOutputStream(file);
    		byte[] buffer = new byte[4096];
    		int len;
    		// The body is copied in 4096-byte chunks until read returns -1 at end of stream.
    		while ((len = inputStream.read(buffer)) > 0)
    		{
    			outputStream.write(buffer, 0, len);
    		}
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
    		// The name is rebuilt from the same fields, so it matches the file written in
    		// doInBackground.
    		documentDownloader.openFilePDF(lifeset + pdfDescFile + ".pdf");
    	} else {
    		documentDownloader.errOpenFilePDF();
    	}
	}
    
}
