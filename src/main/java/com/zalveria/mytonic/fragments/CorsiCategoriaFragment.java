/*
 * Shows a list of course categories. Once the host activity exists it starts AsyncTaskElencoCorsi,
 * and buildProfilo turns a list of CorsiElencoDataClass items into unique, sorted colour-and-type
 * rows plus one more row built from two string resources. Tapping a row opens a new CorsiActivity
 * with the chosen type as the categoria extra. When conn is false, a connection error banner
 * slides in, and it slides away after three seconds only if the list was not empty. buildProfilo
 * reuses the inflater saved in onCreateView, so it needs onCreateView to have run with a non-null
 * container.
 */
package com.zalveria.mytonic.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveria.mytonic.CorsiActivity;
import com.zalveria.mytonic.LoginActivity;
import com.zalveria.mytonic.R;
import com.zalveria.mytonic.adapter.CorsiCategoriaListViewAdapter;
import com.zalveria.mytonic.classes.CorsiElencoDataClass;
import com.zalveria.mytonic.tasks.AsyncTaskElencoCorsi;
import com.zalveria.mytonic.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CorsiCategoriaFragment extends Fragment {

	/**
	 * Set only in onCreateView when container is non-null; buildProfilo inflates both its header
	 * and its error banner with it.
	 */
	LayoutInflater inflater;
	ListView listview;
	
	public CorsiCategoriaFragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View relative;
		// With no container the fragment returns no view, and the inflater field is left unset.
		if (container == null)
			relative = null;
		else{
			this.inflater = inflater;
			relative = inflater.inflate(R.layout.fragment_corsi_elenco, container, false);
		}
		return relative;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The cast requires the host to be a CorsiActivity; any other host throws
		// ClassCastException here.
		if (isVisibleToUser) {
			((CorsiActivity)getActivity()).showAllOption();
	    }
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listview = (ListView) getActivity().findViewById(R.id.listViewProfiloData);
		// From HONEYCOMB on, plain execute() runs tasks one at a time on a serial executor, so the
		// thread pool lets this load run alongside other tasks; older versions already run
		// execute() in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new AsyncTaskElencoCorsi(getActivity(),null,this)
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		} else {
			new AsyncTaskElencoCorsi(getActivity(),null,this)
			.execute("");

		}
	}
	
	/**
	 * Costruisce la parte grafica del fragment
	 */
	public void buildProfilo(List list, Boolean conn) {
		try {
			
			// Check per intercettare problemi di connessione che potrebbero far crashare l'applicazioe
			if (list.size() == 0 || isDetached()) {
			} 
			else 
			{
				// header
				View header = inflater.inflate(R.layout.list_basic_header, null);
				TextView tW = (TextView) header.findViewById(R.id.textViewListHeader);
				tW.setText(R.string.corsi_title_elenco_categorie);

				// Each key is colour + "SEPA-RATOR" + tipologia, and the HashSet drops repeats.
				// For example, items (c1, Yoga), (c1, Yoga) and (c2, Pilates) give two keys, and
				// the extra resource row makes three rows.
				Set<String> uniqueElem = new HashSet<String>();
				for (CorsiElencoDataClass mElem : (List<CorsiElencoDataClass>)list){
					uniqueElem.add(mElem.getColore() + "SEPA-RATOR" + mElem.getTipologia());
				}
				
				uniqueElem.add(getString(R.string.corsi_first_list_category_allelem_color) + "SEPA-RATOR"
						+ getString(R.string.corsi_first_list_category_allelem));
				
				List<String> sortedCategories = new ArrayList<String>(uniqueElem);
				// The sort compares whole strings, so rows are ordered by colour prefix first and
				// by type only among equal colours.
				Collections.sort(sortedCategories);
				
				// costruisco l'oggetto custome per la generazione della listview
				@SuppressWarnings("unchecked")
				CorsiCategoriaListViewAdapter adapter = new CorsiCategoriaListViewAdapter(getActivity(), R.layout.list_corsi_categorie_row, sortedCategories);
				
				// listview di elenco corsi
				listview = (ListView) getActivity().findViewById(R.id.listViewProfiloData);
				// aggiungo l'header
				listview.addHeaderView(header);
				// inserisco l'adapter personalizzato
				listview.setAdapter(adapter);
				// specifica l'azione da fare una volta cliccato su una riga
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The header row reports id -1 through the header-wrapping adapter, so
						// taps on it are ignored; position counts the header, and
						// getItemAtPosition resolves it through the same wrapper.
						if(id != -1){
							String selectedFromList = listview.getItemAtPosition(position).toString();
							
							Intent intent = new Intent(getActivity(),CorsiActivity.class);
							// Index 1 is the text after the separator, that is, the type; a type
							// that itself contained the separator would be cut at its first
							// occurrence.
							intent.putExtra("categoria", selectedFromList.split("SEPA-RATOR")[1]);
							startActivity(intent);
						}
					}
				});
			}
			
			// The banner depends only on conn, so it can show together with a built list or over
			// an empty one.
			if(!conn){
				// messaggio d'errore
				final RelativeLayout relativeLayoutMain = (RelativeLayout) getActivity().findViewById(R.id.relativeLayoutRoot);
				final View errConnMess = inflater.inflate(R.layout.notificatrion_header, null);
				TextView notTxt = (TextView) errConnMess.findViewById(R.id.textViewNotificationHeader);
				notTxt.setText(getString(R.string.conneccionError));
				notTxt.setBackgroundColor(getResources().getColor(R.color.notification_error));
				relativeLayoutMain.addView(errConnMess);

				Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_top_bottom);
				animation.setStartOffset(0);
				errConnMess.startAnimation(animation);

				// Se ho recuperato almeno i dati in sessione mando il messaggio di errore in slide altrimenti resta visibile
				if(list.size() != 0){
					Handler handler=new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The delayed code has its own catch because, three seconds later, the
							// fragment may be detached and getActivity may return null.
							try {
								// Slide
								Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_bottom_top_hide);
								animation.setStartOffset(0);
								errConnMess.startAnimation(animation);
								errConnMess.setVisibility(View.INVISIBLE);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					}, 3000);
				}
			}
				
		} catch (Exception e) {
			// Any failure while building the view is only printed, leaving whatever part of the
			// screen was already built.
			e.printStackTrace();
		}
	}
	
	
	// Metodo per il logout
	public void logout(String message){
		// Shared preferences are reset through Utils before the toast and the login screen, so the
		// reset happens even if starting LoginActivity fails.
		Utils.resetAllSharedPref(getActivity(), true);

		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		startActivity(new Intent(getActivity(),LoginActivity.class));
	}
}
