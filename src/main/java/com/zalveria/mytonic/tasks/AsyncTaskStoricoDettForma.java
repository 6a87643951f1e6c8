/*
 * Turns a JSON array string, given as the first execute argument, into a list of BasicDataClass
 * entries off the UI thread while the activity's loading bar is shown. doInBackground wraps the
 * text so it can be read as an array and passes it to buildListProfilo, which appends one entry
 * per element to the list field. onPostExecute hides the bar and hands that list to the activity's
 * buildProfilo, with a flag that is true only when the list holds at least one entry.
 */
package com.zalveria.mytonic.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.zalveria.mytonic.R;
import com.zalveria.mytonic.StoricoDettFormaActivity;
import com.zalveria.mytonic.classes.BasicDataClass;

import java.io.BufferedReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskStoricoDettForma extends AsyncTask<String, Void, List<BasicDataClass>> {
    StoricoDettFormaActivity formaActivity;
    InputStream inputStream;
    BufferedReader bufferedReader = null;
    ProgressBar progressBar;
    String result;
    StringBuilder stringBuilder;
    BasicDataClass mBasicDataClass;
    /**
     * Shared result: buildListProfilo appends to it, so a second call adds entries after the first
     * ones rather than replacing them.
     */
    List <BasicDataClass> list = new ArrayList<>();

    public AsyncTaskStoricoDettForma (StoricoDettFormaActivity formaActivity) {
        this.formaActivity = formaActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar = (ProgressBar) formaActivity.findViewById(R.id.progressBarLoading);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<BasicDataClass> doInBackground(String... strings) {
        JSONArray JSONArrayStorico = null;
        try {
            // For input [{...}] this yields {"storicoDett":[{...}]}; if the input is not a JSON
            // array the parse throws, the array stays null and an empty list is returned.
            String modified = "{\"storicoDett\":" + strings[0] + "}";
            JSONObject json = new JSONObject(modified);
            JSONArrayStorico = json.getJSONArray("storicoDett");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        buildListProfilo(JSONArrayStorico);

        return list;
    }

    @Override
    protected void onPostExecute(List<BasicDataClass> result) {
        super.onPostExecute(result);
        // An empty list still reaches the activity, with false so it can tell that no entries came
        // back.
        if(result.size()==0) {
            progressBar.setVisibility(View.INVISIBLE);
            formaActivity.buildProfilo(result,false);
        }
        else {
            progressBar.setVisibility(View.INVISIBLE);
            formaActivity.buildProfilo(result,true);
        }
    }

    public List<BasicDataClass> buildListProfilo(JSONArray jsonArray){
        // Malformed response: nothing to add
        if (jsonArray == null) {
            return list;
        }
        try {
            // A JSONException, such as an element missing key, label or value, ends the loop;
            // entries added before it stay in the list and are returned.
            for(int index=0; index < jsonArray.length(); index++){
                JSONObject object = jsonArray.getJSONObject(index);
                mBasicDataClass = new BasicDataClass(object.getString("key"), object.getString("label"), object.getString("value"));
                list.add(mBasicDataClass);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
