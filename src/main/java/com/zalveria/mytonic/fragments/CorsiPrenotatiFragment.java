/*
 * Shows the user's booked courses in a sticky-header list and opens a detail dialog for each one.
 * Bookings are fetched by AsyncTaskElencoCorsiPrenotati, which is given this fragment. The fetch
 * starts from onActivityCreated, again whenever the page becomes visible, and again when a
 * dialog's close button is pressed; buildProfilo and showQrCode are the public entry points that
 * take the results. Tapping a row fills shared fields (codiceCorso, strDataOra, d, txtDialog,
 * wvQrCode, btnDialog) that showQrCode reads later, so getQrCode must only run after a row click
 * has set them. Connection failures and empty results are shown as banners added to the activity's
 * layout.
 */
package com.zalveria.mytonic.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveria.mytonic.CorsiPrenotaActivity;
import com.zalveria.mytonic.LoginActivity;
import com.zalveria.mytonic.R;
import com.zalveria.mytonic.adapter.CorsiPrenotatiListViewAdapter;
import com.zalveria.mytonic.classes.CorsiPrenotatiDataClass;
import com.zalveria.mytonic.tasks.AsyncTaskElencoCorsiPrenotati;
import com.zalveria.mytonic.tasks.AsyncTaskQrCode;
import com.zalveria.mytonic.utils.Utils;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CorsiPrenotatiFragment extends Fragment {
    private static final String TAG = "F-CorsiPrenotati";
	AlertDialog.Builder insertAlert;
    StickyListHeadersListView stickyList;
    LayoutInflater inflater;
    SharedPreferences sharedPreferencesLogin;
    /**
     * ctx is assigned only in onCreateView, so it stays null until the view exists;
     * setUserVisibleHint relies on that to skip fetching before then.
     */
    Context ctx;

    TextView textViewNameCorso,txtDialog;
    /**
     * codiceCorso and strDataOra hold the booking tapped last; the QR request and showQrCode read
     * them after the click handler has returned.
     */
    String codiceCorso,strDataOra;
    Dialog d;
    WebView wvQrCode;
    Button btnDialog;
    ImageButton imgbtnPartecipa;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // With no parent container no view is built, and ctx and inflater stay unset.
        if (container == null) {
            return null;
        }

        ctx=getActivity();
        sharedPreferencesLogin=ctx.getSharedPreferences("login", Context.MODE_PRIVATE);

       
        this.inflater=inflater;
        
        View mainFragmentView = inflater.inflate(
                R.layout.fragment_corsi_prenotati, container, false);

        return mainFragmentView;
    }
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
    
    @Override  
    public void setUserVisibleHint(boolean isVisibleToUser)  
    {  
        super.setUserVisibleHint(isVisibleToUser);  
        if (isVisibleToUser)   
        {  
        	// The list is looked up again on every show because the view may have been rebuilt;
        	// the cast below requires the host to be a CorsiPrenotaActivity.
        	stickyList = (StickyListHeadersListView) getActivity().findViewById(R.id.listPrenotati);
        	((CorsiPrenotaActivity) getActivity()).hideFilter();	
        	// Visibility hints can arrive before onCreateView; checking ctx skips the fetch until
        	// the view has been created.
        	if(ctx!=null){
        		getListaAttivitaPrenotateFromWebServices();
        	} 
        }  
    }  
    
    /**
     * Starts a refresh with argument 1, while the first load in onActivityCreated passes 0. From
     * Honeycomb on, the task runs on the thread pool so it can run beside other tasks; older
     * releases use plain execute.
     */
    private void getListaAttivitaPrenotateFromWebServices() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    		new AsyncTaskElencoCorsiPrenotati(getActivity(), CorsiPrenotatiFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
		else
			new AsyncTaskElencoCorsiPrenotati(getActivity(), CorsiPrenotatiFragment.this).execute(1);
    }

    
    @Override     
    public void onActivityCreated(Bundle savedInstanceState) 
    {     
        super.onActivityCreated(savedInstanceState);  
        stickyList = (StickyListHeadersListView) getActivity().findViewById(R.id.listPrenotati);
        //corsi prenotati
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	   		 new AsyncTaskElencoCorsiPrenotati(getActivity(), CorsiPrenotatiFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
		else
			 new AsyncTaskElencoCorsiPrenotati(getActivity(), CorsiPrenotatiFragment.this).execute(0);

		
	}
    
    

    /**
     * Receives the fetched bookings and whether the server was reached; refresh is not read here.
     * A non-empty list replaces the adapter and rebinds row clicks. All exceptions are caught and
     * only printed, leaving the current screen as it was.
     */
    public void buildProfilo(final List list, Boolean conn, final Integer refresh) {
		try {
			if (list.size() != 0 && !isDetached()) {
		    	View view = inflater.inflate(R.layout.list_basic_header_pren, null);
		    	TextView textView = (TextView) view.findViewById(R.id.textViewListHeader);
		    	textView.setText(R.string.corsi_title_elenco_corsi_prenotati);

		    	final CorsiPrenotatiListViewAdapter adapter=new CorsiPrenotatiListViewAdapter(getActivity(), R.layout.list_corsi_prenotati_row, list);
		    	
				// The header is added only once, so repeated refreshes reuse the same header row.
				if (stickyList.getHeaderViewsCount() == 0)
					stickyList.addHeaderView(view);

				stickyList.setAdapter(adapter);
				stickyList.setFastScrollEnabled(true);
				
								
				stickyList .setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                    // Position 0 is the header row and is ignored; any other position maps to
	                    // list index position-1, so tapping position 3 opens list.get(2).
	                    @Override
	                    public void onItemClick(AdapterView<?> parent, final View view,
	                    						int position, long id) {
	                        //E' stato selezionato l'header, non faccio nulla..
	                        if(position!=0){
	                        	//Corso prenotato
	                        	textViewNameCorso = (TextView)view.findViewById(R.id.textViewListLabel);
	                            
	                            // The row label's tag holds the booking ID, shown in the dialog
	                            // and sent with the QR code request.
	                            codiceCorso=textViewNameCorso.getTag().toString();
	                            //prendo l'oggetto selezionato per avere l'URL da lanciare
	                            CorsiPrenotatiDataClass prof=(CorsiPrenotatiDataClass) list.get(position-1);

								strDataOra=prof.getData()+" "+prof.getOrario();
	                            
	                            d = new Dialog(getActivity());
	        					d.setContentView(R.layout.custom_dialog);
	        					d.setTitle(textViewNameCorso.getText());
	        					
	        					txtDialog=(TextView)d.findViewById(R.id.dialogText);
	        					btnDialog =(Button)d.findViewById(R.id.dialogButtonChiudi);
	        					btnDialog.setVisibility(View.VISIBLE);
	        					
	        					imgbtnPartecipa=(ImageButton)d.findViewById(R.id.imageButtonPartecipa);
	        					
	        					// Three dialog layouts: a join button with no text or QR code; a
	        					// QR code booking, shown only once showQrCode receives its URL; or
	        					// a plain booking showing date, time and ID.
	        					if(!prof.getQrCodeVisibile() && prof.BottonePartecipa_IsVisible()){
	        						imgbtnPartecipa.setTag(prof.getUrlWebEx());
	        						imgbtnPartecipa.setVisibility(View.VISIBLE);
	        						txtDialog.setVisibility(View.GONE);	
	        						
	        						wvQrCode=(WebView)d.findViewById(R.id.dialogWebVQrCode);
			        				wvQrCode.setVisibility(View.GONE);
	        						// Closing the dialog also refreshes the bookings list.
	        						btnDialog.setOnClickListener(new View.OnClickListener() {
		    		                	
		    		                	@Override
		    		                	public void onClick(View v) {
											getListaAttivitaPrenotateFromWebServices();
											d.dismiss();
		    		                	}
		    		                }); 
	        						imgbtnPartecipa.setOnClickListener(new View.OnClickListener() {
		    		                	
		    		                	@Override
		    		                	public void onClick(View v) {
		    		                		
		    		                		// The join URL comes from the button's tag, set above
		    		                		// from getUrlWebEx; an empty tag shows a toast instead
		    		                		// of opening a viewer, and the dialog is dismissed
		    		                		// either way.
		    		                		String strUrlWebEx=imgbtnPartecipa.getTag().toString();
		    		                		
		    		                		if(strUrlWebEx.equals("")){
		    		                			Toast.makeText(getActivity(), "URL non valido", Toast.LENGTH_SHORT).show();
		    		                		}
		    		                		else{
		    									// ACTION_VIEW lets the system choose an app that can
		    									// open the URL.
		    									Intent activityWebEx = new Intent(Intent.ACTION_VIEW);
		    			                		activityWebEx.setData(Uri.parse(strUrlWebEx));
		    				                    startActivity(activityWebEx);
		    		                		}
		    		                		
		    		                		d.dismiss();
		    		                	}
		    		                }); 
	        						
	         						d.show();   
	        					}
	        					else{
	        						imgbtnPartecipa.setTag("");
	        						imgbtnPartecipa.setVisibility(View.GONE);
	        						// Html.fromHtml renders the line break and the bold booking
	        						// ID.
	        						txtDialog.setText(Html.fromHtml(strDataOra+"<br />ID prenotazione: <b>"+codiceCorso+"</b>"));
	        						
	        						wvQrCode=(WebView)d.findViewById(R.id.dialogWebVQrCode);
	        						if(prof.getQrCodeVisibile()){
			        					wvQrCode.setVisibility(View.VISIBLE);
			        					// The dialog is not shown here; showQrCode shows it when a
			        					// QR code URL arrives, or shows only a toast if the URL is
			        					// empty.
			        					getQrCode();	
			        				    					
			        				}
			        				else{
			        					wvQrCode.setVisibility(View.GONE);
			        				
			        					 btnDialog.setOnClickListener(new View.OnClickListener() {
			     		                	
			     		                	@Override
			     		                	public void onClick(View v) {
												getListaAttivitaPrenotateFromWebServices();
												d.dismiss();
			     		                	}
			     		                }); 
			        					 
			        					 d.show();
			        				}
	        					}
	        				}
	                    }
	                });
			} else if (conn) {
				// An empty reply replaces the bookings shown before.
				stickyList.setAdapter(new CorsiPrenotatiListViewAdapter(getActivity(), R.layout.list_corsi_prenotati_row, list));
			}
			
			// Without a connection an error banner slides in; it is hidden after 3000 ms only when
			// there is a list to show, otherwise it stays on screen.
			if (!conn) {
				FrameLayout frameLayoutErrConn = (FrameLayout) getActivity().findViewById(R.id.frameLayoutConnErrPrenotati);
				final View errConnMess = inflater.inflate(R.layout.notificatrion_header, null);
				TextView textViewErrConn = (TextView) errConnMess.findViewById(R.id.textViewNotificationHeader);
				textViewErrConn.setText(getString(R.string.conneccionError));
				textViewErrConn.setBackgroundColor(getResources().getColor(R.color.notification_error));
				frameLayoutErrConn.addView(errConnMess);
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_bottom);
				animation.setStartOffset(0);
				errConnMess.startAnimation(animation);

				if (list.size() != 0) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							try {
								Animation animation = AnimationUtils.loadAnimation(
										getActivity(), R.anim.slide_bottom_top_hide);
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
			

			// The empty-list warning is added only when no notification header is already in the
			// activity, so repeated empty replies do not stack banners.
			if (conn && list.size() == 0
					&& getActivity().findViewById(R.id.textViewNotificationHeader) == null) {
				FrameLayout frameLayoutMain = (FrameLayout) getActivity()
						.findViewById(R.id.frameLayoutCorsiPrenotati);

				final View errConnMess = inflater.inflate(R.layout.notificatrion_header, null);
				TextView textViewErrConn = (TextView) errConnMess
						.findViewById(R.id.textViewNotificationHeader);
				textViewErrConn
						.setText(getString(R.string.corsi_preotati_message_header_empty));
				textViewErrConn.setBackgroundColor(getResources().getColor(
						R.color.notification_warning));
				frameLayoutMain.addView(errConnMess);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
    
    /**
     * Requests the QR code for codiceCorso, which must already hold the tapped booking's ID.
     */
    private void getQrCode() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    		new AsyncTaskQrCode(codiceCorso,CorsiPrenotatiFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		else
			new AsyncTaskQrCode(codiceCorso,CorsiPrenotatiFragment.this).execute("");

	}
    
    /**
     * Takes the QR code URL, or an empty URL plus an error message. On success it resets the
     * dialog text, loads the URL into the web view after clearing cache and history, shows the
     * dialog and wires the close button to refresh the list. On failure an empty message falls
     * back to "QrCode Error 02".
     */
    public void showQrCode(String strUrlQrCode,String error) {
    	if (!strUrlQrCode.equals("")) {

			txtDialog.setText(Html.fromHtml(strDataOra+"<br />ID prenotazione: <b>"+codiceCorso+"</b>"));

			Log.i(TAG, "url: "+strUrlQrCode);

			// Clear cache (if exist)
			wvQrCode.clearCache(true);

			// Clear history
			wvQrCode.clearHistory();

			// JavaScript, automatic pop-ups and plugins are enabled for the page that renders the
			// QR code.
			wvQrCode.getSettings().setJavaScriptEnabled(true);
			wvQrCode.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			wvQrCode.getSettings().setPluginState(WebSettings.PluginState.ON);
			wvQrCode.setWebViewClient(new SSLTolerentWebViewClient());
			wvQrCode.loadUrl(strUrlQrCode);
			d.show();

			btnDialog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getListaAttivitaPrenotateFromWebServices();
					d.dismiss();
				}
			});
		} else {
			if(error.equals(""))
				error="QrCode Error 02";
			Toast.makeText(
					getActivity(),
					error,
					Toast.LENGTH_LONG).show();
		}

	}
    
    
    /**
     * Cancels any page load that reports an SSL error, so such a page is not displayed.
     */
    private class SSLTolerentWebViewClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();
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
