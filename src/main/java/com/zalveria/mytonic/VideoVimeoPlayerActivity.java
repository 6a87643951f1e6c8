/*
 * Plays a video in a full-window HTML5WebView, loading Constants.DOMAINVIDEOVIMEO followed by the
 * "idContent" extra and using the "title" extra as the activity title. The WebView state is saved
 * and restored across recreation, and loading stops in onStop. Back first leaves a custom view, if
 * one is shown, before normal back handling.
 */
package com.zalveria.mytonic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalveria.mytonic.classes.HTML5WebView;
import com.zalveria.mytonic.utils.Constants;

public class VideoVimeoPlayerActivity extends ActionBarActivity {

    HTML5WebView mWebView;
    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;
        mWebView = new HTML5WebView(this);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // certificate errors are handled by the platform default
                super.onReceivedSslError(view, handler, error);
            }
        });  
        
       // When recreated, the saved WebView state is restored instead of loading the URL again, so
       // the extras, title and toast are skipped.
       if (savedInstanceState != null) {
           mWebView.restoreState(savedInstanceState);
       } else {
           Intent startingIntent = getIntent();
           String idFlussaggio = startingIntent.getStringExtra("idContent");
           String title = startingIntent.getStringExtra("title");
           setTitle(title);
           Toast.makeText(VideoVimeoPlayerActivity.this, getString(R.string.waitVideoLoad), Toast.LENGTH_LONG).show();
           mWebView.loadUrl(Constants.DOMAINVIDEOVIMEO + idFlussaggio);
       }             
       
	   // The content view is the layout that HTML5WebView provides, not the WebView itself, and it
	   // is set after loading has started.
	   setContentView(mWebView.getLayout());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        mWebView.stopLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a custom view is shown, Back only hides it and the event is consumed; otherwise
        // the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.inCustomView()) {
            mWebView.hideCustomView();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only delegates to the superclass; Android calls it only for changes declared in the
     * manifest's configChanges.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
 
}
