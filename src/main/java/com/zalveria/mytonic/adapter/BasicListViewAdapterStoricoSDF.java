/*
 * Shows a history list where each row pairs an item's date with its sdf value followed by a unit
 * string from resources. Row views are recycled through a ViewHolder kept in the view's tag. Each
 * row's label also carries the item's info as its tag, so that value goes with the view.
 */
package com.zalveria.mytonic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalveria.mytonic.R;
import com.zalveria.mytonic.classes.BasicDataClassStoricoSDF;

import java.util.List;

public class BasicListViewAdapterStoricoSDF extends ArrayAdapter<BasicDataClassStoricoSDF> {
	Integer resource;
	List<BasicDataClassStoricoSDF> mList;
	View view;
	private Context mContext;
	
	public BasicListViewAdapterStoricoSDF(Context context, int resource, List<BasicDataClassStoricoSDF> objects) {
		super(context, resource, objects);
		this.resource=resource;
		this.mContext=context;
		this.mList=objects;
	}

	public int getCount() {
		return mList.size();
	}

	@Override
	public BasicDataClassStoricoSDF getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// The first use of a row inflates the layout and caches its two text views; later calls
		// reuse the holder stored in the tag.
		if(convertView == null){
			LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(resource, parent, false);
			mViewHolder.textViewLabel = (TextView) convertView.findViewById(R.id.textViewListLabel);
			mViewHolder.textViewValue = (TextView) convertView.findViewById(R.id.textViewListValue);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		BasicDataClassStoricoSDF prof = mList.get(position);
		mViewHolder.textViewLabel.setText(prof.getData());
		// For example, an sdf of 12 renders as "12 " followed by the resource text; getSdf is
		// concatenated, so it prints in its string form.
		mViewHolder.textViewValue.setText(prof.getSdf()+" "+mContext.getString(R.string.main_text_gradiForma));
		// The tag is overwritten on every bind, so a recycled row never keeps the info of the item
		// it showed before.
		mViewHolder.textViewLabel.setTag(prof.getInfo());

		return convertView;
	}

	static class ViewHolder {
	    TextView textViewLabel;
	    TextView textViewValue;
	}

}
