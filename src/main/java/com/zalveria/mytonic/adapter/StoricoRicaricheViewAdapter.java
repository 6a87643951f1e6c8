/*
 * Adapts top-up history records to a sticky-header list with one header per day and a fast-scroll
 * index. The constructor maps each dd/MM date prefix to its first position in the given order and
 * sorts those prefixes into the section array. Rows show each record's getTaglio text and
 * formatted amount beside a swatch of one fixed colour. Headers reparse the record's dd/MM/yyyy
 * date to build their label and grouping id.
 */
package com.zalveria.mytonic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalveria.mytonic.R;
import com.zalveria.mytonic.classes.StoricoRicaricheDataClass;
import com.zalveria.mytonic.utils.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StoricoRicaricheViewAdapter extends ArrayAdapter<StoricoRicaricheDataClass> implements StickyListHeadersAdapter, SectionIndexer{

	private Context mContext;
	List<StoricoRicaricheDataClass> mList;
	Integer resource;
	View view;

	LinkedHashMap<String, Integer> mapIndex;
	private LayoutInflater inflater;
	String[] sections;
	
	public StoricoRicaricheViewAdapter(Context context, int resource,
			List<StoricoRicaricheDataClass> objects) {
		super(context, resource, objects);
		
		this.resource = resource;
		this.mContext = context;
		this.mList = objects;

		this.inflater = LayoutInflater.from(context);
		mapIndex = new LinkedHashMap<String, Integer>();
		
		// Only the first position of each dd/MM prefix is kept; the year is ignored, and a date
		// shorter than five characters throws.
		for (int x = 0; x < mList.size(); x++) {
			String data = mList.get(x).getData();
			if (!mapIndex.containsKey(data.substring(0, 5))) {
				mapIndex.put(data.substring(0, 5), x);
			}
		}

		Set<String> sectionDates = mapIndex.keySet();

		// create a list from the set to sort
		ArrayList<String> sectionList = new ArrayList<String>(sectionDates);
		Log.d("sectionList", sectionList.toString());

		// The prefixes are sorted as strings, day before month, so "02/06" precedes "15/05";
		// positions are still found by key.
		Collections.sort(sectionList);

		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public StoricoRicaricheDataClass getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	static class ViewHolder{
		TextView textViewListLabel;
		TextView textViewListValue;
		ImageView imageViewColor;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		
		// Inflates and looks up child views only for a new row; a recycled row gets its holder
		// back from the tag.
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(this.resource, parent, false);
			
			mViewHolder.textViewListLabel = (TextView) convertView.findViewById(R.id.textViewListLabel);
			mViewHolder.textViewListValue = (TextView) convertView.findViewById(R.id.textViewListValue);
			mViewHolder.imageViewColor = (ImageView) convertView.findViewById(R.id.imageViewColor);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		StoricoRicaricheDataClass prof = mList.get(position);
		
		mViewHolder.textViewListLabel.setText(prof.getTaglio());
		mViewHolder.textViewListValue.setText(Utils.parseToMoney(prof.getImporto(), true));
		
		// Every row gets the same opaque colour, with alpha FF in #AARRGGBB form.
		mViewHolder.imageViewColor.setBackgroundColor(Color.parseColor("#FFF58139"));

		return convertView;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return mapIndex.get(sections[sectionIndex]);
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public View getHeaderView(int i, View view, ViewGroup viewGroup) {
		HeaderViewHolder holder;

		if (view == null) {
			holder = new HeaderViewHolder();
			view = inflater.inflate(R.layout.list_header_pren, viewGroup, false);
			holder.text = (TextView) view.findViewById(R.id.textViewListHeaderPren);
			view.setTag(holder);
		} else {
			holder = (HeaderViewHolder) view.getTag();
		}

		StoricoRicaricheDataClass prof = mList.get(i);

		Calendar cal = Calendar.getInstance();
		DateFormat dateFormat = new SimpleDateFormat(
				"dd/MM/yyyy");

		try {
			cal.setTime(dateFormat.parse(prof.getData()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// DAY_OF_WEEK runs from 1 for Sunday to 7, so the resource array needs seven names
		// starting with Sunday; a failed parse leaves the current time, so today's weekday is
		// shown.
		int day = cal.get(Calendar.DAY_OF_WEEK);

		String headerText = prof.getData() + " - " + mContext.getResources().getStringArray(R.array.day_of_the_week)[day-1];

		holder.text.setText(headerText);

		return view;
	}

	@Override
	public long getHeaderId(int i) {
		StoricoRicaricheDataClass prof = mList.get(i);

		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date date = new Date();

		try {
			date = dateFormat.parse(prof.getData());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Records on the same date share this midnight value and therefore one header; an
		// unparsable date yields the current time instead.
		return date.getTime();
	}
	
	class HeaderViewHolder {
		TextView text;
	}

}
