/*
 * Shows a payment page for a given code inside a WebView, passing the code and the stored login
 * token and user as query parameters. onCreate reads the intent extra and the "login" preferences,
 * configures the WebView and loads the URL. A chrome client then mirrors load progress into both
 * the window progress and a ProgressBar. The back key walks WebView history until the current page
 * is one of the two end-of-flow pages. onPause pauses the WebView, through reflection on older
 * platforms.
 */
package com.zalveria.mytonic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zalveria.mytonic.utils.Constants;

import java.lang.reflect.InvocationTargetException;

public class PayPalPayActivity extends ActionBarActivity {

	WebView webView;
	String codice, token, user;
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.activity_paypalwebview); 
		
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,Window.PROGRESS_VISIBILITY_ON);
		context = this;
		codice = this.getIntent().getStringExtra("codice");
		
		SharedPreferences sharedPreferencesLogin = getSharedPreferences("login", Context.MODE_PRIVATE);
		token = sharedPreferencesLogin.getString("token", "");
		user = sharedPreferencesLogin.getString("user", "");  
		// Only plus signs are percent-encoded, so query decoding on the server does not turn them
		// into spaces; codice and user go into the URL as they are.
		token = token.replace("+", "%2B");
		
		webView = (WebView) findViewById(R.id.webViewVimeo); 
		//cancello la cache
		webView.clearCache(true);
		//cancello anche l'history
		webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new PPWebViewClient());
		webView.loadUrl(Constants.URLPAYPALPAY+"?code="+codice+"&token="+token+"&user="+user); 
		final ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar);
		final Activity activity = this;
		// This replaces the plain WebChromeClient set above, so only this one receives progress
		// callbacks.
		webView.setWebChromeClient(new WebChromeClient(){
		      public void onProgressChanged(WebView view, int progress) {
		    	progressBar.setVisibility(View.VISIBLE);
		        activity.setTitle(getString(R.string.loading));
		        // Window progress runs from 0 to 10000, so a WebView percentage of 50 becomes
		        // 5000.
		        activity.setProgress(progress * 100); 
		        if(progress < 100){
		        	progressBar.setProgress(progress);
		        }else{
		          // At 100 the loading title gives way to the PayPal title, and the bar stays
		          // hidden until the next load reports progress.
		          activity.setTitle(R.string.title_paypal);
			      progressBar.setVisibility(View.INVISIBLE);
		        }
		      }
		 });
		
	}
	
	@Override    
	protected void onPostCreate(Bundle savedInstanceState) {
	     super.onPostCreate(savedInstanceState);
	     // The shadow foreground is added only on API 18 exactly.
	     if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2){
		     View content = findViewById(android.R.id.content);
		     if (content instanceof FrameLayout) {
		             FrameLayout contentView = (FrameLayout) content;
		             contentView.setForeground(getResources().getDrawable(R.drawable.actionbar_shadow));
		     }
	     }
	}
	
		
	private class PPWebViewClient extends WebViewClient {
	
	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every navigation itself instead of handing it
			// to another app.
			return false;
		}
	}
   
	  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
	    if ((webView != null) && (keyCode == KeyEvent.KEYCODE_BACK) && (webView.canGoBack()) ) {
	    	  // Once the page is cancelAPP.php or confermaAPP.php, back leaves the activity
	    	  // instead of stepping back into the payment flow.
	    	  if(!webView.getUrl().contains("cancelAPP.php") && !webView.getUrl().contains("confermaAPP.php")){	   
	   	       webView.goBack();
	  		   return true;
	  		   }else{
	  		   return super.onKeyDown(keyCode, event);}
	    }else{
	    	  return super.onKeyDown(keyCode, event);
	    
	    }
	} 
	
	@Override
	public void onPause()
	{
	    super.onPause();
	    if ( webView != null )
	    {
	        // On Android 3.0 and above we will call onPause() on the WebView
	        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
	          webView.onPause();
	        else
	        {
	            // Older versions: try invoking onPause on the WebView via reflection
	            try
	            {
	                // Reflection reaches WebView.onPause on platforms where it is not public API;
	                // any failure is only printed and the pause is skipped.
	                Class.forName("android.webkit.WebView")
	                        .getMethod("onPause", (Class[]) null)
	                        .invoke(webView, (Object[]) null);
	            }
	            catch( ClassNotFoundException cnfe )
	            {
	                cnfe.printStackTrace();
	            }
	            catch( NoSuchMethodException nsme  )
	            {
	                nsme.printStackTrace();
	            }
	            catch( InvocationTargetException ite )
	            {
	                ite.printStackTrace();
	            }
	            catch( IllegalAccessException iae )
	            {
	                iae.printStackTrace();
	            }
	            catch( NullPointerException nup )
	            {
	                nup.printStackTrace();
	            }
	        }
	    }
	}

	protected void onResume()
	{
	  super.onResume();

	  // With no WebView bound, the activity closes instead of showing an empty screen.
	  if ( webView == null )
	    finish();
	}

	protected void onStop()
	{
	  super.onStop();
	}

	public void finish()
	{
	  super.finish();
	}
	   
}
