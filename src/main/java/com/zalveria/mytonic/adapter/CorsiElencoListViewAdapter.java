/*
 * Lists courses with name, credit count and a color swatch, one row per CorsiElencoDataClass. The
 * course id is stored as the label's tag on every bind. Rows are recycled through a ViewHolder
 * cached in the view tag. The color string is reordered from RGBA to ARGB before parsing.
 */
package com.zalveria.mytonic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveria.mytonic.R;
import com.zalveria.mytonic.classes.CorsiElencoDataClass;

import java.util.List;

public class CorsiElencoListViewAdapter extends ArrayAdapter<CorsiElencoDataClass> {
	Integer resource;
	List<CorsiElencoDataClass> mList;
	View view;
	private Context mContext;
	
	public CorsiElencoListViewAdapter(Context context, int resource, List<CorsiElencoDataClass> objects) {
		super(context, resource, objects);
		this.resource=resource;
		this.mContext=context;
		this.mList=objects;
	}

	public int getCount() {
		return mList.size();
	}

	@Override
	public CorsiElencoDataClass getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// Only a fresh row is inflated and has its children looked up; a recycled row supplies its
		// holder from the tag.
		if(convertView == null){
			LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(resource, parent, false);
			mViewHolder.textViewLabel = (TextView) convertView.findViewById(R.id.textViewListLabel);
			mViewHolder.textViewValue = (TextView) convertView.findViewById(R.id.textViewListValue);
			mViewHolder.imageViewColor = (ImageView) convertView.findViewById(R.id.imageViewColor);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		CorsiElencoDataClass prof = mList.get(position);
		mViewHolder.textViewLabel.setText(prof.getNome());
		// Credits get a fixed " CM" suffix, so 10 becomes "10 CM".
		mViewHolder.textViewValue.setText(prof.getCrediti() + " CM");
		// Reset on each bind, so a recycled row carries the current course's id and not the
		// previous one.
		mViewHolder.textViewLabel.setTag(prof.getId());
		
		/**Colore**/
		String colorAlfa = prof.getColore().substring(7, 9);
		// A colore of "#RRGGBBAA" gives alpha "AA" from positions 7 and 8. The replace gives
		// "#AARRGGBBAA", and cutting to nine characters leaves "#AARRGGBB". substring throws on
		// strings shorter than nine characters, and Color.parseColor throws if the result is not
		// valid hex.
		String color = prof.getColore().replace("#", "#" + colorAlfa);
		mViewHolder.imageViewColor.setBackgroundColor(Color.parseColor(color.substring(0, 9)));
		return convertView;
	}

	static class ViewHolder {
	    TextView textViewLabel;
	    TextView textViewValue;
	    ImageView imageViewColor;
	}

}
