/*
 * Shows an external web page. The "urlWebEx" extra is loaded into the layout's WebView after its
 * cache and history are cleared, and the "nomeAttivita" extra is shown as the title text. Any
 * action bar item, Up included, opens PrenotazioneActivity.
 */
package com.zalveria.mytonic;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

public class WebExActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_ex);
		configuraActionBar();
		
		// getExtras() is used unguarded, so the starting Intent must carry these extras.
		Bundle datiInput = getIntent().getExtras();
		String urlWebEx = datiInput.getString("urlWebEx");
		String nomeAttivita = datiInput.getString("nomeAttivita");
		
		TextView txtTitoloNomeAttivita = (TextView)findViewById(R.id.textViewTitoloWebExNomeAttivita);
		WebView webViewWebEx = (WebView)findViewById(R.id.webViewWebEx);
	
		txtTitoloNomeAttivita.setText(nomeAttivita);
		// clearCache(true) also removes disk files, so together with clearHistory each visit
		// fetches the page fresh and starts with empty back history.
		webViewWebEx.clearCache(true);
		webViewWebEx.clearHistory();
		webViewWebEx.loadUrl(urlWebEx);
		
		
		
		
	}
	
	private void configuraActionBar(){
		//Build per  l'actionbar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Up is shown only from API 14; onOptionsItemSelected handles its press.
			getActionBar().setDisplayHomeAsUpEnabled(true);
			
		}
	}

	//listener per la action bar
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		 
		// Every item is handled the same way: a new PrenotazioneActivity starts and true consumes
		// the event, so the default Up behaviour never runs.
		Intent activityMenu = new Intent(getApplicationContext(),PrenotazioneActivity.class);
		startActivity(activityMenu);
		
		return true;
	}	
}
