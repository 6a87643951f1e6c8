/*
 * Builds the training list for AllenamentoActivity from JSON cached in the "fulldata" preferences,
 * without any network call. doInBackground reads the cached string, takes the array under
 * Constants.TAG_ALLENAMENTO and hands it to buildListProfilo, which appends one BasicDataClass per
 * entry to the shared list field. onPostExecute hides the progress bar and calls buildProfilo with
 * a flag that is true only when that list is non-empty.
 */
package com.zalveria.mytonic.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.zalveria.mytonic.AllenamentoActivity;
import com.zalveria.mytonic.R;
import com.zalveria.mytonic.classes.BasicDataClass;
import com.zalveria.mytonic.utils.Constants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskAllenamento extends AsyncTask<String, Void, List<BasicDataClass>> {

    AllenamentoActivity allenamentoActivity;
    InputStream inputStream;
    BasicDataClass mBasicDataClass;
    BufferedReader bufferedReader = null;
    StringBuilder stringBuilder;
    String result;
    /**
     * Filled by buildListProfilo and returned by doInBackground, so onPostExecute receives this
     * same object.
     */
    List<BasicDataClass> list = new ArrayList<BasicDataClass>();
    ProgressBar progressBar;
    SharedPreferences mPrefs;
    SharedPreferences sharedPreferencesLogin;

    public AsyncTaskAllenamento(AllenamentoActivity allenamentoActivity) {
        super();
        this.allenamentoActivity = allenamentoActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressBar = (ProgressBar) allenamentoActivity.findViewById(R.id.progressBarLoading);
        progressBar.setVisibility(View.VISIBLE);

        sharedPreferencesLogin = allenamentoActivity.getSharedPreferences("login", Context.MODE_PRIVATE);
        // Two preference files are used: "login" and "fulldata". Only "fulldata", under the key of
        // the same name, is read below.
        mPrefs = allenamentoActivity.getSharedPreferences("fulldata", Context.MODE_PRIVATE);

    }

    @Override
    protected List<BasicDataClass> doInBackground(String... params) {

        // An empty or absent cache skips parsing, so an empty list goes back and the activity is
        // told false.
        if (!mPrefs.getString("fulldata", "").equals("")) {

            try {
                JSONObject jsonObject = new JSONObject(mPrefs.getString("fulldata", ""));
                JSONArray profilo = jsonObject.getJSONArray(Constants.TAG_ALLENAMENTO);
                buildListProfilo(profilo);
            } catch (JSONException jsone) {
                jsone.printStackTrace();
            }

        }
        return list;
    }

    @Override
    protected void onPostExecute(List<BasicDataClass> list) {
        super.onPostExecute(list);

        // Both branches hide the progress bar; only the boolean passed to buildProfilo differs.
        if (list.size() == 0) {

            progressBar.setVisibility(View.INVISIBLE);

            allenamentoActivity.buildProfilo(list, false);

        } else {

            progressBar.setVisibility(View.INVISIBLE);

            allenamentoActivity.buildProfilo(list, true);

        }
    }

    /**
     * Adds to the list field and returns that same list, rather than building a new one.
     */
    public List<BasicDataClass> buildListProfilo(JSONArray profilearray) {
        try {
            for (int j = 0; j < profilearray.length(); j++) {
                JSONObject profiloData = profilearray.getJSONObject(j);

                // For the three keys "lscmacq", "lscmpros" and "lscmtoacq", the value gets a space
                // and the main_text_creditiMotori string appended. For example, value "12" becomes
                // "12 " followed by that string. Every other key keeps its raw value.
                if (profiloData.getString("key").equals("lscmacq") || profiloData.getString("key").equals("lscmpros") || profiloData.getString("key").equals("lscmtoacq")) {

                    mBasicDataClass = new BasicDataClass(profiloData.getString("key"), profiloData.getString("label"), profiloData.getString("value") + " " + allenamentoActivity.getString(R.string.main_text_creditiMotori));

                } else {

                    mBasicDataClass = new BasicDataClass(profiloData.getString("key"), profiloData.getString("label"), profiloData.getString("value"));

                }
                list.add(mBasicDataClass);
            }
        } catch (JSONException jsone) {
            // An entry that lacks "key", "label" or "value" stops the loop there, and the entries
            // before it stay in the list.
            jsone.printStackTrace();
        }
        return list;
    }

}
