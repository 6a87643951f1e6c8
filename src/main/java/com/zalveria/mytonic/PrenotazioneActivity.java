/*
 * Shows one row per entry of the gestione_prenotazione string array and opens the matching screen
 * when a row is tapped. onCreate builds PrenotazioniTypeDataClass items whose position is the
 * array index. StableArrayAdapter draws them and stores that index as the label's tag, and the
 * click listener reads the tag back to choose the target. The "filtro" extra received here is
 * passed on to each CorsiPrenotaActivity launch, and the back key returns to MainActivity.
 */
package com.zalveria.mytonic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PrenotazioneActivity extends ActionBarActivity {

	Context mContext;
	
	/**
	 * Empty unless the launching intent carries extras; Bundle.getString yields null when extras
	 * exist but hold no "filtro" key.
	 */
	String filtroAttivita = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prenotazione);
		mContext = this;
		Bundle datiFiltroAttivitaInput = getIntent().getExtras();
		if(datiFiltroAttivitaInput != null){
			filtroAttivita = datiFiltroAttivitaInput.getString("filtro");			
		} else {
			filtroAttivita = "";
		}
		
		ListView listView = (ListView) findViewById(R.id.listViewPrenotazioniType);
		ArrayList<PrenotazioniTypeDataClass> list = new ArrayList<PrenotazioneActivity.PrenotazioniTypeDataClass>();
		
		String[] types = getResources().getStringArray(R.array.gestione_prenotazione);
		
		// The array index becomes the item's position, and that number, not the list position,
		// drives both the gray color and the click dispatch.
		for(int i = 0; i < types.length; i++){
			list.add(new PrenotazioniTypeDataClass(types[i], i));
		}
		
		StableArrayAdapter adapter = new StableArrayAdapter(this, R.layout.list_prenotazioni_row, list);
		 		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				TextView textViewElement = (TextView) view.findViewById(R.id.textViewPrenotazioneType);
				// The tag is the Integer set in getView, so toString gives its digits and parseInt
				// succeeds for rows built by this adapter.
				String elemPos = textViewElement.getTag().toString();
				
				switch(Integer.parseInt(elemPos)){
				case 0:
					// Cases 0, 1 and 3 open the same activity and differ only in the "position"
					// extra: an empty string, "pink" or "prenotati".
					Intent intentPrenotabili = new Intent(PrenotazioneActivity.this, CorsiPrenotaActivity.class);
					intentPrenotabili.putExtra("position", "");
					intentPrenotabili.putExtra("filtro", filtroAttivita);
					startActivity(intentPrenotabili);
					break;
				case 1:
					Intent intentPink = new Intent(PrenotazioneActivity.this, CorsiPrenotaActivity.class);
					intentPink.putExtra("position", "pink");
					intentPink.putExtra("filtro", filtroAttivita);
					startActivity(intentPink);
					break;
				case 2://case 2 per le ricariche
					Intent intentRicariche = new Intent(PrenotazioneActivity.this, RicaricheActivity.class);
					startActivity(intentRicariche);
					break;
					
				case 3://case 3 per i tonic che ho prenotato
					Intent intentPrenotati = new Intent(PrenotazioneActivity.this, CorsiPrenotaActivity.class);
					intentPrenotati.putExtra("position", "prenotati");
					intentPrenotati.putExtra("filtro", filtroAttivita);
					startActivity(intentPrenotati);
					break;

				case 4:
					Intent intentLifeSetup = new Intent(PrenotazioneActivity.this, PrenotazioneLifeSetup.class);
					startActivity(intentLifeSetup);
					break;
					
				// Reached for index 5 and beyond, the same rows that getView grays out, so those
				// entries only show a toast.
				default :
					Toast.makeText(mContext, getString(R.string.soon_available), Toast.LENGTH_LONG).show();					
					break;
				}
			}
						
		});

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Only on API 18 exactly, the action bar shadow drawable is set as the foreground of the
		// content frame; other versions skip it.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
			View v = findViewById(android.R.id.content);
			if (v instanceof FrameLayout) {
				FrameLayout content = (FrameLayout) v;
				content.setForeground(getResources().getDrawable(
						R.drawable.actionbar_shadow));
			}
		}
	};
	
	public class PrenotazioniTypeDataClass {
		String name;
		Integer position;

	    public PrenotazioniTypeDataClass(String name,Integer position){
	        this.name=name;
	        this.position=position;
	    }

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Integer getPosition() {
			return position;
		}

		public void setPosition(Integer position) {
			this.position = position;
		}
	}
	
	/**
	 * Adapter over the item list that inflates the given row layout and reuses rows through a
	 * ViewHolder kept in the row's tag.
	 */
	private class StableArrayAdapter extends ArrayAdapter<PrenotazioniTypeDataClass> {

		List<PrenotazioniTypeDataClass> mList; 
		Context mContext; 
		Integer resource;

		public StableArrayAdapter(Context context, int resource, List<PrenotazioniTypeDataClass> list) {
			super(context, resource, list);
			this.resource = resource;
			mContext = context;
			mList = list;
		}

		@Override
		public long getItemId(int position) {

			return super.getItemId(position);
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		/**
		 * Ids come from ArrayAdapter.getItemId, which returns the position; the list is built once
		 * in onCreate and never changed, so they stay stable.
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}

		class ViewHolder {
			TextView textViewLabel;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// A new row is inflated only when no recycled view is offered; a recycled one already
			// carries its ViewHolder as tag.
			if (convertView == null) {

				LayoutInflater inflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				mViewHolder = new ViewHolder();

				convertView = inflater.inflate(resource, parent, false);

				mViewHolder.textViewLabel = (TextView) convertView.findViewById(R.id.textViewPrenotazioneType);

				convertView.setTag(mViewHolder);

			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			PrenotazioniTypeDataClass item = mList.get(position);

			// Example: with seven array entries, indices 5 and 6 are drawn gray and 0 to 4 black;
			// the color is set on every call because rows are recycled.
			if(item.getPosition() >= 5){

				mViewHolder.textViewLabel.setTextColor(Color.GRAY);

			}  else {

				mViewHolder.textViewLabel.setTextColor(Color.BLACK);
			}

			mViewHolder.textViewLabel.setText(item.getName());

			// This tag is what the activity's click listener parses to pick the target screen.
			mViewHolder.textViewLabel.setTag(item.getPosition());

			return convertView;
		}	


	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		// Back opens MainActivity and returns true, so the default back handling, which would
		// finish this activity, does not run.
		case KeyEvent.KEYCODE_BACK:
			Intent intentBack = new Intent(this, MainActivity.class);
			startActivity(intentBack);
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	

}
