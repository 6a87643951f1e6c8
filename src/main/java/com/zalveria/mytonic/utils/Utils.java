package com.zalveria.mytonic.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.text.NumberFormat;
import java.util.Currency;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class Utils {

	/**
	 * 8 * 1024 = 8192 bytes.
	 */
	public static final int IO_BUFFER_SIZE = 8 * 1024;

	// Prevent instantiation
	private Utils() {}

	/**
	 * Whether the external storage is removable; assumed removable before Gingerbread.
	 */
	public static boolean isExternalStorageRemovable() {

		// Environment.isExternalStorageRemovable exists only from API 9, so older devices are
		// treated as removable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return Environment.isExternalStorageRemovable();
		}
		return true;
	}

	/**
	 * Get the external app cache directory.
	 *
	 * @param context   The context to use
	 * @return          The external cache dir
	 */
	public static File getExternalCacheDir(Context context) {

		File ret = null;
		if (hasExternalCacheDir()) {
			ret = context.getExternalCacheDir();
		} else {
			// For package com.zalveria.mytonic this gives <external
			// storage>/Android/data/com.zalveria.mytonic/cache/. The directory is not created here.
			final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
			ret = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
		}

		return ret;
	}

	/**
	 * Whether the platform provides an external app cache directory.
	 *
	 * @return          true from Froyo on
	 */
	public static boolean hasExternalCacheDir() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * The seven data files are cleared on every call, and the "login" file only when login is true.
	 * apply() writes asynchronously, so the files may still hold data on disk when this returns.
	 */
	public static void resetAllSharedPref(Context context, Boolean login){

		SharedPreferences sharedPreferencesLogin;
		SharedPreferences.Editor editorLogin;
		if(login){
			sharedPreferencesLogin = context.getSharedPreferences("login", Context.MODE_PRIVATE);
			editorLogin = sharedPreferencesLogin.edit();
			editorLogin.clear().apply();
		}
		SharedPreferences 
		sharedPdata = 		context.getSharedPreferences("fulldata", Context.MODE_PRIVATE),
		sharedPcorsi = 		context.getSharedPreferences("fullcorsi", Context.MODE_PRIVATE),
		sharedPcorsis = 	context.getSharedPreferences("fullcorsisvolti",  Context.MODE_PRIVATE),
		sharedCorsiPrenotati = context.getSharedPreferences("fullcorsiprenotati",  Context.MODE_PRIVATE),
		sharedCorsiPrePink = context.getSharedPreferences("fullcorsiprepink", Context.MODE_PRIVATE),
		sharedCorsiPre = context.getSharedPreferences("fullcorsipre",  Context.MODE_PRIVATE),
		sharedStoricoForma = context.getSharedPreferences("storicoforma", Context.MODE_PRIVATE);

		SharedPreferences.Editor 
		editorPdata = 	sharedPdata.edit(),
		editorPcorsi = 	sharedPcorsi.edit(),
		editorPcorsis = sharedPcorsis.edit(),
		editorPrenotati = sharedCorsiPrenotati.edit(),
		editorPrePink = sharedCorsiPrePink.edit(),
		editorPre = sharedCorsiPre.edit(),
		editorStoricoForma = sharedStoricoForma.edit();

		editorPdata.clear().apply();
		editorPcorsi.clear().apply();
		editorPcorsis.clear().apply();
		editorPrenotati.clear().apply();
		editorPrePink.clear().apply();
		editorPre.clear().apply();
		editorStoricoForma.clear().apply();



	}

	/**
	 * Uses HTTP/1.1, a 12 s connect timeout, a 15 s read timeout and only the "https" scheme on
	 * port 443. Any exception falls back to a DefaultHttpClient with default settings.
	 */
	public static HttpClient createHttpClient()
	{
		HttpClient client = null;
		try{
			// Default socket factory: system trust store and browser-compatible hostname checks
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "ISO-8859-1");


			// With Expect: 100-continue, request headers go first and the body is held until the
			// server answers.
			HttpProtocolParams.setUseExpectContinue(params, true);

			int timeoutConnection = 12000;
			HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 15000;
			HttpConnectionParams.setSoTimeout(params, timeoutSocket);

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("https", sf, 443));
			// The thread-safe manager lets one client be shared across threads.
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

			client = new DefaultHttpClient( conMgr , params );

		}catch(Exception e){
			client = new DefaultHttpClient();
		}
		
		return client;
		
	}

	/**
	 * A user's text for a quoted value of the query templates in Constants: backslashes and double
	 * quotes get a backslash, so the text stays one value.
	 */
	public static String escapeQueryValue(String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	public static String parseToMoney(String money){
		return parseToMoney(money, false);
	}
	
	/**
	 * With convert, money is parsed as a double and formatted in euros using the default locale's
	 * pattern, e.g. "12.5" gives "€12.50" in the US or "12,50 €" in Italy. Non-numeric text throws
	 * NumberFormatException. Without convert, the text is not parsed and only gets a space and
	 * Constants.UNITA_MISURA appended.
	 */
	public static String parseToMoney(String money, boolean convert){
		String moneyReal = null;
		if(convert){
			Double moneyDouble = Double.parseDouble(money);

			NumberFormat format = NumberFormat.getCurrencyInstance();
			Currency currency = Currency.getInstance("EUR");
			format.setCurrency(currency);

			moneyReal = format.format(moneyDouble);
		}else{
			moneyReal = money + " " + Constants.UNITA_MISURA;
		}
		return moneyReal;
	}
	
}
