/*
 * Shows a list of setup history entries under sticky date headers and supports fast scrolling by
 * day and month. The constructor walks the list once. For each distinct "dd/MM" prefix of an
 * entry's date value, it records the first position that holds it, then sorts those prefixes into
 * the section array. getView fills a recycled row from one entry. getHeaderId and getHeaderView
 * both parse the first ten characters of the same date value, so every entry's date value must
 * start with a dd/MM/yyyy date.
 */
package com.zalveria.mytonic.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalveria.mytonic.R;
import com.zalveria.mytonic.classes.LifeSetup.LsStoricoSetup;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StoricoSetupViewAdapter extends ArrayAdapter<LsStoricoSetup> implements StickyListHeadersAdapter, SectionIndexer{
	/*******
	 * variabili superClass
	 * ***/
	Integer resource;
	private Context mContext;
	List<LsStoricoSetup> mList;
	View view;
	//END VARIABILI CLASS EXTEND
	
	/*********
	 * variabili per classe
	 * **/
	private LayoutInflater inflater;
	/**
	 * Maps each "dd/MM" prefix to the first list position that has it; a later entry with a prefix
	 * already seen, even from another year, adds nothing.
	 */
	LinkedHashMap<String, Integer> mapIndex;
	/**
	 * Sorted keys of mapIndex, returned as fast-scroll sections and used by getPositionForSection
	 * to look positions back up.
	 */
	String[] sections;
	//END VARIABILI CLASSE
	
	public StoricoSetupViewAdapter(Context context, int resource, List<LsStoricoSetup> object) {
		super(context, resource, object);
		this.resource = resource;
		this.mContext = context;
		this.mList = object;
		inflater = LayoutInflater.from(context);
		mapIndex = new LinkedHashMap<String, Integer>();
		for (int x = 0; x < mList.size(); x++) {
			// The date value needs at least five characters here, or substring throws.
			String data = mList.get(x).getData().getValue();
			// indicizza per giorno/mese (primi 5 caratteri della data)
			if (!mapIndex.containsKey(data.substring(0, 5))) {
				mapIndex.put(data.substring(0, 5), x);
			}
		}
		Set<String> sectionDates = mapIndex.keySet();
		// create a list from the set to sort
		ArrayList<String> sectionList = new ArrayList<String>(sectionDates);
		Log.d("sectionList", sectionList.toString());
		// Sorting is plain string order, so day comes before month: "01/06" sorts ahead of
		// "03/05".
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public LsStoricoSetup getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A row is inflated and its child views cached in a ViewHolder tag only when no view is
		// passed in; otherwise the cached holder is read back from the tag.
		ViewHolder mViewHolder;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mViewHolder = new ViewHolder();
			view = vi.inflate(resource, parent, false);
			mViewHolder.textViewListLabel = (TextView) view
					.findViewById(R.id.textViewListLabel);
			mViewHolder.textViewListValue = (TextView) view
					.findViewById(R.id.textViewListValue);
			mViewHolder.textViewCheck = (TextView) view
					.findViewById(R.id.textViewEffettuato);
			mViewHolder.imageViewCheck = (ImageView) view
					.findViewById(R.id.imageViewEffettuato);

			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}

		LsStoricoSetup prof = mList.get(position);

		Calendar cal = Calendar.getInstance();
		DateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY);
		try {
			cal.setTime(format.parse(prof.getData().getValue().substring(0, 10)));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		mViewHolder.textViewListLabel.setText(prof.getData().getLabel() + " - " + prof.getData().getValue());
		mViewHolder.textViewListValue.setText(prof.getLifecoach().getLabel() + " - " + prof.getLifecoach().getValue());

		mViewHolder.textViewCheck.setText(prof.getEffettuato().getLabel());
		// Only the value "1" shows the accept icon; any other value shows the cancel icon.
		if (prof.getEffettuato().getValue().equals("1")) {
			mViewHolder.imageViewCheck.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_action_accept));
		} else {
			mViewHolder.imageViewCheck.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_action_cancel));
		}

		return view;
	}

	static class ViewHolder {
		TextView textViewListLabel;
		TextView textViewListValue;
		TextView textViewCheck;
		ImageView imageViewCheck;
	}
	//FINE DICHIARAZIONE CLASSE PER SETTARE ISTANZA

	@Override
	public Object[] getSections()
	{
		return sections;
	}

	@Override
	public int getPositionForSection(int sectionIndex)
	{
		// Goes from section index to its prefix, then to the first position recorded for it;
		// sectionIndex must lie within the sections array.
		return mapIndex.get(sections[sectionIndex]);
	}

	@Override
	public int getSectionForPosition(int position)
	{
		return 0;
	}

	//inizio gestione header
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
	    HeaderViewHolder holder;
	    if (convertView == null) {
	        holder = new HeaderViewHolder();
	        convertView = inflater.inflate(R.layout.list_header_pren, parent, false);
	        holder.text = (TextView) convertView.findViewById(R.id.textViewListHeaderPren);
	        convertView.setTag(holder);
	    } else {
	        holder = (HeaderViewHolder) convertView.getTag();
	    }
	    // header: data e giorno della settimana
	    LsStoricoSetup prof = mList.get(position);
	    
	    Calendar cal = Calendar.getInstance();
		DateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY);
		try {
			cal.setTime(format.parse(prof.getData().getValue().substring(0, 10)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so day - 1 needs a seven-entry
		// array starting with Sunday; a Monday gives 2 and picks index 1.
		int day = cal.get(Calendar.DAY_OF_WEEK);
		String headerText = prof.getData().getValue().substring(0, 10) + " - " + mContext.getResources().getStringArray(R.array.day_of_the_week)[day - 1];
	    holder.text.setText(headerText);
	    return convertView;
	}

	class HeaderViewHolder {
	    TextView text;
	}

	/**
	 * Entries with the same ten-character date get the same id, since the time part is cut off
	 * before parsing, so the sticky list groups them under one header; if parsing fails, date
	 * keeps the current time set by new Date().
	 */
	@Override
	public long getHeaderId(int position)
	{
		LsStoricoSetup prof = mList.get(position);
		
		 DateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY);
		    Date date = new Date();
			try {
				date = format.parse(prof.getData().getValue().substring(0, 10));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		    
		// l'id dell'header è la data (senza orario) in millisecondi
		return date.getTime();
	}

}
