/*
 * Adapts a list of bookable time slots to a sticky-header list grouped by day, with a fast-scroll
 * index and a weekday colour on each row. The constructor keeps the list in the given order, maps
 * each dd/MM date prefix to its first position and sorts those prefixes into the section array.
 * Rows show the slot's time and duration next to captions that generateLabels supplies.
 * generateLabels must therefore run before rows are drawn, or the captions print as "null". Each
 * row also carries the slot code and a formatted booking summary as view tags.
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
import com.zalveria.mytonic.classes.LifeSetup.LsFullDates;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class LifeSetupListViewAdapter extends ArrayAdapter<LsFullDates> implements StickyListHeadersAdapter, SectionIndexer{

    private Context mContext;
    List<LsFullDates> mList;
    Integer resource;
    View view;
    /**
     * Captions filled by generateLabels; they are null until it is called. istruttore is stored
     * there as well.
     */
    String istruttore, date, orari, durata;

    HashMap<String, Integer> mapIndex;
    private LayoutInflater inflater;
    String[] sections;

    public LifeSetupListViewAdapter(Context context, int resource, List<LsFullDates> objects) {
        super(context, resource, objects);

        this.resource = resource;
        this.mContext = context;
        this.mList = objects;

        this.inflater = LayoutInflater.from(context);
        mapIndex = new LinkedHashMap<String, Integer>();

        // Positions come from the caller's order, so each prefix points at its first occurrence
        // there.
        for (int x = 0; x < objects.size(); x++) {
            String data = objects.get(x).getData();
            if (!mapIndex.containsKey(data.substring(0, 5))) {
                mapIndex.put(data.substring(0, 5), x);
            }
        }

        Set<String> sectionDates = mapIndex.keySet();

        // create a list from the set to sort
        ArrayList<String> sectionList = new ArrayList<String>(sectionDates);
        Log.d("sectionList", sectionList.toString());

        // This is a string sort, which compares the day before the month, so "02/06" comes before
        // "15/05"; getPositionForSection still reaches the right row because it looks the position
        // up by key.
        Collections.sort(sectionList);

        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public LsFullDates getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    static class ViewHolder{
        TextView textViewLabel;
        TextView textViewValue;
        ImageView imageViewColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;

        if(convertView==null){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mViewHolder = new ViewHolder();
            convertView = inflater.inflate(this.resource, parent, false);

            mViewHolder.textViewLabel = (TextView) convertView.findViewById(R.id.textViewListLabel);
            mViewHolder.textViewValue = (TextView) convertView.findViewById(R.id.textViewListValue);
            mViewHolder.imageViewColor = (ImageView) convertView.findViewById(R.id.imageViewColor);

            convertView.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        LsFullDates data = mList.get(position);

        Calendar cal = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat(
                "dd/MM/yyyy",
                Locale.ITALY);

        try {
            cal.setTime(dateFormat.parse(data.getData()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int day = cal.get(Calendar.DAY_OF_WEEK);

        // Maps DAY_OF_WEEK 1 to 7 (Sunday first) to cases 0 to 6, one colour each; if parsing
        // failed, cal keeps the current time and today's colour is used.
        switch (day-1){
            case 0://Domenica
                mViewHolder.imageViewColor.setBackgroundColor(Color.YELLOW);
                break;
            case 1://Lunedi
                mViewHolder.imageViewColor.setBackgroundColor(Color.RED);
                break;
            case 2://Martedi
                mViewHolder.imageViewColor.setBackgroundColor(Color.MAGENTA);
                break;
            case 3://Mercoledi
                mViewHolder.imageViewColor.setBackgroundColor(Color.BLUE);
                break;
            case 4://Giovedi
                mViewHolder.imageViewColor.setBackgroundColor(Color.CYAN);
                break;
            case 5://Venerdi
                mViewHolder.imageViewColor.setBackgroundColor(Color.GREEN);
                break;
            case 6://Sabato
                mViewHolder.imageViewColor.setBackgroundColor(Color.LTGRAY);
                break;
        }

        mViewHolder.textViewLabel.setText(orari + ": " + data.getOra());
        // The slot code travels with the row as the label's tag.
        mViewHolder.textViewLabel.setTag(data.getCode());
        mViewHolder.textViewValue.setText(durata + ": " + data.getDurata() + " minuti");
        // The summary pattern gets six arguments in order: date caption, date, time caption, time,
        // duration caption, and duration followed by " minuti".
        mViewHolder.textViewValue.setTag(String.format(mContext.getString(R.string.dialog_book_lifesetup_text_summary_date),
                date, data.getData(), orari, data.getOra(), durata, data.getDurata() + " minuti"));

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

        LsFullDates prof = mList.get(i);

        Calendar cal = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat(
                "dd/MM/yyyy",
                Locale.ITALY);

        try {
            cal.setTime(dateFormat.parse(prof.getData()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int day = cal.get(Calendar.DAY_OF_WEEK);

        // The day name is index DAY_OF_WEEK minus 1, so the array must list seven days starting
        // with Sunday.
        String headerText = prof.getData() + " - " + mContext.getResources().getStringArray(R.array.day_of_the_week)[day-1];

        holder.text.setText(headerText);

        return view;
    }

    @Override
    public long getHeaderId(int i) {
        LsFullDates prof = mList.get(i);

        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY);
        Date date = new Date();

        try {
            date = dateFormat.parse(prof.getData());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Slots on the same day parse to the same midnight and so share a header; an unparsable
        // date falls back to the current time.
        return date.getTime();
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

    /**
     * Genera le label "istruttore", "data", "orari" e "durata" da usare nell'adapter
     *
     * @param labels :: array contenente le varie label
     */
    public void generateLabels(String[] labels){
        // labels needs at least four entries, read by fixed index 0 to 3.
        this.istruttore = labels[0];
        this.date = labels[1];
        this.orari = labels[2];
        this.durata = labels[3];
    }

    class HeaderViewHolder {
        TextView text;
    }
}
