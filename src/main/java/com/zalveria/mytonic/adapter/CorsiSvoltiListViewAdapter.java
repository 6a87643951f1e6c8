/*
 * Binds completed-course records to list rows, one row per entry in the given order, with no
 * headers or sections. getView reuses a row's cached child views and writes the name, credits and
 * date. It then tints the colour swatch and stores the row's fields on its delete button as a tag.
 */
package com.zalveria.mytonic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveria.mytonic.R;
import com.zalveria.mytonic.classes.CorsiSvoltiDataClass;

import java.util.List;

public class CorsiSvoltiListViewAdapter extends ArrayAdapter<CorsiSvoltiDataClass>{

	private Context mContext;
	List<CorsiSvoltiDataClass> mList;
	Integer resource;
	View view;
	
	public CorsiSvoltiListViewAdapter(Context context, int resource, List<CorsiSvoltiDataClass> objects) {
		super(context, resource, objects);
		
		this.resource = resource;
		this.mContext = context;
		this.mList = objects;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CorsiSvoltiDataClass getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	static class ViewHolder{
		TextView textViewLabel;
		TextView textViewValue;
		TextView textViewDate;
		ImageView imageViewColor;
		Button btnDelCredits;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		
		// Child views are looked up only once per inflated row; a recycled row reads its holder
		// back from the tag.
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(this.resource, parent, false);
			
			mViewHolder.textViewLabel = (TextView) convertView.findViewById(R.id.textViewListLabel);
			mViewHolder.textViewValue = (TextView) convertView.findViewById(R.id.textViewListValue);
			mViewHolder.textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
			mViewHolder.imageViewColor = (ImageView) convertView.findViewById(R.id.imageViewColor);
			mViewHolder.btnDelCredits = (Button) convertView.findViewById(R.id.btn_del_credits);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		CorsiSvoltiDataClass prof = mList.get(position);
		
		mViewHolder.textViewLabel.setText(prof.getNome());
		mViewHolder.textViewValue.setText(prof.getCrediti());
		mViewHolder.textViewDate.setText(prof.getData());

        // Here getColore starts with '#': for "#FF8800CC" the alpha "CC" comes from characters 7
        // and 8, replace gives "#CCFF8800CC", and the first nine characters "#CCFF8800" are parsed
        // as #AARRGGBB. A string shorter than nine characters throws.
        String colorAlfa = prof.getColore().substring(7,9);

        String color = prof.getColore().replace("#", "#" + colorAlfa);

        mViewHolder.imageViewColor.setBackgroundColor(Color.parseColor(color.substring(0, 9)));

		//Access to delete button
		mViewHolder.btnDelCredits.setTag(prof.getId() + "#" + prof.getNome() + "#" + prof.getCrediti() + "#" + prof.getData());
		
		return convertView;
	}

}
