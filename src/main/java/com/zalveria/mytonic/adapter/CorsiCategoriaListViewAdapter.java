/*
 * Shows category rows built from strings that pack a color and a name around the "SEPA-RATOR"
 * marker. The name is drawn as text and the color as a swatch background. Rows are recycled
 * through a ViewHolder cached in the view tag.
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

import java.util.List;

public class CorsiCategoriaListViewAdapter extends ArrayAdapter<String> {
	Integer resource;
	List<String> mList;
	View view;
	private Context mContext;
	List<String> sortedGasses;
	
	public CorsiCategoriaListViewAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
		this.resource=resource;
		this.mContext=context;
		this.mList=objects;
	}

	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		return super.getItem(position);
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
			mViewHolder.textViewValue = (TextView) convertView.findViewById(R.id.textViewListValue);
			mViewHolder.imageViewColor = (ImageView) convertView.findViewById(R.id.imageViewColor);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// elem[0] is the color and elem[1] the name; a string without the marker yields a single
		// element, so reading elem[1] throws.
		String[] elem = mList.get(position).split("SEPA-RATOR");

		mViewHolder.textViewValue.setText(elem[1]);
		
		/**Colore**/
		String colorAlfa = elem[0].substring(7, 9);
		// Moves the last two hex digits to the front: "#RRGGBBAA" gives alpha "AA", the replace
		// produces "#AARRGGBBAA", and its first nine characters "#AARRGGBB" are the ARGB form
		// Color.parseColor reads. A color shorter than nine characters makes substring throw.
		String color = elem[0].replace("#", "#" + colorAlfa);
		mViewHolder.imageViewColor.setBackgroundColor(Color.parseColor(color.substring(0, 9)));

		return convertView;
	}

	static class ViewHolder {
	    TextView textViewValue;
	    ImageView imageViewColor;
	}

}
