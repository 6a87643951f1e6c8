/*
 * Shows the list of bookable courses in a sticky-header list and lets the user narrow it with a
 * filter dialog. onActivityCreated starts an AsyncTaskElencoCorsiPrenotabili, passing the activity
 * filter when one was set through setFiltro beforehand. buildProfilo receives a list and a
 * connection flag, then either installs the header, adapter and row click or shows a
 * connection-error banner. buildFilterDialog builds its choices from the mList that buildProfilo
 * stored, so filters are offered only once a list has arrived. Chosen values are saved in the
 * "filters" shared preferences, which restore the selections when the dialog reopens and are wiped
 * on cancel and in onDestroy.
 */
package com.zalveria.mytonic.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveria.mytonic.CorsiPrenotaActivity;
import com.zalveria.mytonic.LoginActivity;
import com.zalveria.mytonic.PrenotaDetailActivity;
import com.zalveria.mytonic.R;
import com.zalveria.mytonic.adapter.CorsiPrenotabiliListViewAdapter;
import com.zalveria.mytonic.classes.CorsiPrenotabiliDataClass;
import com.zalveria.mytonic.tasks.AsyncTaskElencoCorsiPrenotabili;
import com.zalveria.mytonic.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import uk.me.lewisdeane.ldialogs.BaseDialog;
import uk.me.lewisdeane.ldialogs.CustomDialog;

public class CorsiPrenotabiliFragment extends Fragment {
	/**
	 * Set in onCreateView and reused by buildProfilo and buildFilterDialog to inflate the header,
	 * banner and dialog views, so those methods need the view to have been created first.
	 */
	LayoutInflater inflater;
	StickyListHeadersListView stickyList;
	CorsiPrenotabiliListViewAdapter corsiPrenotabiliListViewadapter;
	/**
	 * Holds the courses last passed to buildProfilo and stays null until then; buildFilterDialog
	 * treats null as no filters available.
	 */
	List<CorsiPrenotabiliDataClass> mList;
	TextView textViewNameCorso;
	Context ctx;
	/**
	 * Written only by setUserVisibleHint; buildProfilo reads it to decide whether to ask the
	 * activity to show its filter control.
	 */
	Boolean isVisibleToUser;
	/**
	 * Empty means no activity filter. A non-empty value set through setFiltro before
	 * onActivityCreated runs selects the task constructor that takes the filter.
	 */
	String filtroAttivitaWebServices = "";

	public void setFiltro(String filtro) {
		this.filtroAttivitaWebServices = filtro;
	}

	public CorsiPrenotabiliFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container the fragment has no view, so nothing is inflated and ctx and inflater
		// stay null.
		if (container == null) {
			return null;
		}
		this.ctx = getActivity();
		this.inflater = inflater;
		return inflater.inflate(R.layout.fragment_corsi_prenotabili, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the page becomes visible, the hosting activity, cast to CorsiPrenotaActivity, is
		// told to show its filter; the flag is also kept for buildProfilo.
		if (isVisibleToUser) {
			this.isVisibleToUser = true;
			((CorsiPrenotaActivity) getActivity()).showFilter();
		} else
			this.isVisibleToUser = false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is looked up through the activity rather than the fragment view, so this finds
		// the first view with this id anywhere in the activity hierarchy.
		stickyList = (StickyListHeadersListView) getActivity().findViewById(R.id.list);
		// From Honeycomb on, plain execute runs AsyncTasks one at a time, so executeOnExecutor
		// with the thread pool lets this load run alongside other tasks; older versions only have
		// execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (!"".equals(filtroAttivitaWebServices)) {
				new AsyncTaskElencoCorsiPrenotabili(getActivity(), this, filtroAttivitaWebServices)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				new AsyncTaskElencoCorsiPrenotabili(getActivity(), this).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "");
			}
		} else {
			if (!"".equals(filtroAttivitaWebServices)) {
				new AsyncTaskElencoCorsiPrenotabili(getActivity(), this, filtroAttivitaWebServices).execute("");
			} else {
				new AsyncTaskElencoCorsiPrenotabili(getActivity(), this).execute("");
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroy filters
		SharedPreferences sharedPreferencesFilters = getActivity().getSharedPreferences("filters", Context.MODE_PRIVATE);
		SharedPreferences.Editor editorFilters = sharedPreferencesFilters.edit();
		// Clearing the preferences here means the next instance opens the dialog with an empty
		// activity field and the default spinner choices.
		editorFilters.clear().apply();
	}

	/**
	 * Takes the loaded courses and whether the connection succeeded. With conn true and a
	 * non-empty list it builds the list. With conn false it slides in an error banner, which is
	 * hidden after three seconds only when the list is non-empty and otherwise stays. Any
	 * exception is printed and swallowed.
	 */
	public void buildProfilo(List list, Boolean conn) {

		try {
			// An empty list, or a detached fragment, leaves the list view untouched.
			if (list.size() != 0 && !isDetached()) {

				if (conn) {
					if (isVisibleToUser) {
						((CorsiPrenotaActivity) getActivity()).showFilter();
					}
					View header = inflater.inflate(R.layout.list_basic_header_pren, null);
					TextView textViewListHeader = (TextView) header.findViewById(R.id.textViewListHeader);
					textViewListHeader.setText(R.string.corsi_title_elenco_corsi_pren);
					// Kept so that buildFilterDialog derives its choices from the same rows the
					// adapter shows.
					mList = list;

					corsiPrenotabiliListViewadapter = new CorsiPrenotabiliListViewAdapter(getActivity(),
							R.layout.list_corsi_prenot_row, mList);
					// The header is added before setAdapter, so it takes list position 0 and real
					// rows start at 1.
					stickyList.addHeaderView(header);
					stickyList.setAdapter(corsiPrenotabiliListViewadapter);
					stickyList.setFastScrollEnabled(true);

					stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@SuppressWarnings("ConstantConditions")
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Position 0 is the header added above, so taps on it are ignored.
							if (position != 0) {
								textViewNameCorso = (TextView) view.findViewById(R.id.textViewListLabel);
								// The label's tag carries the course value sent to
								// PrenotaDetailActivity as the "corso" extra.
								String corsoDetail = textViewNameCorso.getTag().toString();

								if (textViewNameCorso != null) {
									Intent goAttDetails = new Intent(getActivity(), PrenotaDetailActivity.class);
									goAttDetails.putExtra("corso", corsoDetail);
									startActivity(goAttDetails);
									getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
								}
							}
						}
					});
				}
			}

			if (!conn) {
				final FrameLayout frameLayoutConnErr = (FrameLayout) getActivity().findViewById(
						R.id.frameLayoutConnErr);
				// The banner is inflated fresh and added to the activity's frame, so each call
				// with conn false adds a new banner view.
				final View errConnMess = inflater.inflate(R.layout.notificatrion_header, null);
				TextView textView = (TextView) errConnMess.findViewById(R.id.textViewNotificationHeader);
				textView.setText(getString(R.string.conneccionError));
				textView.setBackgroundColor(getResources().getColor(R.color.notification_error));
				frameLayoutConnErr.addView(errConnMess);
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_bottom);
				animation.setStartOffset(0);
				errConnMess.startAnimation(animation);

				if (list.size() != 0) {
					// After 3000 ms the banner slides up and is made invisible. The Handler uses
					// the calling thread's looper, and any exception during the hide is only
					// printed.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {

							try {
								Animation animation = AnimationUtils.loadAnimation(getActivity(),
										R.anim.slide_bottom_top_hide);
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
			e.printStackTrace();
		}
	}

	/**
	 * Resets the saved preferences through Utils.resetAllSharedPref, shows the message and opens
	 * LoginActivity; this fragment's activity is not finished here.
	 */
	public void logout(final String message) {
		Utils.resetAllSharedPref(getActivity(), true);

		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		startActivity(new Intent(getActivity(), LoginActivity.class));
	}

	/**
	 * Kept as fields so the dialog builders outlive the method: builder is used from Honeycomb on,
	 * and insertAlert below that version.
	 */
	CustomDialog.Builder builder;
	AlertDialog.Builder insertAlert;

	/**
	 * Builds a dialog with a free-text activity field and spinners for club, category, date and
	 * instructor, each filled from the distinct values in mList. When mList is still null, only a
	 * toast is shown.
	 */
	public void buildFilterDialog() {

		final SharedPreferences sharedFilters = getActivity().getSharedPreferences("filters", Context.MODE_PRIVATE);

		final RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.filter_dialog_view, null);

		String[] sections;
		ArrayList<String> sectionList;
		// Each map keys a distinct value to one plus the index of its first row; for example,
		// activities Yoga, Pilates, Yoga give {Yoga=1, Pilates=2}. Only the key sets are read
		// below, and LinkedHashMap keeps them in first-seen order.
		LinkedHashMap<String, Integer> mapIndexAtti = new LinkedHashMap<String, Integer>();
		LinkedHashMap<String, Integer> mapIndexClub = new LinkedHashMap<String, Integer>();
		LinkedHashMap<String, Integer> mapIndexCat = new LinkedHashMap<String, Integer>();
		LinkedHashMap<String, Integer> mapIndexData = new LinkedHashMap<String, Integer>();
		LinkedHashMap<String, Integer> mapIndexIstr = new LinkedHashMap<String, Integer>();
		ArrayAdapter<String> adapter;
		Set<String> sectionData;
		if (mList != null) {
			for (int x = 0; x < mList.size(); x++) {

				String attivita = mList.get(x).getAttivita();
				if (!mapIndexAtti.containsKey(attivita)) {
					mapIndexAtti.put(attivita, x + 1);
				}
				String club = mList.get(x).getClub();
				if (!mapIndexClub.containsKey(club)) {

					mapIndexClub.put(club, x + 1);

				}
				String categoria = mList.get(x).getCategoria();
				if (!mapIndexCat.containsKey(categoria)) {

					mapIndexCat.put(categoria, x + 1);

				}
				String data = mList.get(x).getData();
				if (!mapIndexData.containsKey(data)) {

					mapIndexData.put(data, x + 1);

				}
				String istruttore = mList.get(x).getIstruttore();
				if (!mapIndexIstr.containsKey(istruttore)) {

					mapIndexIstr.put(istruttore, x + 1);

				}

			}

			sectionData = mapIndexAtti.keySet();
			sectionList = new ArrayList<String>(sectionData);
			Log.d("sectionList", sectionList.toString());

			sections = new String[sectionList.size()];
			sectionList.toArray(sections);

			// The activity field is an AutoCompleteTextView, so free text is allowed and the
			// distinct activities serve only as suggestions; it starts with the saved "attivita"
			// value.
			adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, sectionList);
			final AutoCompleteTextView textView;
			textView = (AutoCompleteTextView) rl.findViewById(R.id.autoCompleteTextView);
			textView.setAdapter(adapter);
			textView.setText(sharedFilters.getString("attivita", ""));

			ImageButton imageButtonClear = (ImageButton) rl.findViewById(R.id.imageButtonClear);
			imageButtonClear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					textView.setText("");
				}
			});

			sectionData = mapIndexClub.keySet();
			sectionList = new ArrayList<String>(sectionData);

			sections = new String[sectionList.size()];

			sectionList.toArray(sections);
			// The "any" label goes in at index 0, so choosing the first spinner entry places no
			// constraint on that field.
			sectionList.add(0, getString(R.string.label_list_qualsiasi));

			final Spinner spinnerClub = (Spinner) rl.findViewById(R.id.spinnerClub);
			adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, sectionList);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerClub.setAdapter(adapter);
			// The saved club is looked up in the adapter to restore the previous choice; with
			// nothing saved, the default "Qualsiasi" is looked up instead.
			spinnerClub.setSelection(adapter.getPosition(sharedFilters.getString("club", "Qualsiasi")));

			sectionData = mapIndexCat.keySet();
			sectionList = new ArrayList<String>(sectionData);

			sections = new String[sectionList.size()];

			sectionList.toArray(sections);
			sectionList.add(0, getString(R.string.label_list_qualsiasi));
			final Spinner spinnerCat = (Spinner) rl.findViewById(R.id.spinnerCategoria);
			adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, sectionList);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerCat.setAdapter(adapter);
			spinnerCat.setSelection(adapter.getPosition(sharedFilters.getString("categoria", "Qualsiasi")));

			sectionData = mapIndexData.keySet();
			sectionList = new ArrayList<String>(sectionData);
			// Dates and instructors are sorted as strings before the "any" label is prepended, so
			// the label stays first; clubs and categories keep first-seen order.
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];

			sectionList.toArray(sections);
			sectionList.add(0, getString(R.string.label_list_qualsiasi));
			final Spinner spinnerData = (Spinner) rl.findViewById(R.id.spinnerData);
			adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, sectionList);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerData.setAdapter(adapter);
			spinnerData.setSelection(adapter.getPosition(sharedFilters.getString("data", "Qualsiasi")));

			sectionData = mapIndexIstr.keySet();
			sectionList = new ArrayList<String>(sectionData);
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];

			sectionList.toArray(sections);
			sectionList.add(0, getString(R.string.label_list_qualsiasi));
			final Spinner spinnerIstr = (Spinner) rl.findViewById(R.id.spinnerIstruttore);
			adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, sectionList);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerIstr.setAdapter(adapter);
			spinnerIstr.setSelection(adapter.getPosition(sharedFilters.getString("istruttore", "Qualsiasi")));

			// From Honeycomb on, the library CustomDialog is used; older versions fall back to a
			// platform AlertDialog holding the same layout.
			if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB) {

				builder = new CustomDialog.Builder(ctx, getString(R.string.dialog_title),
						getString(R.string.dialog_postitive_text));
				builder.negativeText(R.string.dialog_negative_text);
				builder.negativeColor(R.color.tonic_lightgrey);
				builder.titleAlignment(BaseDialog.Alignment.CENTER);
				builder.titleTextSize(17);
				builder.buttonTextSize(15);
				final CustomDialog customDialog = builder.build();
				customDialog.setCustomView(rl);
				customDialog.show();
				customDialog.setClickListener(new CustomDialog.ClickListener() {

					@Override
					public void onConfirmClick() {

						// Read values from selected dialog
						final SharedPreferences.Editor editor = sharedFilters.edit();
						// Keys 0 to 4 stand for activity, club, category, date and instructor, and
						// only fields with a real choice are added. The adapter receives the map's
						// text form: an activity Yoga alone gives "{0=Yoga}", and no choice at all
						// gives "{}".
						LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
						if (!textView.getText().toString().equals("")) {
							map.put(0, textView.getText().toString());
							editor.putString("attivita", textView.getText().toString());
						} else {
							// An empty activity is stored as "", while a spinner left on "any"
							// stores the label itself, which the spinners look up when the dialog
							// reopens.
							editor.putString("attivita", "");
						}
						if (!spinnerClub.getSelectedItem().equals(getString(R.string.label_list_qualsiasi))) {
							map.put(1, spinnerClub.getSelectedItem().toString());
							editor.putString("club", spinnerClub.getSelectedItem().toString());
						} else {
							editor.putString("club", getString(R.string.label_list_qualsiasi));
						}

						if (!spinnerCat.getSelectedItem().equals(getString(R.string.label_list_qualsiasi))) {
							map.put(2, spinnerCat.getSelectedItem().toString());
							editor.putString("categoria", spinnerCat.getSelectedItem().toString());
						} else {
							editor.putString("categoria", getString(R.string.label_list_qualsiasi));
						}

						if (!spinnerData.getSelectedItem().equals(getString(R.string.label_list_qualsiasi))) {
							map.put(3, spinnerData.getSelectedItem().toString());
							editor.putString("data", spinnerData.getSelectedItem().toString());
						} else {
							editor.putString("data", getString(R.string.label_list_qualsiasi));
						}
						if (!spinnerIstr.getSelectedItem().equals(getString(R.string.label_list_qualsiasi))) {
							map.put(4, spinnerIstr.getSelectedItem().toString());
							editor.putString("istruttore", spinnerIstr.getSelectedItem().toString());
						} else {
							editor.putString("istruttore", getString(R.string.label_list_qualsiasi));
						}

						// The adapter's Filter receives the map text. The preferences are saved
						// afterwards with apply, which updates them in memory at once and writes
						// to disk in the background.
						corsiPrenotabiliListViewadapter.getFilter().filter(map.toString());

						editor.apply();
					}

					@Override
					public void onCancelClick() {

						// Cancel removes every constraint: an empty filter string is sent and all
						// saved selections are wiped, so the next dialog opens with empty fields.
						corsiPrenotabiliListViewadapter.getFilter().filter("");
						SharedPreferences sharedPreferencesFilters = getActivity().getSharedPreferences("filters", Context.MODE_PRIVATE);
						SharedPreferences.Editor editorFilters = sharedPreferencesFilters.edit();

						editorFilters.clear().apply();

					}
				});
			} else {
				// Because the dialog is cancelable, a back press closes it without touching the
				// filter or the preferences.
				insertAlert = new AlertDialog.Builder(ctx);
				insertAlert.setTitle(getString(R.string.dialog_title));
				insertAlert.setView(rl);
				insertAlert.setCancelable(true);
				insertAlert.setPositiveButton(getString(R.string.dialog_postitive_text),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								// Read values from selected dialog
								final SharedPreferences.Editor editor = sharedFilters.edit();
								LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
								if (!textView.getText().toString().equals("")) {
									map.put(0, textView.getText().toString());
									editor.putString("attivita", textView.getText().toString());
								} else {
									editor.putString("attivita", "");
								}
								if (!spinnerCat.getSelectedItem().equals(getString(R.string.label_list_qualsiasi))) {
									map.put(2, spinnerCat.getSelectedItem().toString());
									editor.putString("categoria", spinnerCat.getSelectedItem().toString());
								} else {
									editor.putString("categoria", getString(R.string.label_list_qualsiasi));
								}

								if (!spinnerData.getSelectedItem().equals(getString(R.string.label_list_qualsiasi))) {
									map.put(3, spinnerData.getSelectedItem().toString());
									editor.putString("data", spinnerData.getSelectedItem().toString());
								} else {
									editor.putString("data", getString(R.string.label_list_qualsiasi));
								}
								if (!spinnerIstr.getSelectedItem().equals(getString(R.string.label_list_qualsiasi))) {
									map.put(4, spinnerIstr.getSelectedItem().toString());
									editor.putString("istruttore", spinnerIstr.getSelectedItem().toString());
								} else {
									editor.putString("istruttore", getString(R.string.label_list_qualsiasi));
								}

								// This dialog has no club field; the other fields keep the
								// CustomDialog branch's keys, as the adapter reads them.
								corsiPrenotabiliListViewadapter.getFilter().filter(map.toString());

								editor.apply();
							}
						});
				insertAlert.setNegativeButton(getString(R.string.dialog_negative_text),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								corsiPrenotabiliListViewadapter.getFilter().filter("");
								SharedPreferences sharedPreferencesFilters = getActivity().getSharedPreferences(
										"filters", Context.MODE_PRIVATE);
								SharedPreferences.Editor editorFilters = sharedPreferencesFilters.edit();

								editorFilters.clear().apply();
								// The dialog is closed only after the filter and preferences have
								// been reset.
								dialog.cancel();
							}
						});
				insertAlert.show();

			}

		} else {
			// Shown while no list has been loaded, since there are no values to offer yet.
			Toast.makeText(ctx, getString(R.string.toast_unavailable_filters), Toast.LENGTH_SHORT).show();
		}

	}
}
