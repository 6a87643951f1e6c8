/*
 * Shows the courses the user has attended, newest first, under a header with the credits earned,
 * the credit target and the daysToLifeSetup value. AsyncTaskCorsiSvolti is given this fragment and
 * is started each time the page becomes visible; buildProfiloCorsiSvolti and logout are the public
 * entry points for its results. Connection errors and empty results appear as banners added to the
 * activity's layout.
 */
package com.zalveria.mytonic.fragments;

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
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveria.mytonic.CorsiActivity;
import com.zalveria.mytonic.LoginActivity;
import com.zalveria.mytonic.R;
import com.zalveria.mytonic.adapter.CorsiSvoltiListViewAdapter;
import com.zalveria.mytonic.classes.CorsiSvoltiDataClass;
import com.zalveria.mytonic.tasks.AsyncTaskCorsiSvolti;
import com.zalveria.mytonic.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CorsiSvoltiFragment extends Fragment {
	ListView listview;
	LayoutInflater inflater;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container no view is built and inflater stays unset.
		if (container == null) {
			return null;
		}
		this.inflater = inflater;
		View mainFragmentView = inflater.inflate(
				R.layout.fragment_corsi_svolti, container, false);

		return mainFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		 listview = (ListView) getActivity().findViewById(R.id.listViewProfiloDataSvolti);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the page becomes visible, the host, which must be a CorsiActivity, hides its
		// search option and the list is fetched again.
		if (isVisibleToUser) {
			((CorsiActivity) getActivity()).hideOption(R.id.search);

			// From Honeycomb on, the task runs on the thread pool so it can run beside other
			// tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			 new AsyncTaskCorsiSvolti(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
			 new AsyncTaskCorsiSvolti(this).execute();

		}
	}
	
	  @Override  
	  public void onResume() {  
	      super.onResume();  
	  }  
	  
    /**
     * Receives the course list, whether the server was reached, and three header strings. Any
     * exception is caught and printed, leaving the screen as it was.
     */
    public void buildProfiloCorsiSvolti(List<CorsiSvoltiDataClass> list,Boolean conn,
    		final String credMotConq,final String credModTarg,final String daysToLifeSetup) {
    	try {

		
			if(list.size()!=0){
			
				// A non-empty reply hides the frame that may hold an earlier empty-list banner.
				if (getActivity().findViewById(R.id.textViewNotificationHeader) != null) {
					FrameLayout frameLayoutMain = (FrameLayout) getActivity().findViewById(R.id.frameLayoutProfiloSvolti);
					frameLayoutMain.setVisibility(View.GONE);
				}
		
				listview = (ListView) getActivity().findViewById(R.id.listViewProfiloDataSvolti);
				// The header is built once; its presence in the activity is the marker, so later
				// refreshes only replace the adapter.
				if (getActivity().findViewById(R.id.textViewListHeaderCorsiSvolti) == null) {
					View view=inflater.inflate(R.layout.list_corsisvolti_header,null);
					TextView textView = (TextView) view .findViewById(R.id.textViewListHeaderCorsiSvolti);
					TextView textViewSum =(TextView) view.findViewById(R.id.textViewListHeaderCorsiSvoltiSum);
					TextView textViewTarg =(TextView) view.findViewById(R.id.textViewListHeaderCorsiSvoltiLsTarget);
					TextView textViewDaysToLifeSetup =(TextView) view.findViewById(R.id.textViewListHeaderCorsiSvoltiDaysToLifeSetup);
					textView.setText(getString(R.string.corsi_svolti_text_header));
					textViewSum.setText(getString(R.string.corsi_svolti_tot_cred)+" "+credMotConq+" CM");
					textViewTarg.setText(credModTarg);
					
					// If daysToLifeSetup equals the expiry text it is shown as is, otherwise it is
					// prefixed with the days label; the credit sum gets a " CM" suffix.
					if(daysToLifeSetup.equals(getString(R.string.corsi_svolti_tonic_setup_scad)))
						textViewDaysToLifeSetup.setText(daysToLifeSetup);
					else
						textViewDaysToLifeSetup.setText(getString(R.string.corsi_svolti_days_tols)+" "+daysToLifeSetup);
					listview.addHeaderView(view);
				}

				// Most recent date first
				Comparator<CorsiSvoltiDataClass> comparator = new Comparator<CorsiSvoltiDataClass>() {
					@Override
					public int compare(CorsiSvoltiDataClass p1,
							CorsiSvoltiDataClass p2) {
						// Dates parse as dd/MM/yyyy, and a later date returns -1 so it sorts ahead
						// of an earlier one. If parsing throws, any date not yet parsed keeps the
						// time at which its Date was created.
						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
						Date data1 = new Date();
						Date data2 = new Date();

						try {
							data1=sdf.parse(p1.getData());
							data2=sdf.parse(p2.getData());
										 
						} catch (ParseException e) {
							e.printStackTrace();
						}  

						if (data1.before(data2))
							return 1;
						if (data2.before(data1))
							return -1;
						return 0;
					}
				};
				Collections.sort(list, comparator);
				
				CorsiSvoltiListViewAdapter adapter = new CorsiSvoltiListViewAdapter(
						getActivity(), R.layout.list_corsi_svolti_row,list);
				listview.setAdapter(adapter);
			}
		
			// Without a connection an error banner slides in; it hides after 3000 ms only when
			// there are courses to show.
			if (!conn) {
			
				RelativeLayout relativeLayoutMain = (RelativeLayout) getActivity().findViewById(R.id.relativeLayoutRootSvolti);
				final View errConnMess = inflater.inflate(R.layout.notificatrion_header,null);
				TextView textViewErrConn = (TextView) errConnMess.findViewById(R.id.textViewNotificationHeader);
				textViewErrConn.setText(getString(R.string.conneccionError));
				textViewErrConn.setBackgroundColor(getResources().getColor(R.color.notification_error));
				relativeLayoutMain.addView(errConnMess);
				Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_top_bottom);
				animation.setStartOffset(0);
				errConnMess.startAnimation(animation);

				if (list.size() != 0) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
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
	
			// The empty-list warning is added only when no notification header already exists in
			// the activity, so repeated empty replies do not stack banners.
			if (conn && list.size() == 0	&& getActivity().findViewById(R.id.textViewNotificationHeader) == null) {
				FrameLayout frameLayoutMain = (FrameLayout) getActivity().findViewById(R.id.frameLayoutProfiloSvolti);
				final View errConnMess = inflater.inflate(R.layout.notificatrion_header, null);
				TextView textViewErrConn = (TextView) errConnMess.findViewById(R.id.textViewNotificationHeader);
				textViewErrConn.setText(getString(R.string.corsi_svolti_message_header_empty));
				textViewErrConn.setBackgroundColor(getResources().getColor(
						R.color.notification_warning));
				frameLayoutMain.addView(errConnMess);
			} 


		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Resets the shared preferences through Utils, shows resultQuery in a toast and opens
	 * LoginActivity.
	 */
	public void logout(String resultQuery) {
		Utils.resetAllSharedPref(getActivity(), true);
		Toast.makeText(getActivity(), resultQuery, Toast.LENGTH_LONG).show();
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);

	}
	
	

}
