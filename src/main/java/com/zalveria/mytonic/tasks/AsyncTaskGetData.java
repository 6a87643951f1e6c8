/*
 * Loads the home-screen data for MainActivity. With argument "1" it POSTs the stored user and
 * token to the server and parses the JSON reply into BasicDataClass entries; any other argument
 * builds nothing in the background. onPreExecute must run first, because it looks up the views and
 * the "login" and "fulldata" preferences that the later methods use. buildListHome appends every
 * parsed section to the one shared list field, each section name goes onto sections in order, and
 * documents go to docList. onPostExecute saves a fresh reply under "fulldata", or replays the last
 * saved reply when nothing arrived, then hands everything to buildMain and starts the avatar load
 * through downloadImage.
 */
package com.zalveria.mytonic.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zalveria.mytonic.MainActivity;
import com.zalveria.mytonic.R;
import com.zalveria.mytonic.classes.BasicDataClass;
import com.zalveria.mytonic.utils.Constants;
import com.zalveria.mytonic.utils.DiskLruImageCache;
import com.zalveria.mytonic.utils.MemoryCache;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskGetData extends
		AsyncTask<String, Void, List<BasicDataClass>> {

	MainActivity mainActivity;
	InputStream inputStream;
	StringBuilder stringBuilder;
	BufferedReader bufferedReader = null;
	BasicDataClass mBasicDataClass;
	/**
	 * Shared accumulator: buildListHome appends to this list and returns it, so each "list =
	 * buildListHome(...)" keeps the same object and the sections pile up in call order.
	 */
	List<BasicDataClass> list = new ArrayList<BasicDataClass>();
	/**
	 * Filled only by buildDocListHome and kept apart from list.
	 */
	List<BasicDataClass> docList = new ArrayList<BasicDataClass>();
	String message;
	MemoryCache mc;
	/**
	 * Avatar path found in the background; it stays empty when there is none, and onPostExecute
	 * downloads only when it is non-empty.
	 */
	String imageToDownload = "";
	/**
	 * Raw response body; onPostExecute saves it as the cached copy when it produced entries.
	 */
	String result;
	ProgressBar progressBarLoading;
	LinearLayout linearLayoutData;
	SharedPreferences sharedPreferencesLogin;
	ScrollView scrollView;
	ImageView imageViewAvatar;
	/**
	 * 2 means no reply was parsed and 1 is the server's success value. 0 makes onPostExecute show
	 * message in a toast, and -1 is set below when the reply has auth 0, which triggers logout.
	 */
	Integer valido = 2;
	SharedPreferences mPrefs;
	/**
	 * Kept in a field because onPostExecute also branches on it.
	 */
	String paramIn;

	/**
	 * Section names in the order they were added to list; passed to buildMain together with it.
	 */
	List<String> sections = new ArrayList<String>();

	public AsyncTaskGetData(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		mc = new MemoryCache();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		scrollView = (ScrollView) mainActivity
				.findViewById(R.id.scrollView);
		// Content stays hidden while loading; onPostExecute shows it again, except in the no-cache
		// path for modes other than "0".
		scrollView.setVisibility(View.INVISIBLE);

		progressBarLoading = (ProgressBar) mainActivity
				.findViewById(R.id.progressBarLoading);

		linearLayoutData = (LinearLayout) mainActivity
				.findViewById(R.id.linearLayoutData);
		progressBarLoading.setVisibility(ProgressBar.VISIBLE);

		imageViewAvatar = (ImageView) mainActivity
				.findViewById(R.id.imageViewAvatar);

		sharedPreferencesLogin = mainActivity.getSharedPreferences(
				"login", Context.MODE_PRIVATE);
		
		// Holds the last successful raw reply under "fulldata" and the last notification text
		// under "userMess".
		mPrefs = mainActivity.getSharedPreferences("fulldata", Context.MODE_PRIVATE);

	}

	@Override
	protected List<BasicDataClass> doInBackground(String... params) {

		// An empty list returned from here is what sends onPostExecute to the cached copy; modes
		// other than "1" always return it empty.
		paramIn = params[0];

		// only "1" fetches fresh data from the server
		if (paramIn.equals("1")) {

			try {
				HttpClient httpclient = Utils.createHttpClient();

				HttpPost httppost = new HttpPost(Constants.DOMAINOPENCIAO
						+ Constants.URL_GETDATA);

				List<NameValuePair> nameValuePairs;
				nameValuePairs = new ArrayList<NameValuePair>(1);
				// TAG_QUERY_DATA is filled with the user and token saved in "login"; missing
				// values are sent as empty strings.
				nameValuePairs.add(new BasicNameValuePair("query", String
						.format(Constants.TAG_QUERY_DATA,
								sharedPreferencesLogin.getString("user", ""),
								sharedPreferencesLogin.getString("token", ""))));
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				inputStream = entity.getContent();

			} catch (Exception e) {
				Log.e("log_tag",
						"Error in http connection " + e.toString());
				// Any failure up to here returns the empty list with valido still 2, so
				// onPostExecute neither logs out nor shows a toast before trying the cache.
				return list;
				
			}
			// convert response to string
			try {
				// The reader uses an 8-character buffer, and readLine drops line breaks, so result
				// is the body with its lines joined.
				bufferedReader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"), 8);
				stringBuilder = new StringBuilder();

				String line;
				while ((line = bufferedReader.readLine()) != null) {
					stringBuilder.append(line);
				}
				inputStream.close();
				result = stringBuilder.toString();
			} catch (Exception e) {
				Log.e("log_tag", "Error converting result "
						+ e.toString());
				return list;
				
			}

			JSONObject json;
			try {
				json = new JSONObject(result);

				// TAG VALIDO
				valido = json.getInt("valido");

				if (valido == 1) {
					// TAG PROFILO
					if (json.has(Constants.TAG_PROFILO)) {
						JSONArray profilo = json.getJSONArray(Constants.TAG_PROFILO);
						list = buildListHome(profilo, "profilo");
						sections.add("profilo");

					}

					// TAG FORMA
					if (json.has(Constants.TAG_FORMA)) {
						JSONArray forma = json.getJSONArray(Constants.TAG_FORMA);
						list = buildListHome(forma, "forma");
						sections.add("forma");
					}

					// TAG DISTINTIVO
					if (json.has(Constants.TAG_DISTINTIVO)) {
						JSONArray distintivo = json.getJSONArray(Constants.TAG_DISTINTIVO);
						list = buildListHome(distintivo, "distintivo");
						sections.add("distintivo");
					}

					// TAG ALLENAMENTO
					if (json.has(Constants.TAG_ALLENAMENTO)) {
						JSONArray allenamento = json.getJSONArray(Constants.TAG_ALLENAMENTO);
						list = buildListHome(allenamento, "allenamento");
						sections.add("allenamento");
					}

					// TAG FILTRI
					if (json.has(Constants.TAG_FILTRI)) {
						JSONObject jsonObjFiltriAttivita = json.getJSONObject(Constants.TAG_FILTRI);
						JSONArray filtriAttivita = new JSONArray();
						// The filter object is wrapped in a one-element array so buildListHome can
						// loop over it like the other sections.
						filtriAttivita.put(jsonObjFiltriAttivita);
						// The constant itself must be passed, because buildListHome picks the
						// filter branch by reference comparison.
						list = buildListHome(filtriAttivita, Constants.TAG_FILTRI);
						sections.add("filtri");
					}

					// TAG AVATAR
					if (json.has(Constants.TAG_AVATAR)) {
						JSONArray avatar = json.getJSONArray(Constants.TAG_AVATAR);
						list = buildListHome(avatar, "avatar");
						
						// Only the first avatar entry is read, and an empty array gives none. The
						// download itself waits for onPostExecute because downloadImage touches views.
						JSONObject avatarObj = avatar.optJSONObject(0);
						imageToDownload = avatarObj == null ? "" : avatarObj.getString("value");
						if (!imageToDownload.equals("")) {
							mBasicDataClass = new BasicDataClass("avatar", "avatar", "avatar");
							list.add(mBasicDataClass);
							sections.add("avatar");
						}
			
					}
					
					// The section is found by searching the raw text, so it is read only when the
					// reply contains exactly "documenti":[ with no space before the bracket.
					if (result.contains("\"documenti\":[")) {
						// TAG DOCUMENTI
						JSONArray documenti = json
								.getJSONArray(Constants.TAG_DOCUMENTI);
						docList = buildDocListHome(documenti, "documenti");

					}

				} else {
					// AUTHENTICATION
					// 0 ERROR
					if (json.has("auth")) {
						if (json.getInt("auth") == 0) {
							// auth 0 marks a rejected login; onPostExecute then logs out with
							// message.
							valido = -1;
						}
					}

					// If errore is missing, getString throws and the generic message in the
					// handler below replaces it.
					message = json.getString("errore");
					
					return list;
					
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// valido keeps whatever value it had, so this text reaches the toast only when
				// valido was already 0.
				message = "Errore, contatta Palestra Esempio!";
				return list;
				
			}
		
		}

		return list;
	}

	@Override
	protected void onPostExecute(List<BasicDataClass> list) {
		super.onPostExecute(list);

		// An empty list covers every failure path of doInBackground, every mode other than "1",
		// and a valid reply that produced no entries.
		if (list.size() == 0) {
			// network error
			switch (valido) {
			case (-1):
				// logout ends the work here, before the cache is consulted or the views are reset.
				mainActivity.logout(message);
				return;
			case (0):
				Toast.makeText(mainActivity.getApplicationContext(), message,
						Toast.LENGTH_LONG).show();
				break;
			}
			
			// Only a previously saved reply is replayed. It is parsed like a fresh one, except
			// that the avatar is fetched at once, since this already runs on the main thread.
			if (!mPrefs.getString("fulldata", "").equals("")) { 
				// getresult from cache not from connection
				JSONObject json;
				try {
					json = new JSONObject(mPrefs.getString("fulldata", ""));
					
					// TAG PROFILO
					if (json.has(Constants.TAG_PROFILO)) {
						JSONArray profilo = json.getJSONArray(Constants.TAG_PROFILO);
						// buildListHome returns the shared field, the same object that was passed
						// in here, so entries keep accumulating.
						list = buildListHome(profilo, "profilo");
						sections.add("profilo");
					}

					// TAG FORMA
					if (json.has(Constants.TAG_FORMA)) {
						JSONArray forma = json.getJSONArray(Constants.TAG_FORMA);
						list = buildListHome(forma, "forma");
						sections.add("forma");
					}

					// TAG DISTINTIVO
					if (json.has(Constants.TAG_DISTINTIVO)) {
						JSONArray distintivo = json.getJSONArray(Constants.TAG_DISTINTIVO);
						list = buildListHome(distintivo, "distintivo");
						sections.add("distintivo");
					}

					// TAG ALLENAMENTO
					if (json.has(Constants.TAG_ALLENAMENTO)) {
						JSONArray allenamento = json.getJSONArray(Constants.TAG_ALLENAMENTO);
						list = buildListHome(allenamento, "allenamento");
						sections.add("allenamento");
					}

					// TAG FILTRI
					if (json.has(Constants.TAG_FILTRI)) {
						JSONObject jsonObjFiltriAttivita = json.getJSONObject(Constants.TAG_FILTRI);
						JSONArray filtriAttivita = new JSONArray();
						filtriAttivita.put(jsonObjFiltriAttivita);
						list = buildListHome(filtriAttivita, Constants.TAG_FILTRI);
						sections.add("filtri");
					}

					// TAG AVATAR
					if (json.has(Constants.TAG_AVATAR)) {
						JSONArray avatar = json.getJSONArray(Constants.TAG_AVATAR);
						list = buildListHome(avatar, "avatar");
						
						JSONObject avatarObj = avatar.getJSONObject(0);
						String image = avatarObj.getString("value");
						if (!image.equals("")) {
							downloadImage(image);
							mBasicDataClass = new BasicDataClass("avatar", "avatar", "avatar");
							list.add(mBasicDataClass);
							sections.add("avatar");
						}
			
					}
					
					if (mPrefs.getString("fulldata", "").contains("\"documenti\":[")) {
						// TAG DOCUMENTI
						JSONArray documenti = json
								.getJSONArray(Constants.TAG_DOCUMENTI);
						docList = buildDocListHome(documenti, "documenti");
					
					}
					
					// The last argument is true for mode "0" and false otherwise; a fresh reply
					// always passes true.
					if (paramIn.equals("0")) {
						mainActivity.buildMain(list, sections, docList, true);
					} else {
						mainActivity.buildMain(list, sections, docList, false);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					
					// remove cached copy
					SharedPreferences.Editor editor = mPrefs.edit();
	                editor.putString("fulldata", "");
	                editor.apply();
					
					if (paramIn.equals("0")) {
						mainActivity.buildMain(list, sections, docList, true);
					} else {
						mainActivity.buildMain(list, sections, docList, false);
					}
					
				}
				
			} else {
				// With no cache, mode "0" still builds an empty page and shows the views. Other
				// modes build it with false, hide the data layout and return before the scroll
				// view is made visible again.
				if (paramIn.equals("0")) {
					mainActivity.buildMain(list, sections, docList, true);
				} else {
					mainActivity.buildMain(list, sections, docList, false);
					progressBarLoading.setVisibility(ProgressBar.INVISIBLE);
					linearLayoutData.setVisibility(LinearLayout.GONE);
					return;
				}
			}

		} else {
			// The avatar download starts here rather than in doInBackground because downloadImage
			// may touch views.
			if (!imageToDownload.equals("")) {
				downloadImage(imageToDownload);
			}
			
			SharedPreferences.Editor editor = mPrefs.edit();
            // Only a reply that produced entries is cached, so a later failure can replay this
            // copy.
            editor.putString("fulldata", result);
            editor.apply();
            
			mainActivity.buildMain(list, sections, docList, true);
		
		
		}

		progressBarLoading.setVisibility(ProgressBar.INVISIBLE);
		linearLayoutData.setVisibility(LinearLayout.VISIBLE);
		scrollView.setVisibility(View.VISIBLE);

	}

	// DATA FOR HOME
	public List<BasicDataClass> buildListHome(JSONArray arr, String tipo) {
		// Appends one section's entries to the shared list and returns it. Outside the filter
		// branch it keeps only the keys name, sex, distatt, satt, obbgo and final, or every key
		// when tipo is documenti, while lsult, lspros, lscmacq and lscmpros feed the allenamento
		// notification. A JSONException stops the loop but keeps the entries already added.
		JSONObject p;

		Integer parCM = 0;
		Integer totCM = 0;
		// Dates start at now and counters at 0, so a missing or unparsable value leaves these
		// defaults.
		Date dataUltimoSetup = new Date();
		Date dataProssimoSetup = new Date();

		// Creating SimpleDateFormat object
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy");

		try {

			// This compares references, so only the Constants.TAG_FILTRI object itself selects the
			// filter branch, which is what both callers pass; an equal string built elsewhere
			// would not.
			if (tipo != Constants.TAG_FILTRI) {

				for (int i = 0; i < arr.length(); i++) {
					p = arr.getJSONObject(i);

					if (p.getString("key").equals("name")
							|| p.getString("key").equals("sex")
							|| p.getString("key").equals("distatt")
							|| p.getString("key").equals("satt")
							|| p.getString("key").equals("obbgo")
							|| p.getString("key").equals("final")
							|| tipo.equals("documenti")) {

						mBasicDataClass = new BasicDataClass(p.getString("key"),
								p.getString("label"), p.getString("value"));
						list.add(mBasicDataClass);
					}
					// A parse error skips only that one value and keeps its default; a
					// JSONException from getString goes to the outer handler.
					try {
						if (p.getString("key").equals("lsult")) {
							dataUltimoSetup = df.parse(p.getString("value"));
						}
						if (p.getString("key").equals("lspros")) {
							dataProssimoSetup = df.parse(p.getString("value"));
						}
						if (p.getString("key").equals("lscmacq")) {
							parCM = Integer.parseInt(p.getString("value"));
						}
						if (p.getString("key").equals("lscmpros")) {
							totCM = Integer.parseInt(p.getString("value"));
						}

					} catch (ParseException | NumberFormatException e) {
						e.printStackTrace();
					}

				}

				if (tipo.equals("allenamento")) {
					// algoritmo notifiche
					Long lifeSetDays = (dataProssimoSetup.getTime() - dataUltimoSetup.getTime())
							/ (1000 * 60 * 60 * 24);
					// Expected daily rate: totCM 60 over 30 days gives 2.0. Because this is float
					// division, a zero-day period gives Infinity, or NaN when totCM is also 0,
					// instead of an exception.
					Float mediaCM = totCM.floatValue() / lifeSetDays;

					Long tillNowDate = (new Date().getTime() - dataUltimoSetup.getTime())
							/ (1000 * 60 * 60 * 24);

					// Expected amount by today: 10 days at 2.0 gives 20.
					Float nowCM = tillNowDate * mediaCM;

					String userMessage = "";
					
					// On the day of the last setup nothing is shown; NaN and values below 1 both
					// truncate to 0 here.
					if ((tillNowDate == 0) && (nowCM.intValue() == 0)) {
						mBasicDataClass = new BasicDataClass("notif", "noshow", "");
						list.add(mBasicDataClass);
					} else if (parCM >= nowCM.intValue()) {
						userMessage = this.mainActivity.getString(R.string.main_notify_good_performance);
						mBasicDataClass = new BasicDataClass("notif", "good", userMessage);
						list.add(mBasicDataClass);
					} else {
						userMessage = this.mainActivity.getString(R.string.main_notify_bad_performance);
						mBasicDataClass = new BasicDataClass("notif", "bad", userMessage);
						list.add(mBasicDataClass);
					}
					
					// userMess is overwritten on every call, with an empty string in the noshow
					// case.
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putString("userMess", userMessage);
					editor.apply();
					
					
				}

			} else {
				// filtri (web e club)
				for (int i = 0; i < arr.length(); i++) {
					p = arr.getJSONObject(i);
					if (p.has("web")) {
						mBasicDataClass = new BasicDataClass("web", "web",
								p.getString("web"));
						list.add(mBasicDataClass);
					}

					if (p.has("club")) {
						mBasicDataClass = new BasicDataClass("club", "club",
								p.getString("club"));
						list.add(mBasicDataClass);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	// DATA FOR DOC HOME
	public List<BasicDataClass> buildDocListHome(JSONArray arr, String tipo) {
		// Copies key, label and value of every object into the shared docList and returns it; any
		// other tipo adds nothing. A missing field throws, ends the loop and keeps the earlier
		// items.
		JSONObject p;

		try {

			for (int i = 0; i < arr.length(); i++) {
				p = arr.getJSONObject(i);

				if (tipo.equals("documenti")) {
					mBasicDataClass = new BasicDataClass(p.getString("key"),
							p.getString("label"), p.getString("value"));
					docList.add(mBasicDataClass);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return docList;
	}
	
	/**
	 * Shows the avatar from the first cache that has it, memory and then disk; otherwise it passes
	 * the full path and the disk cache to AsyncTaskDownloadImage.
	 */
	private void downloadImage(String img) {
		if (!img.equals("")) {

			String imgRealName = null;

			Integer filenamepos = img.lastIndexOf("/");
			if (filenamepos >= 0) {
				// found
				imgRealName = img.substring(filenamepos + 1);
			} else {
				imgRealName = img;
			}

			// Cache key: a/b/My Photo.png becomes my_photo.
			String imgDiskCache = imgRealName.replace(".png", "")
					.replace(" ", "_").toLowerCase();

			// check if is already stored as bmp in memory
			Bitmap result;
			// This local Bitmap shadows the String field result inside this method.
			result = MemoryCache.getBitmapFromMemCache(imgDiskCache);

			if (result == null) {
				// simply build the disk object
				final int DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
				// 10 MB disk cache named avatar, storing PNG at quality 100; the key built above
				// is used for the lookup.
				DiskLruImageCache diskLruImageCache = new DiskLruImageCache(
						this.mainActivity, "avatar", DISK_CACHE_SIZE,
						Bitmap.CompressFormat.PNG, 100);

				if (diskLruImageCache.containsKey(imgDiskCache)) {
					result = diskLruImageCache.getBitmap(imgDiskCache);
					mainActivity.setImage(result);

				} else {
					// download image
					AsyncTaskDownloadImage mAsyncTaskDownloadImage;

					// From HONEYCOMB on, plain execute runs tasks one at a time, so the thread
					// pool lets the download run alongside other tasks.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						mAsyncTaskDownloadImage = new AsyncTaskDownloadImage(
								mainActivity, diskLruImageCache);
						mAsyncTaskDownloadImage.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, img);

					} else {
						mAsyncTaskDownloadImage = new AsyncTaskDownloadImage(
								mainActivity, diskLruImageCache);
						mAsyncTaskDownloadImage.execute(img);

					}

				}
			} else {
				// immagine già in memoria
				mainActivity.setImage(result);

			}

		} else {
			// An empty path hides the avatar area.
			LinearLayout linearLayoutAvatar = (LinearLayout) this.mainActivity
					.findViewById(R.id.linearLayoutAvatar);
			linearLayoutAvatar.setVisibility(LinearLayout.GONE);
		}

	}
	
}
