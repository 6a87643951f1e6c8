/*
 * Shows bookable course sessions in a list with sticky date headers, a fast-scroll section index
 * and a filter over several keys. The constructor keeps the full list in tList and the displayed
 * list in mList; at first both point to the same list. publishResults later points mList at the
 * filtered list while tList stays intact, so each filter runs over all sessions. getCount,
 * getItem, getView and both header methods read mList, while sections and mapIndex are built once
 * from the full list in the constructor.
 */
package com.zalveria.mytonic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveria.mytonic.R;
import com.zalveria.mytonic.classes.CorsiPrenotabiliDataClass;
import com.zalveria.mytonic.utils.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

@SuppressWarnings("rawtypes")
public class CorsiPrenotabiliListViewAdapter extends ArrayAdapter<CorsiPrenotabiliDataClass> implements StickyListHeadersAdapter, SectionIndexer
{
	/**
	 * Filters tList by any mix of activity, club, category, date and instructor, keeping a session
	 * only if none of the given keys mismatches.
	 */
	private final class IstruttoreFilter extends Filter {

	    @SuppressWarnings({ "unchecked" })
		@Override
	    protected FilterResults performFiltering(CharSequence constraint) {

	        final FilterResults oReturn = new FilterResults();
	        // The constraint is a map printed as "{0=X, 4=Y}" and must not be null. Key 0 is
	        // activity, 1 club, 2 category, 3 date and 4 instructor. Other numeric keys are
	        // ignored.
	        final String constr = constraint.toString().replace("{", "").replace("}", "");
	        // Splits only on ", " followed by a digit and "=", so a value that itself contains ",
	        // " stays whole; "0=Pilates, base, 4=X" gives "0=Pilates, base" and "4=X".
	        String [] values = constr.split(", (?=\\d=)");
	        
	        // An empty constraint "{}" reduces to "" and returns the whole unfiltered list.
	        if (constr.equals("")) {
	        	oReturn.values = tList;
	        	oReturn.count = tList.size();
			}else{
				@SuppressWarnings("rawtypes")
				final List<CorsiPrenotabiliDataClass> results = new ArrayList();
		        Iterator<CorsiPrenotabiliDataClass> iter = tList.listIterator();
		        while (iter.hasNext()) {
		        	CorsiPrenotabiliDataClass corsiPrenotabiliDataClass = iter.next();
		        	
		        	// Each flag is 0 when its key is absent, 1 on a match and 2 on a mismatch; if
		        	// a key repeats, the last entry decides.
		        	Integer matchAttivita = 0, 
		        			matchCategoria = 0, 
		        			matchData = 0, 
		        			matchIstruttore = 0, 
		        			matchClub = 0;
		        	for (int i = 0; i < values.length; i++) {
		        		// Keys are trimmed but values are compared as they are.
		        		String[] value = values[i].split("=", 2);
		        		
		        		// A key that is not an integer makes parseInt throw NumberFormatException.
		        		if (Integer.parseInt(value[0].trim()) == 0) {
		        			if (corsiPrenotabiliDataClass.getAttivita().equals(value[1]))
	    	    				matchAttivita = 1;
		        			else
	    	    				matchAttivita = 2;
	    	    		}

		        		if (Integer.parseInt(value[0].trim()) == 1) {
			        		if (corsiPrenotabiliDataClass.getClub().equals(value[1]))
			    	    		matchClub = 1;
			        		else
			    	    		matchClub = 2;
		    	    	}
		        		
		        		if (Integer.parseInt(value[0].trim()) == 2) {
			        		if (corsiPrenotabiliDataClass.getCategoria().equals(value[1]))
			    	    		matchCategoria = 1;
			        		else
			    	    		matchCategoria = 2;
		    	    	}
		    	    		
		        		if (Integer.parseInt(value[0].trim()) == 3) {
			        		if (corsiPrenotabiliDataClass.getData().equals(value[1]))
			    	    		matchData = 1;
			        		else
			    	    		matchData = 2;
		    	    	}

		        		if (Integer.parseInt(value[0].trim()) == 4) {
			        		if (corsiPrenotabiliDataClass.getIstruttore().equals(value[1]))
			    	    		matchIstruttore = 1;
			        		else
			    	    		matchIstruttore = 2;
		    	    	}

					}
		        	
	    			// A session passes when every flag is 0 or 1. With "{0=Yoga, 4=X}", a Yoga
	    			// session taught by X sets both flags to 1 and is kept, while a Yoga session
	    			// with another instructor sets matchIstruttore to 2 and is dropped.
	    			if (((matchAttivita == 0) || (matchAttivita == 1)) &&
    		    		((matchCategoria == 0) || (matchCategoria == 1)) &&
    		    		((matchData == 0) || (matchData == 1)) &&
    		    		((matchIstruttore == 0) || (matchIstruttore == 1)) &&
    		    		((matchClub == 0) || (matchClub == 1)))
    					results.add(corsiPrenotabiliDataClass);
		        }
		        oReturn.values = results;
			}

	        return oReturn;
	    }

	    @SuppressWarnings("unchecked")
		@Override
	    protected void publishResults(CharSequence constraint, FilterResults results) {
        	// Replaces only the displayed list, so getCount and getView switch to the results
        	// while tList stays whole; an empty result still replaces the old list, and a toast
        	// reports it.
        	mList = (List<CorsiPrenotabiliDataClass>) results.values;
        	
        	if (mList.size() == 0) {
                Toast.makeText(getContext(), R.string.filter_no_data, Toast.LENGTH_LONG).show();
			}
        	
            notifyDataSetChanged();
	    }

	}

	Integer resource;
	List<CorsiPrenotabiliDataClass> mList;
	View view;
	private LayoutInflater inflater;
	/**
	 * Maps a five-character date prefix to the first position in the constructor's list where it
	 * appears; LinkedHashMap keeps first-seen order until the keys are sorted.
	 */
	HashMap<String, Integer> mapIndex;
	private Context mContext;
	/**
	 * Sorted keys of mapIndex, returned as the fast-scroll section labels.
	 */
	String[] sections;
	/**
	 * Full list that every filter pass reads from.
	 */
	List<CorsiPrenotabiliDataClass> tList;
	
	public CorsiPrenotabiliListViewAdapter(Context context, int resource, List<CorsiPrenotabiliDataClass> objects) {
		super(context, resource, objects);
		this.resource=resource;
		this.mContext=context;
		this.mList=objects;
		this.tList=objects;
	    inflater = LayoutInflater.from(context);	
	    mapIndex = new LinkedHashMap<>();
	    // Each getData() needs at least five characters; "05/03" is taken from the date's start,
	    // and only its first position is stored.
	    for (int x = 0; x < objects.size(); x++) 
	    {
	    	String data = objects.get(x).getData();
	    	if(!mapIndex.containsKey(data.substring(0,5)))
	        {
	        	mapIndex.put(data.substring(0,5), x);
	        }
	    }

	    Set<String> sectionDates = mapIndex.keySet();
	    ArrayList<String> sectionList = new ArrayList<>(
	      sectionDates);
	    Log.d("sectionList", sectionList.toString());
	    // Sorted as plain strings, so "05/04" comes before "12/03".
	    Collections.sort(sectionList);
	    sections = new String[sectionList.size()];
	    sectionList.toArray(sections);
	}

	public int getCount() {
		return mList.size();
	}

	@Override
	public CorsiPrenotabiliDataClass getItem(int position) {
		// Reads the filtered list, while the superclass getItem would read the list given to the
		// constructor.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if(convertView == null){
			LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(resource, parent, false);
			mViewHolder.textViewLabel = (TextView) convertView.findViewById(R.id.textViewListLabel);
			mViewHolder.textViewValue = (TextView) convertView.findViewById(R.id.textViewListValue);
			mViewHolder.textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
			mViewHolder.textViewCredito = (TextView) convertView.findViewById(R.id.textViewCredito);
			mViewHolder.imageViewColor = (ImageView) convertView.findViewById(R.id.imageViewColor);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		
		CorsiPrenotabiliDataClass prof = mList.get(position);
		mViewHolder.textViewLabel.setText(prof.getAttivita());
		// The session's JSON is kept as the label's tag, so it goes with the row view.
		mViewHolder.textViewLabel.setTag(prof.toJson());
		mViewHolder.textViewDate.setText(prof.getOrario());
		mViewHolder.textViewValue.setText(prof.getIstruttore());
		
		/**Costo**/
		double costo_totale = Double.valueOf(prof.getCosto());		
		// getCosto is parsed to a double, so a non-numeric cost throws NumberFormatException; the
		// double's string form is then passed to Utils.parseToMoney.
		mViewHolder.textViewCredito.setText(Utils.parseToMoney(String.valueOf(costo_totale)));
		
		/**Colore**/
		String colorAlfa = prof.getColore().substring(6, 8);
		// Colore here has no "#": "RRGGBBAA" gives alpha "AA" from positions 6 and 7, prefixing
		// gives "#AARRGGBBAA", and its first nine characters are "#AARRGGBB".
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
		
		CorsiPrenotabiliDataClass prof = mList.get(i);
		// If parsing fails, cal keeps the current time, so the header shows today's weekday.
		Calendar cal = Calendar.getInstance();
	    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY);
	    try {
	    	cal.setTime(dateFormat.parse(prof.getData()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    
	    // DAY_OF_WEEK runs from 1 for Sunday to 7, so day-1 indexes day_of_the_week from 0,
	    // starting at Sunday.
	    int day=cal.get(Calendar.DAY_OF_WEEK);
	    String headerText = (prof.getData() + " - " + mContext.getResources().getStringArray(R.array.day_of_the_week)[day-1]);
		holder.text.setText(headerText);

		return view;
	}

	/**
	 * Sessions that share a date get the same id, the parsed date's midnight in milliseconds,
	 * which groups them under one sticky header; a date that fails to parse keeps the current time
	 * instead.
	 */
	@Override
	public long getHeaderId(int i) {
		CorsiPrenotabiliDataClass prof = mList.get(i);
		
	    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY);
	    Date date  = new Date();
	    try {
			date = dateFormat.parse(prof.getData());
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    
	    return date.getTime();
	}

	class HeaderViewHolder {
	    TextView text;
	}

	@Override
	public Object[] getSections()
	{
	    return sections;
	}

	@Override
	public int getPositionForSection(int sectionIndex)
	{
	    // Returns the first position of that date in the constructor's list; mapIndex is not
	    // rebuilt when a filter changes mList.
	    return mapIndex.get(sections[sectionIndex]);
	}

	@Override
	public int getSectionForPosition(int position)
	{
	    return 0;
	}

	static class ViewHolder {
		TextView textViewLabel;
	    TextView textViewValue;
	    TextView textViewDate;
	    TextView textViewCredito;
	    ImageView imageViewColor;
	}

	/**
	 * Each call returns a new IstruttoreFilter.
	 */
	@Override
	public Filter getFilter() 
	{
		return new IstruttoreFilter();
	}

}
