/*
 * Shows a list of bookable courses with sticky headers and lets the user filter it through a
 * dialog. Once the activity exists, onActivityCreated starts AsyncTaskElencoCorsiPrenotabiliPink,
 * passing it this fragment and any filter text set through setFiltro. buildProfilo takes a list
 * and a connection flag, then either fills the sticky list or shows a connection error banner.
 * buildFilterDialog builds its choices from the list kept in mList, so it can only offer filters
 * after buildProfilo has run with data. The chosen filters are saved in the "filters_pink"
 * preferences, restored when the dialog reopens, and cleared on cancel and in onDestroy.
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
import com.zalveria.mytonic.tasks.AsyncTaskElencoCorsiPrenotabiliPink;
import com.zalveria.mytonic.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import uk.me.lewisdeane.ldialogs.BaseDialog;
import uk.me.lewisdeane.ldialogs.CustomDialog;

/**
 * The host must be CorsiPrenotaActivity, because setUserVisibleHint and buildProfilo cast
 * getActivity() to that class; any other host throws ClassCastException there.
 */
public class CorsiPrenotabiliPinkFragment extends Fragment {

    /**
     * Looked up from the activity's view tree (R.id.listPink) in onActivityCreated, so it is null
     * until that callback has run.
     */
    StickyListHeadersListView stickyList;

    /**
     * Created in buildProfilo; both filter dialogs call its getFilter(), so they depend on
     * buildProfilo having run first.
     */
    CorsiPrenotabiliListViewAdapter corsiPrenotabiliListViewadapter;

    TextView textViewNameCorso;

    /**
     * Holds the list last passed to buildProfilo and stays null until then; buildFilterDialog
     * reads it to build the filter choices and shows a toast when it is null.
     */
    List<CorsiPrenotabiliDataClass> mList;

    /**
     * Set only in onCreateView when a container exists; both dialog builders and the "filters
     * unavailable" toast use it.
     */
    Context ctx;

    CustomDialog.Builder builder;

    AlertDialog.Builder insertAlert;

    /**
     * Kept from onCreateView so that later callbacks can inflate the header, the error banner and
     * the filter dialog layout.
     */
    LayoutInflater inflater;

    /**
     * An empty string means no filter, and onActivityCreated then uses the task constructor that
     * takes no filter argument.
     */
    String filtroAttivitaWebServices = "";

    /**
     * A boxed Boolean that stays null until setUserVisibleHint is first called; buildProfilo reads
     * it to decide whether to ask the activity to show its filter control.
     */
    Boolean isVisibleToUser;


    /**
     * The value only reaches the loading task if this is called before onActivityCreated, because
     * the task is started there.
     */
    public void setFiltro(String filtro) {
        this.filtroAttivitaWebServices = filtro;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With no container there is nothing to attach to, so no view is inflated and ctx and
        // inflater are left unset.
        if (container == null) {
            return null;
        } else {
            ctx = getActivity();
            this.inflater=inflater;
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(
                    R.layout.fragment_corsi_prenotabili_pink, container, false);
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Keeps the visibility in a field so that buildProfilo, which runs later, can repeat the
        // showFilter call if the page is still on screen when data arrives.
        if (isVisibleToUser) {
            // fragment visible
            this.isVisibleToUser=true;
            ((CorsiPrenotaActivity) getActivity()).showFilter();
        } else {
            // fragment not visible anymore
            this.isVisibleToUser=false;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Searched in the activity's hierarchy rather than in this fragment's view, so the id must
        // be unique across every page the activity shows.
        stickyList = (StickyListHeadersListView) getActivity().findViewById(R.id.listPink);

        // From HONEYCOMB on, plain execute runs tasks one at a time, so executeOnExecutor with
        // THREAD_POOL_EXECUTOR lets this load run alongside other tasks; older releases fall back
        // to execute.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // A non-empty filter picks the three-argument constructor that passes it on; otherwise
            // the constructor without a filter is used.
            if(!"".equals(filtroAttivitaWebServices)) {
                new AsyncTaskElencoCorsiPrenotabiliPink(getActivity(),
                        CorsiPrenotabiliPinkFragment.this, filtroAttivitaWebServices).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else {
                new AsyncTaskElencoCorsiPrenotabiliPink(getActivity(),CorsiPrenotabiliPinkFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }

        }
        else{
            if(!"".equals(filtroAttivitaWebServices)) {
                new AsyncTaskElencoCorsiPrenotabiliPink(getActivity(),
                        CorsiPrenotabiliPinkFragment.this, filtroAttivitaWebServices).execute("");
            } else {
                new AsyncTaskElencoCorsiPrenotabiliPink(getActivity(),CorsiPrenotabiliPinkFragment.this).execute("");
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Wipes every saved filter choice, so a new instance of the fragment opens its dialog with
        // blank and "any" values.
        SharedPreferences sharedPreferencesFilters = getActivity().getSharedPreferences("filters_pink", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorFilters = sharedPreferencesFilters.edit();
        editorFilters.clear().apply();
    }

    /**
     * Shows the list only when it is non-empty, the fragment is not detached and conn is true.
     * When conn is false it shows an error banner instead, and that banner only hides itself if
     * the list still had items. Any exception is printed and swallowed.
     */
    public void buildProfilo(List value, Boolean conn) {
        try{
            if ((value.size() != 0) && !isDetached() && conn){

                // Data can arrive after the page became visible, so the activity is asked again to
                // show its filter control.
                if(isVisibleToUser){
                    ((CorsiPrenotaActivity) getActivity()).showFilter();
                }

                View header = inflater.inflate(
                        R.layout.list_basic_header_pren, null);
                TextView textView = (TextView) header
                        .findViewById(R.id.textViewListHeader);
                textView.setText(R.string.corsi_title_elenco_corsi_pren_pink);

                mList = value;

                corsiPrenotabiliListViewadapter = new CorsiPrenotabiliListViewAdapter(getActivity(), R.layout.list_corsi_prenot_row, mList);

                // The header goes in before the adapter is set, so it takes list position 0, and
                // the click listener below skips that position.
                stickyList.addHeaderView(header);
                stickyList.setAdapter(corsiPrenotabiliListViewadapter);
                stickyList.setFastScrollEnabled(true);

                stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                        // Position 0 is the header row added above, which has no course behind it.
                        if (pos != 0) {
                            textViewNameCorso = (TextView) v.findViewById(R.id.textViewListLabel);
                            // The label's tag carries the course value that is passed to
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
            // A failed connection adds a banner to frameLayoutErrConnPink and slides it in from
            // the top.
            if (conn==false){
                FrameLayout frameLayoutErrConn = (FrameLayout) getActivity().findViewById(R.id.frameLayoutErrConnPink);
                final View errConnMess=inflater.inflate(R.layout.notificatrion_header, null);
                TextView textView=(TextView)errConnMess.findViewById(R.id.textViewNotificationHeader);
                textView.setText(getString(R.string.conneccionError));
                textView.setBackgroundColor(getResources().getColor(R.color.notification_error));
                frameLayoutErrConn.addView(errConnMess);
                Animation animation;
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_bottom);
                animation.setStartOffset(0);
                errConnMess.startAnimation(animation);
                // With a non-empty list, the banner slides back up and becomes invisible after
                // 3000 ms; with an empty list it stays on screen.
                if(value.size()!=0) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // The delayed run can happen after the fragment has lost its activity,
                            // so any failure here is caught and printed rather than thrown.
                            try {
                                Animation animation;
                                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_top_hide);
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

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears stored preferences through Utils, shows the given message as a long toast, and opens
     * LoginActivity.
     */
    public void logout(String message) {
        Utils.resetAllSharedPref(this.getActivity(), true);
        Toast.makeText(this.getActivity(), message, Toast.LENGTH_LONG).show();
        Intent goStart = new Intent(this.getActivity(), LoginActivity.class);
        startActivity(goStart);
    }

    /**
     * Builds the filter dialog from the distinct values in mList. An autocomplete field is used
     * for activity, and spinners for club, category, date and instructor. Each control is preset
     * from the "filters_pink" preferences. On confirm, the non-default choices become a keyed map
     * whose string form is sent to the adapter's filter. On cancel, the filter and the preferences
     * are cleared.
     */
    public void buildFilterDialog() {

        final SharedPreferences sharedFilters = getActivity()
                .getSharedPreferences("filters_pink", Context.MODE_PRIVATE);

        RelativeLayout rl = (RelativeLayout) inflater.inflate(
                R.layout.filter_dialog_view, null);

        // A LinkedHashMap keeps the first value seen for each field in order of appearance. The
        // stored number is the first index plus one, but only the keys are read later.
        LinkedHashMap<String, Integer> mapIndexAtti = new LinkedHashMap<String, Integer>();
        LinkedHashMap<String, Integer> mapIndexClub = new LinkedHashMap<String, Integer>();
        LinkedHashMap<String, Integer> mapIndexCat = new LinkedHashMap<String, Integer>();
        LinkedHashMap<String, Integer> mapIndexData = new LinkedHashMap<String, Integer>();
        LinkedHashMap<String, Integer> mapIndexIstr = new LinkedHashMap<String, Integer>();

        if(mList!=null){

            // For example, if the activities read Yoga, Pilates, Yoga, the map becomes {Yoga=1,
            // Pilates=2}, so each choice appears once, in the order it first occurs.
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

            Set<String> sectionData = mapIndexAtti.keySet();
            ArrayList<String> sectionList = new ArrayList<String>(sectionData);
            Log.d("sectionList", sectionList.toString());
            String[] sections = new String[sectionList.size()];
            sectionList.toArray(sections);
            // The activity suggestions stay in order of first appearance and get no "any" entry,
            // because an empty field already means no activity filter.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_dropdown_item_1line,sectionList);
            final AutoCompleteTextView textView = (AutoCompleteTextView) rl.findViewById(R.id.autoCompleteTextView);
            textView.setAdapter(adapter);
            // Restores the last confirmed activity text, or an empty field when nothing was saved.
            textView.setText(sharedFilters.getString("attivita", ""));
            ImageButton imageButtonClear = (ImageButton) rl.findViewById(R.id.imageButtonClear);
            imageButtonClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textView.setText("");
                }
            });


            sectionData = mapIndexClub.keySet();
            ArrayList<String> sectionListClub = new ArrayList<String>(sectionData);
            sections = new String[sectionListClub.size()];
            sectionListClub.toArray(sections);
            // The "any" label is inserted at index 0 after the values are collected, so it is
            // always the first spinner option.
            sectionListClub.add(0,getString(R.string.label_list_qualsiasi));

            final Spinner spinnerClub = (Spinner) rl.findViewById(R.id.spinnerClub);

            ArrayAdapter<String> adapterClub = new ArrayAdapter<String>(getActivity(),R.layout.spinner_layout,sectionListClub);
            adapterClub.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerClub.setAdapter(adapterClub);
            // Preselects the saved club by looking up its position in the adapter; "Qualsiasi" is
            // the default read when no club was saved.
            spinnerClub.setSelection(adapterClub.getPosition(sharedFilters.getString("club", "Qualsiasi")));

            sectionData = mapIndexCat.keySet();
            ArrayList<String> sectionListCat = new ArrayList<String>(sectionData);
            // Category and instructor values are sorted before the "any" label is inserted, so
            // that label stays first while the rest are alphabetical.
            Collections.sort(sectionListCat);
            sections = new String[sectionListCat.size()];

            sectionListCat.toArray(sections);
            sectionListCat.add(0,getString(R.string.label_list_qualsiasi));

            final Spinner spinnerCat = (Spinner) rl.findViewById(R.id.spinnerCategoria);
            ArrayAdapter<String> adapterCat = new ArrayAdapter<String>(getActivity(),R.layout.spinner_layout,sectionListCat);
            adapterCat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCat.setAdapter(adapterCat);
            spinnerCat.setSelection(adapterCat.getPosition(sharedFilters.getString("categoria", "Qualsiasi")));

            // The category spinner and its label are hidden, but the spinner is still filled and
            // read on confirm, so its restored selection still goes into the saved filters.
            spinnerCat.setVisibility(View.GONE);
            rl.findViewById(R.id.textViewCategoria).setVisibility(View.GONE);

            sectionData = mapIndexData.keySet();
            ArrayList<String> sectionListData = new ArrayList<String>(sectionData);
            sections = new String[sectionListData.size()];
            sectionListData.toArray(sections);
            // Dates keep their order of first appearance, as clubs do, instead of being sorted.
            sectionListData.add(0,getString(R.string.label_list_qualsiasi));

            final Spinner spinnerData = (Spinner) rl.findViewById(R.id.spinnerData);

            ArrayAdapter<String> adapterData = new ArrayAdapter<String>(getActivity(),R.layout.spinner_layout,sectionListData);
            adapterData.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerData.setAdapter(adapterData);
            spinnerData.setSelection(adapterData.getPosition(sharedFilters.getString("data", "Qualsiasi")));


            sectionData = mapIndexIstr.keySet();
            ArrayList<String> sectionListIstr = new ArrayList<String>(sectionData);
            Collections.sort(sectionListIstr);
            sections = new String[sectionListIstr.size()];

            sectionListIstr.toArray(sections);
            sectionListIstr.add(0,getString(R.string.label_list_qualsiasi));

            final Spinner spinnerIstr = (Spinner) rl.findViewById(R.id.spinnerIstruttore);
            ArrayAdapter<String> adapterIstr = new ArrayAdapter<String>(getActivity(),R.layout.spinner_layout,sectionListIstr);
            adapterIstr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerIstr.setAdapter(adapterIstr);

            spinnerIstr.setSelection(adapterIstr.getPosition(sharedFilters.getString("istruttore", "Qualsiasi")));

            // On HONEYCOMB and later the filter view is shown in a CustomDialog; older releases
            // use a plain AlertDialog with the same view.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                builder = new CustomDialog.Builder(ctx,
                        getString(R.string.dialog_title),
                        getString(R.string.dialog_postitive_text));

                builder.negativeText(R.string.dialog_negative_text);
                builder.negativeColor(R.color.tonic_lightgrey);
                builder.titleAlignment(BaseDialog.Alignment.CENTER);
                builder.titleTextSize(17);
                builder.buttonTextSize(15);

                CustomDialog customDialog = builder.build();

                customDialog.setCustomView(rl);

                customDialog.show();

                // Confirm adds only the fields that are not blank or "any" to the map, keyed 0 to
                // 4, but writes every field to the preferences. For example, activity Yoga and
                // date Monday give the filter text "{0=Yoga, 3=Monday}", and with no choices the
                // text is "{}".
                customDialog.setClickListener(new CustomDialog.ClickListener() {
                    @Override
                    public void onConfirmClick() {
                        SharedPreferences.Editor editor = sharedFilters.edit();

                        LinkedHashMap<Integer, String> map = new LinkedHashMap<Integer, String>();

                        // Create filter map and add data to SharedPreferences

                        if (!textView.getText().toString().equals("")) {
                            map.put(0, textView.getText().toString());
                            editor.putString("attivita", textView.getText().toString());
                        }else{
                            editor.putString("attivita", "");
                        }

                        if (!spinnerClub.getSelectedItem().equals(getString(R.string.label_list_qualsiasi))) {
                            map.put(1, spinnerClub.getSelectedItem().toString());
                            editor.putString("club", spinnerClub.getSelectedItem().toString());
                        }else{
                            editor.putString("club", getString(R.string.label_list_qualsiasi));
                        }
                        if (!spinnerCat.getSelectedItem().equals(getString(R.string.label_list_qualsiasi))) {
                            map.put(2, spinnerCat.getSelectedItem().toString());
                            editor.putString("categoria", spinnerCat.getSelectedItem().toString());
                        }else {
                            editor.putString("categoria", getString(R.string.label_list_qualsiasi));
                        }

                        if (!spinnerData.getSelectedItem().equals(getString(R.string.label_list_qualsiasi))) {
                            map.put(3, spinnerData.getSelectedItem().toString());
                            editor.putString("data", spinnerData.getSelectedItem().toString());
                        }else {
                            editor.putString("data", getString(R.string.label_list_qualsiasi));
                        }

                        if (!spinnerIstr.getSelectedItem().equals(getString(R.string.label_list_qualsiasi))) {
                            map.put(4, spinnerIstr.getSelectedItem().toString());
                            editor.putString("istruttore", spinnerIstr.getSelectedItem().toString());
                        }else {
                            editor.putString("istruttore", getString(R.string.label_list_qualsiasi));
                        }

                        // The adapter receives the map's toString form, so the integer keys and
                        // the "{k=v, ...}" layout are what its filter sees.
                        corsiPrenotabiliListViewadapter.getFilter().filter(map.toString());

                        // apply saves the choices asynchronously, and the next time the dialog
                        // opens they are read back as preselections.
                        editor.apply();
                    }
                    @Override
                    public void onCancelClick() {
                        // Cancel removes any filter by passing an empty string and clears every
                        // saved choice, so the dialog reopens blank.
                        corsiPrenotabiliListViewadapter.getFilter().filter("");
                        SharedPreferences sharedPreferencesFilters = getActivity().getSharedPreferences("filters_pink", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorFilters = sharedPreferencesFilters.edit();
                        editorFilters.clear().apply();
                    }
                });
            }else{
                // Cancelable, so a back press or a tap outside closes the dialog without running
                // either button handler and leaves the filter as it was.
                insertAlert = new AlertDialog.Builder(ctx);
                // Setting Dialog Title
                insertAlert.setTitle(getString(R.string.dialog_title));
                // Setting Custom View to Dialog
                insertAlert.setView(rl);
                insertAlert.setCancelable(true);
                insertAlert.setPositiveButton(getString(R.string.dialog_postitive_text),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                                // Builds the same keyed map and preference entries as the
                                // CustomDialog confirm handler, except that no club value is read
                                // or saved.
                                SharedPreferences.Editor editor = sharedFilters.edit();

                                // This branch has no club spinner; the other fields keep the
                                // adapter's keys: 0 = activity, 2 = category, 3 = date, 4 = instructor.
                                LinkedHashMap<Integer, String> map = new LinkedHashMap<Integer, String>();

                                // Create filter map and add data to SharedPreferences

                                if (!textView.getText().toString().equals("")) {
                                    map.put(0, textView.getText().toString());
                                    editor.putString("attivita", textView.getText().toString());
                                }else{
                                    editor.putString("attivita", "");
                                }

                                if (!spinnerCat.getSelectedItem().equals(getString(R.string.label_list_qualsiasi))) {
                                    map.put(2, spinnerCat.getSelectedItem().toString());
                                    editor.putString("categoria", spinnerCat.getSelectedItem().toString());
                                }else {
                                    editor.putString("categoria", getString(R.string.label_list_qualsiasi));
                                }

                                if (!spinnerData.getSelectedItem().equals(getString(R.string.label_list_qualsiasi))) {
                                    map.put(3, spinnerData.getSelectedItem().toString());
                                    editor.putString("data", spinnerData.getSelectedItem().toString());
                                }else {
                                    editor.putString("data", getString(R.string.label_list_qualsiasi));
                                }

                                if (!spinnerIstr.getSelectedItem().equals(getString(R.string.label_list_qualsiasi))) {
                                    map.put(4, spinnerIstr.getSelectedItem().toString());
                                    editor.putString("istruttore", spinnerIstr.getSelectedItem().toString());
                                }else {
                                    editor.putString("istruttore", getString(R.string.label_list_qualsiasi));
                                }

                                // Sends the map's string form to the adapter, in the same format
                                // as in the other dialog branch.
                                corsiPrenotabiliListViewadapter.getFilter().filter(map.toString());

                                editor.apply();
                            }
                        });
                insertAlert.setNegativeButton(getString(R.string.dialog_negative_text),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the list filter and all saved choices, as the CustomDialog cancel
                        // handler does, then closes the dialog.
                        corsiPrenotabiliListViewadapter.getFilter().filter("");
                        SharedPreferences sharedPreferencesFilters = getActivity().getSharedPreferences("filters_pink", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorFilters = sharedPreferencesFilters.edit();
                        editorFilters.clear().apply();
                        dialog.cancel();
                    }
                });
                insertAlert.show();

            }
        } else {
            // Reached while mList is still null, meaning buildProfilo has not yet received data,
            // so there are no values to offer.
            Toast.makeText(ctx, getString(R.string.toast_unavailable_filters), Toast.LENGTH_SHORT).show();
        }
    }

}
