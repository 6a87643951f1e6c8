/*
 * Shows one bookable course, passed as a JSON string in the "corso" extra, lets the user pick a
 * payment mode and starts a booking. onCreate parses the JSON into a CorsiPrenotabiliDataClass and
 * tints the action bar and header from the course colour. It then fills the detail views and
 * starts AsyncTaskModPay for the course id. buildModPay and buildBottonePartecipa take payment
 * modes and join-button data: they fill mpList and the ticket spinner, or swap the book button for
 * a join button or an error text. modPagamento starts as credit and follows the radio group and
 * spinner. The booking task receives it, and prenotazioneResult shows a booking outcome in a
 * dialog.
 */
package com.zalveria.mytonic;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveria.mytonic.classes.CorsiPrenotabiliDataClass;
import com.zalveria.mytonic.classes.ModPayDataClass;
import com.zalveria.mytonic.tasks.AsyncTaskAcquistoPrenotazione;
import com.zalveria.mytonic.tasks.AsyncTaskModPay;
import com.zalveria.mytonic.utils.Constants;
import com.zalveria.mytonic.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.me.lewisdeane.ldialogs.BaseDialog;
import uk.me.lewisdeane.ldialogs.CustomDialog;

public class PrenotaDetailActivity extends ActionBarActivity implements AdapterView.OnItemSelectedListener {

	/**
	 * Mode value for credit payment; ticket modes come from getModo of each ModPayDataClass entry.
	 */
	private static final int PAY_CREDIT = 0;
	private static final int PAY_TIKET = 1;
	CustomDialog customDialog;
	CustomDialog customDialogRes;
	CorsiPrenotabiliDataClass prof = null;
	String id_corso;
	Context mContext;
	TextView txtError;
	Button buttonPrenota;
	Button btnPartecipa;
	RadioGroup rgPay;
	RadioButton rbCredit, rbTiket;
	Spinner spTikets;
	/**
	 * Payment modes in spinner order, so spinner positions index straight into it; it stays null
	 * until buildModPay runs.
	 */
	List<ModPayDataClass> mpList;
	/**
	 * Mode handed to the booking task; it is read when the confirm button runs, not when the
	 * dialog opens.
	 */
	private int modPagamento;
	LinearLayout lModPay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prenota_detail);
		mContext = this;
 
		Intent intent =  getIntent();
		String corsoDetail = intent.getStringExtra("corso");

		try {
			// Every Italian-labelled key must be present; a missing one throws JSONException,
			// which is only printed, leaving prof null.
			JSONObject p = new JSONObject(corsoDetail);
			prof = new CorsiPrenotabiliDataClass(p.getString("data"),p.getString("orario"),p.getString("club"),p.getString("attività"),p.getString("categoria"),
					p.getString("colore"),p.getString("durata"),p.getString("crediti slim"),
					p.getString("crediti power"),p.getString("a prenotazione"),p.getString("prenotazione obbligatoria"),
					p.getString("sala"),p.getString("istruttore"),p.getString("descrizione prenotazione"),p.getString("posti disponibili"),
					p.getString("id"),p.getString("costo"));				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		id_corso = prof.getId();
		
		String color="#";
		// The two characters at index 6 and 7 of the colour are copied in front as alpha; for
		// example, colore "11223344" gives "#4411223344", which substring(0,9) cuts to
		// "#44112233".
		String colorAlfa =prof.getColore().substring(6,8);
		color =color+colorAlfa+prof.getColore();
		
		int colorEx;
		
		View linearLayoutColor = this.findViewById(R.id.linearLayoutColor);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			ActionBar actionBar = getSupportActionBar(); 
			BitmapDrawable d1= (BitmapDrawable) this.getResources().getDrawable(R.drawable.ab_background_textured_tonic);
			Bitmap image = Bitmap.createBitmap(d1.getBitmap().getWidth(), d1.getBitmap().getHeight(),Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(image);
			colorEx = Color.parseColor(color.substring(0,9));
			
			Paint paint = new Paint();
			paint.setColor(colorEx);
			
			// The other three paints put fixed alphas c0, ca and d9 before the colour and cut to
			// nine characters, so they keep its first six digits.
			Paint p1 = new Paint();
			String color1 = "#c0"+prof.getColore();
			p1.setColor(Color.parseColor(color1.substring(0,9)));
			
			Paint p2 = new Paint();
			String color2 = "#ca"+prof.getColore();
			p2.setColor(Color.parseColor(color2.substring(0,9)));
			
			Paint p3 = new Paint();
			String color3 = "#d9"+prof.getColore();
			p3.setColor(Color.parseColor(color3.substring(0,9)));
			
			// Recolor the textured background pixel by pixel with the course colour
			for(int i=0;i<d1.getBitmap().getWidth();i++)
			{
				for(int j=0;j<d1.getBitmap().getHeight();j++){
					// Each source pixel is matched exactly against three template colours and
					// drawn with paint, p1 or p2; every other pixel, transparent ones included,
					// gets p3.
					int pixel = d1.getBitmap().getPixel(i, j);
					if(pixel == Color.parseColor("#F58139"))
					canvas.drawPoint(i, j, paint);
					else if(pixel == Color.parseColor("#F7A069"))
					canvas.drawPoint(i, j, p1);
					else if(pixel == Color.parseColor("#f79d65"))
					canvas.drawPoint(i, j, p2);
					else
					canvas.drawPoint(i, j, p3);
				}
			}
			
			BitmapDrawable d2 = new BitmapDrawable(this.getResources(),image);
			// Repeat tiling lets the recoloured texture fill the action bar the way the original
			// tile does.
			d2.setTileModeX(Shader.TileMode.REPEAT);
			d2.setTileModeY(Shader.TileMode.REPEAT);
			
			Drawable[] transArray =  new Drawable[2];
	        transArray[0] =d1;
	        transArray[1] = d2;

			// Cross-fades from the original texture to the recoloured copy over 1200 ms.
			TransitionDrawable trans = new TransitionDrawable(transArray);
	       	actionBar.setBackgroundDrawable(trans);
	        trans.startTransition(1200);
		
			String colorLayout;
			colorLayout = "#d0"+prof.getColore();


			// Animates the header background from the template colour to the course colour at
			// alpha d0 over the same 1200 ms. ArgbEvaluator interpolates each channel separately;
			// plain int interpolation would pass through unrelated colours.
			ObjectAnimator colorAnim = ObjectAnimator.ofInt(linearLayoutColor, "backgroundColor", Color.parseColor("#F58139"), Color.parseColor(colorLayout.substring(0,9))).
					setDuration(1200);
					colorAnim.setEvaluator(new ArgbEvaluator());
					colorAnim.start();

		}else{
			ActionBar actionBar = getSupportActionBar(); 
			
			// Older platforms get a flat colour with the derived alpha, with no texture or
			// animation.
			actionBar.setBackgroundDrawable(new ColorDrawable((Color.parseColor(color.substring(0,9)))));
			linearLayoutColor.setBackgroundColor(Color.parseColor(color.substring(0,9)));			
			}

		TextView textViewHeader = (TextView) findViewById(R.id.textViewHeaderDetails);
		textViewHeader.setText(prof.getAttivita());
		TextView textViewData = (TextView) findViewById(R.id.textViewData);
		textViewData.setText(prof.getData());
		TextView textViewOrario = (TextView) findViewById(R.id.textViewOrario);
		textViewOrario.setText(prof.getOrario());
		TextView textViewDurata = (TextView) findViewById(R.id.textViewDurata);
		textViewDurata.setText(prof.getDurata()+" min");
		TextView textViewCosto = (TextView) findViewById(R.id.textViewCosto);
		textViewCosto.setText(Utils.parseToMoney(prof.getCosto()));
		TextView textViewPostDisp = (TextView) findViewById(R.id.textViewPostiDisp);
		textViewPostDisp.setText(prof.getPostiDisp());
		TextView textViewSala = (TextView) findViewById(R.id.textViewSala);
		textViewSala.setText(prof.getSala());
		TextView textViewIstruttore = (TextView) findViewById(R.id.textViewIstruttore);
		textViewIstruttore.setText(prof.getIstruttore());
		TextView textViewCredSlim = (TextView) findViewById(R.id.textViewCredSlim);
		textViewCredSlim.setText(prof.getCreditiSlim());
		TextView textViewCredPower = (TextView) findViewById(R.id.textViewCredPower);
		textViewCredPower.setText(prof.getCreditiPower());
		TextView textViewDescrizione = (TextView) findViewById(R.id.textViewDescrizione);
		textViewDescrizione.setText(prof.getDescrizione());
		
		lModPay = (LinearLayout) findViewById(R.id.layoutModPay);
		rgPay = (RadioGroup) findViewById(R.id.radioGroupPay);
		rbCredit = (RadioButton) findViewById(R.id.radioButtonCredito);
		rbTiket = (RadioButton) findViewById(R.id.radioButtonTiket);
		spTikets = (Spinner) findViewById(R.id.spinnerTiket);
		// Credit is the default; the spinner is disabled only when credit is picked again through
		// the listener, not here.
		rbCredit.setChecked(true);
		rbTiket.setChecked(false);
		rbTiket.setText(getString(R.string.label_pay_tiket));
		modPagamento = PAY_CREDIT;
		
		// Only the exact string "0" counts as free and hides the payment choice.
		if(prof.getCosto().equals("0")){
			lModPay.setVisibility(View.GONE);
		}
		
		 		rgPay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		 			
		 			 // Choosing ticket enables the spinner and takes the mode of its selected entry;
		 			 // later picks come through onItemSelected.
		 			 public void onCheckedChanged(RadioGroup group, int checkedId) {
		 		          switch(checkedId){
		 		            case R.id.radioButtonCredito:
		 		             spTikets.setEnabled(false);
		 		            modPagamento = PAY_CREDIT;
		 		              break;
		 		            case R.id.radioButtonTiket:
		 		              spTikets.setEnabled(true);
		 		              // The guard skips the lookup while the spinner has no entries, that
		 		              // is, before buildModPay or after an empty list.
		 		              if (spTikets.getSelectedItem() != null)
		 		                  modPagamento = mpList.get(spTikets.getSelectedItemPosition()).getModo();
		 		              break;
		 		          
		 		          }
		 		        }
		 		    });
		 
		 
		// From Honeycomb on, execute runs tasks one after another, so the thread pool executor
		// lets this one run alongside other tasks.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			new AsyncTaskModPay(id_corso,this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
    	}
    	else{
    		new AsyncTaskModPay(id_corso,this).execute(new String[] {});
    	}
		
		txtError = (TextView) findViewById(R.id.textErrorPre);
		txtError.setVisibility(View.GONE);
		
		buttonPrenota = (Button) findViewById(R.id.buttonPrenota);
		btnPartecipa = (Button) findViewById(R.id.buttonPartecipa);

		// aPrenotaz is compared with the string "true"; any other value hides the book button but
		// keeps its space in the layout.
		if (prof.getaPrenotaz().equals("true")) {
			// prenotazione disponibile
			buttonPrenota.setVisibility(View.VISIBLE);
			btnPartecipa.setVisibility(View.GONE);
		} else {
			// prenotazione terminata
			buttonPrenota.setVisibility(View.INVISIBLE);
		}
		
		btnPartecipa.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
			// The tag holds the URL set by buildBottonePartecipa; an empty URL shows a toast
			// instead of opening a browser.
			String strUrlWebEx = btnPartecipa.getTag().toString();
			if(strUrlWebEx.equals("")){
				Toast.makeText(PrenotaDetailActivity.this, "URL nonn valido", Toast.LENGTH_SHORT).show();
			}else{
				Intent activityWebEx = new Intent(Intent.ACTION_VIEW);
				activityWebEx.setData(Uri.parse(strUrlWebEx));
				startActivity(activityWebEx);
			}
			}
		});
		
		buttonPrenota.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The cost must parse as a whole number; it is shown in the message only for
				// credit payments.
				int costo_totale = Integer.valueOf(prof.getCosto());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							mContext, prof.getAttivita(), getString(R.string.dialogPrenDettPositiveButt));
					builder.negativeText(R.string.dialogPrenDettNegativeButt);
					builder.negativeColor(R.color.tonic_lightgrey);
					builder.titleAlignment(BaseDialog.Alignment.CENTER);
					builder.titleTextSize(20);
					builder.buttonTextSize(15);
					String msgDialog = getString(R.string.dialogPrenDettContent);
					
					if(modPagamento == PAY_CREDIT){
						msgDialog += getString(R.string.dialogPrenDettResCarta) + " " + Utils.parseToMoney(String.valueOf(costo_totale));
					}
					builder.content(msgDialog);

					customDialog = builder.build();
					customDialog
							.setClickListener(new CustomDialog.ClickListener() {

								@TargetApi(Build.VERSION_CODES.HONEYCOMB)
								@Override
								public void onConfirmClick() {
									// Runs on the thread pool with the course id and "0", and
									// passes the mode current when confirm is pressed.
									new AsyncTaskAcquistoPrenotazione(
											mContext,PrenotaDetailActivity.this, modPagamento).executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											new String[] { id_corso, "0" });
								}

								@Override
								public void onCancelClick() {
								}
							});
					customDialog.show();
				} else {
					AlertDialog.Builder insertAlert = new AlertDialog.Builder(
							mContext);
					insertAlert.setTitle(prof.getAttivita());
					insertAlert.setCancelable(true);
					// This older dialog always shows the cost, whatever mode is selected.
					insertAlert.setMessage(getString(R.string.dialogPrenDettContent)+" "+Utils.parseToMoney(String.valueOf(costo_totale)));
					insertAlert.setPositiveButton(
							getString(R.string.dialogPrenDettPositiveButt),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									new AsyncTaskAcquistoPrenotazione(mContext,
											PrenotaDetailActivity.this,modPagamento).execute(new String[] { id_corso, "0" });
								}
							});
					insertAlert.setNegativeButton(
							getString(R.string.dialogPrenDettNegativeButt),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					insertAlert.show();
				}
			}

		});
	}
	
	/**
	 * Shows the join button when there is data, or strMsg in the error text otherwise. Each entry
	 * overwrites the label and tag, so with several entries the last one wins. Any exception is
	 * logged under "err".
	 */
	public void buildBottonePartecipa(List<ModPayDataClass> datiBottonePartecipa, String strMsg){
	
		try{
			if (datiBottonePartecipa != null && datiBottonePartecipa.size() > 0) {
			buttonPrenota.setVisibility(View.GONE);
			for (ModPayDataClass item : datiBottonePartecipa) {
			btnPartecipa.setText(item.getEtichettaBottone());
			btnPartecipa.setVisibility(View.VISIBLE);
			btnPartecipa.setTag(item.getUrlWebEx());
			
			txtError.setVisibility(View.GONE);
			buttonPrenota.setVisibility(View.GONE);
			lModPay.setVisibility(View.INVISIBLE);
			}
			}else{
				buttonPrenota.setVisibility(View.GONE);
				btnPartecipa.setVisibility(View.GONE);
				txtError.setText(strMsg);
				txtError.setVisibility(View.VISIBLE);
				buttonPrenota.setVisibility(View.GONE);
				lModPay.setVisibility(View.INVISIBLE);
	        }
	     }catch(Exception e){ 
	        Log.e("err",e.getMessage()); 
	     }
	}
	
	/**
	 * Fills the ticket spinner with labels in list order, so spinner positions match mpList, and
	 * shows the book button. A null list hides the payment area. valido 0 then overrides every
	 * earlier visibility: it hides both buttons and the payment area and shows errStr.
	 */
	public void buildModPay(List<ModPayDataClass> elModi, int valido, String errStr){

		List<String> list = new ArrayList<String>();
		mpList = elModi;
		if(elModi != null)
		{
			for (ModPayDataClass item : elModi) {
				list.add(item.getLabel());
			}
			
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
	            	android.R.layout.simple_spinner_item, list);
	
			// Drop down layout style - list view with radio button
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
			// attaching data adapter to spinner
			spTikets.setAdapter(dataAdapter);
			// This activity's onItemSelected updates modPagamento from later spinner picks.
			spTikets.setOnItemSelectedListener(this);
			
			buttonPrenota.setVisibility(View.VISIBLE);
			btnPartecipa.setVisibility(View.GONE);
		}else{
			lModPay.setVisibility(View.INVISIBLE);
		}
		if(valido == 0){
			btnPartecipa.setVisibility(View.GONE);
			buttonPrenota.setVisibility(View.GONE);
			lModPay.setVisibility(View.INVISIBLE);
			txtError.setText(errStr);
			txtError.setVisibility(View.VISIBLE);
		}				
	}
	

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The shadow foreground is added only on API 18 exactly.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
			View content = findViewById(android.R.id.content);
			if (content instanceof FrameLayout) {
				FrameLayout contentView = (FrameLayout) content;
				contentView.setForeground(getResources().getDrawable(
						R.drawable.actionbar_shadow));
			}
		}
	}
	

	/**
	 * Clears all shared preferences through Utils, shows the message and opens the login screen;
	 * this activity is not finished here.
	 */
	public void logout(String message) {
		Utils.resetAllSharedPref(this, true);
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		startActivity(new Intent(this, LoginActivity.class));
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled, but only home acts, by opening PrenotazioneActivity.
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, PrenotazioneActivity.class);
			startActivity(intent);
		break;
		}

		return true;
	}

	/**
	 * Maps valid 0 to error, 1 to success with a prefixed message and 2 to no connection; any
	 * other value keeps an empty title and black colour. An error whose text contains
	 * Constants.CREDITO_INSUFFICIENTE also gets a recharge button.
	 */
	public void prenotazioneResult(Integer valid, String result) {
		String title = "";
		String positiveButt = "";
		String negativeButt = "";
		int color = Color.BLACK;
		switch (valid) {
		case 0:
			title = getString(R.string.dialog_resutl_errore);
			color = Color.RED;
			if(result.contains(Constants.CREDITO_INSUFFICIENTE)){
			positiveButt = getString(R.string.prenotati_dialog_chiudi); 
			negativeButt = getString(R.string.button_ricarica);
			}else
				positiveButt = getString(R.string.prenotati_dialog_chiudi);
		break;
		case 1:
			title = getString(R.string.dialog_result_success);
			result = getString(R.string.dialog_result_succ_content)+result;
			color = Color.parseColor("#25a532");
			positiveButt = getString(R.string.prenotati_dialog_chiudi);
			break;
		case 2:
			title = getString(R.string.dialog_result_noconn);
			color = Color.RED;
			positiveButt = getString(R.string.prenotati_dialog_chiudi);
			break;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			CustomDialog.Builder builderRes;
			if (!negativeButt.equals("")) {
				// When the recharge label is set, it becomes the confirm button and close becomes
				// the cancel button.
				builderRes = new CustomDialog.Builder(mContext, title, negativeButt);
			} else {
				builderRes = new CustomDialog.Builder(mContext, title, positiveButt);
			}

			if (!negativeButt.equals(""))
				builderRes.negativeText(positiveButt);
			builderRes.titleTextSize(20);
			builderRes.titleColor(color);
			builderRes.buttonTextSize(15);
			CustomDialog customDialogRes = builderRes.build();
			LayoutInflater inflater = getLayoutInflater();
			// The result text goes into a custom view so it can take the same colour as the title.
			View view = inflater.inflate(R.layout.customdialogtitle, null);
			TextView textView = (TextView) view.findViewById(R.id.custom_title_dialog);
			textView.setTextColor(color);
			textView.setText(result);
			customDialogRes.setCustomView(view);
			// Held as a final so the listener knows whether confirm means recharge; otherwise
			// confirm just closes the dialog.
			final boolean ricarica = !negativeButt.equals("");
			customDialogRes.setClickListener(new CustomDialog.ClickListener() {

				@Override
				public void onConfirmClick() {
					if (ricarica)
						startActivity(new Intent(mContext, RicaricheActivity.class));
				}

				@Override
				public void onCancelClick() {
				}
			});
			customDialogRes.show();
		} else {
			// Older platforms show only the message with a close button: no title, colour or
			// recharge option.
			AlertDialog.Builder insertAlertRes = new AlertDialog.Builder(mContext);
			insertAlertRes.setMessage(result);
			insertAlertRes.setCancelable(true);

			insertAlertRes.setNegativeButton(getString(R.string.prenotati_dialog_chiudi),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			insertAlertRes.show();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The selected entry's mode is the payment mode only while ticket is chosen; the selection
		// that setAdapter makes leaves the credit default of onCreate.
		if (rbTiket.isChecked())
			modPagamento  = mpList.get(position).getModo();
		
		Log.d("ModPay", mpList.get(position).getLabel()+" - "+modPagamento);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
