/*
 * Adapts a list of booked-course records to a sticky-header list with one header per calendar day
 * and a fast-scroll section index. The constructor sorts the list in place by date and time, then
 * records the position of the first row for each distinct dd/MM prefix. getSections and
 * getPositionForSection read those two structures. getView fills a recycled row from the record at
 * a position, while getHeaderView and getHeaderId reparse the record's dd/MM/yyyy date to label
 * and group rows. Every position indexes mList directly, so the list must keep the sorted order
 * set up here.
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
import com.zalveria.mytonic.classes.CorsiPrenotatiDataClass;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CorsiPrenotatiListViewAdapter extends ArrayAdapter<CorsiPrenotatiDataClass> implements StickyListHeadersAdapter, SectionIndexer{

	private Context mContext;
	List<CorsiPrenotatiDataClass> mList;
	Integer resource;
	View view;
	
	/**
	 * Maps the first five characters of each date, the dd/MM part, to the first position with that
	 * prefix; the year is dropped, so the same day and month in two years share one entry.
	 */
	HashMap<String, Integer> mapIndex;
	private LayoutInflater inflater;  
	/**
	 * Holds the keys in the order they were first seen, which after the sort is chronological.
	 */
	String[] sections;
	
	public CorsiPrenotatiListViewAdapter(Context context, int resource, List<CorsiPrenotatiDataClass> objects) {
		super(context, resource, objects);
		
		this.resource = resource;
		this.mContext = context;
        this.mList = objects;

        // sorting data from date and time
        Comparator<CorsiPrenotatiDataClass> comparator = new Comparator<CorsiPrenotatiDataClass>()
        {
            @Override
            public int compare(CorsiPrenotatiDataClass p1, CorsiPrenotatiDataClass p2)
            {
                // Date and time are joined with a space to fit this pattern, so getData must give
                // dd/MM/yyyy and getOrario must give HH:mm.
                DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                // Both values start at the current time; if a parse throws, any date not yet
                // parsed keeps that value and the pair is compared as if it were now.
                Date data1 = new Date();
                Date data2 = new Date();

                try {
                    data1 = df.parse(p1.getData() + " " + p1.getOrario());
                    data2 = df.parse(p2.getData() + " " + p2.getOrario());

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                return data1.compareTo(data2);
            }
        };

        // Sorts the caller's list in place; the base ArrayAdapter was given the same list, so it
        // sees the new order too.
        Collections.sort(mList,comparator);

        this.inflater = LayoutInflater.from(context);
		mapIndex = new LinkedHashMap<String, Integer>();

		for (int x = 0; x < mList.size(); x++) {
			String data = mList.get(x).getData();
			// substring(0, 5) throws on a date shorter than five characters; only the first
			// position of each prefix is stored, so a section jumps to its earliest row.
			if (!mapIndex.containsKey(data.substring(0, 5))) {
				mapIndex.put(data.substring(0, 5), x);
			}
		}

		Set<String> sectionDates = mapIndex.keySet();

        ArrayList<String> sectionList = new ArrayList<String>(sectionDates);
		Log.d("sectionList", sectionList.toString());

		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CorsiPrenotatiDataClass getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	static class ViewHolder{
		TextView textViewLabel;
		TextView textViewValue;
		TextView textViewCredSlim;
		TextView textViewCredPower;
		TextView textViewDurata;
		TextView textViewDate;
		TextView textViewSala;
		ImageView imageViewColor;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		
		// Inflates and looks up child views only for a new row; a recycled row gets its holder
		// back from the tag set here.
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(this.resource, parent, false);
			
			mViewHolder.textViewLabel = (TextView) convertView.findViewById(R.id.textViewListLabel);
			mViewHolder.textViewCredSlim = (TextView) convertView.findViewById(R.id.textViewCredSlim);
			mViewHolder.textViewCredPower = (TextView) convertView.findViewById(R.id.textViewCredPower);
			mViewHolder.textViewDurata = (TextView) convertView.findViewById(R.id.textViewDurata);
			mViewHolder.textViewValue = (TextView) convertView.findViewById(R.id.textViewListValue);
			mViewHolder.textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
			mViewHolder.textViewSala = (TextView) convertView.findViewById(R.id.textViewSala);
			mViewHolder.imageViewColor = (ImageView) convertView.findViewById(R.id.imageViewColor);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		CorsiPrenotatiDataClass prof = mList.get(position);
		
		mViewHolder.textViewLabel.setText(prof.getAttivita());
		mViewHolder.textViewLabel.setTag(prof.getId());
		mViewHolder.textViewCredSlim.setText("SPE Slim: " + prof.getCreditiSlim());
		mViewHolder.textViewCredPower.setText("SPE Power: " + prof.getCreditiPower());
		mViewHolder.textViewDurata.setText(prof.getDurata() + " min");
		mViewHolder.textViewDate.setText(prof.getOrario());
		mViewHolder.textViewSala.setText(prof.getSala());
        mViewHolder.textViewValue.setText(prof.getIstruttore());
        // getColore is read as eight hex characters whose last two are copied to the front as
        // alpha: "FF8800CC" becomes "#CCFF8800CC", which is cut to "#CCFF8800", the #AARRGGBB
        // form. A shorter string throws.
        String colorAlfa = prof.getColore().substring(6,8);

        String color = "#" + colorAlfa + prof.getColore();

        mViewHolder.imageViewColor.setBackgroundColor(Color.parseColor(color.substring(0, 9)));

		return convertView;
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
		
		CorsiPrenotatiDataClass prof = mList.get(i);

        Calendar cal = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat(
                "dd/MM/yyyy");

        try {
            cal.setTime(dateFormat.parse(prof.getData()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the resource array needs seven
        // names starting with Sunday; if parsing failed, cal still holds the current time and
        // today's weekday is shown.
        int day = cal.get(Calendar.DAY_OF_WEEK);

		String headerText = prof.getData() + " - " + mContext.getResources().getStringArray(R.array.day_of_the_week)[day-1];

		holder.text.setText(headerText);
		
		return view;
	}

	@Override
	public long getHeaderId(int i) {
		CorsiPrenotatiDataClass prof = mList.get(i);
		
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date date = new Date();
		
		try {
			date = dateFormat.parse(prof.getData());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Rows whose dates parse to the same midnight in the default time zone share an id, and so
		// share one header; an unparsable date falls back to the current time.
		return date.getTime();
	}
	
	class HeaderViewHolder {
		TextView text;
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
}
