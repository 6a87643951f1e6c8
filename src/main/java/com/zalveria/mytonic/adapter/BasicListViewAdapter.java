/*
 * Binds a list of BasicDataClass items to rows of a caller-chosen layout, showing each item's
 * label and value. Rows are inflated once and then recycled through a ViewHolder kept in the
 * view's tag, so child views are looked up only on first inflation. An optional info icon is shown
 * only for the item whose key is "lscmacq".
 */
package com.zalveria.mytonic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveria.mytonic.R;
import com.zalveria.mytonic.classes.BasicDataClass;

import java.util.List;

public class BasicListViewAdapter extends ArrayAdapter<BasicDataClass> {
	Integer resource;
	List<BasicDataClass> mList;
	View view;
	private Context mContext;
	
	public BasicListViewAdapter(Context context, int resource, List<BasicDataClass> objects) {
		super(context, resource, objects);
		this.resource=resource;
		this.mContext=context;
		this.mList=objects;
	}

	/**
	 * The count comes from the same list handed to the superclass, so both read the caller's list.
	 */
	public int getCount() {
		return mList.size();
	}

	@Override
	public BasicDataClass getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// children cached; otherwise the cached holder is reused.
		if(convertView == null){
			LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(resource, parent, false);
			mViewHolder.textViewLabel = (TextView) convertView.findViewById(R.id.textViewListLabel);
			mViewHolder.textViewValue = (TextView) convertView.findViewById(R.id.textViewListValue);
			mViewHolder.imageViewInfo= (ImageView) convertView.findViewById(R.id.imageViewInfo);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		BasicDataClass prof = mList.get(position);
		mViewHolder.textViewLabel.setText(prof.getLabel());
		mViewHolder.textViewValue.setText(prof.getValore());

		// If the layout lacks imageViewInfo, findViewById returned null and the icon step is
		// skipped.
		if (mViewHolder.imageViewInfo!=null){
			if (prof.getChiave().equals("lscmacq")){
				mViewHolder.imageViewInfo.setVisibility(View.VISIBLE);
				mViewHolder.imageViewInfo.setTag("lscmacq");
			}else{
				// Needed because a recycled row may still show the icon from an earlier "lscmacq"
				// item; INVISIBLE hides it but keeps its space in the layout.
				mViewHolder.imageViewInfo.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	static class ViewHolder {
	    TextView textViewLabel;
	    TextView textViewValue;
	    ImageView imageViewInfo;
	}

}
