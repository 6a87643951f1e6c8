/*
 * Binds a list of top-up denominations to rows, each showing the item's name, a paid amount, a
 * received amount and a colored marker. getView reuses rows through a ViewHolder kept in the view
 * tag. It also writes raw values into view tags alongside the formatted text.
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
import com.zalveria.mytonic.classes.TagliRicaricheDataClass;
import com.zalveria.mytonic.utils.Utils;

import java.util.List;

public class TagliRicaricheViewAdapter extends ArrayAdapter<TagliRicaricheDataClass>{
	/******
	 * variabili generici
	 * **/
	Integer resource;
	private Context mContext;
	List<TagliRicaricheDataClass> mList;
	View view;
	
	//END DICHIARAZIONE VARIABILI
	
	public TagliRicaricheViewAdapter(Context context, int resource, List<TagliRicaricheDataClass> object) {
		super(context, resource, object);
		this.resource = resource;
		this.mContext = context;
		this.mList = object;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public TagliRicaricheDataClass getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A row is inflated and its four child views cached only when no recycled view is passed
		// in.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mViewHolder = new ViewHolder();
			view = vi.inflate(resource, parent, false);
			mViewHolder.textViewListLabel = (TextView) view.findViewById(R.id.textViewListLabel);
			mViewHolder.textViewPayValue = (TextView) view.findViewById(R.id.textViewPayValue);
			mViewHolder.textViewGotValue = (TextView) view.findViewById(R.id.textViewGotValue);
			mViewHolder.imageViewColor = (ImageView) view.findViewById(R.id.imageViewColor);
			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}

		final TagliRicaricheDataClass prof = mList.get(position);

		mViewHolder.textViewListLabel.setText(prof.getNome());
		// The item id rides on the label's tag, so code holding the row view can read it back.
		mViewHolder.textViewListLabel.setTag(prof.getId());
		// Both amounts are set as hints, not text, joining the item's label with the value
		// formatted by Utils.parseToMoney; the paid amount passes true as a second argument and
		// the received one does not.
		mViewHolder.textViewPayValue.setHint(prof.getLabele() + ": " + Utils.parseToMoney(prof.getValoreEconomico(), true));
		// The unformatted economic value is kept on the tag, apart from the formatted hint.
		mViewHolder.textViewPayValue.setTag(prof.getValoreEconomico());
		mViewHolder.textViewGotValue.setHint(prof.getLabelv() + ": " + Utils.parseToMoney(prof.getValoreRicarica()));
		// Every row gets the same fixed, fully opaque color, whatever the item.
		mViewHolder.imageViewColor.setBackgroundColor(Color.parseColor("#FFF58139"));
		
		return view;
	}

	static class ViewHolder {
		TextView textViewListLabel;
		TextView textViewPayValue;
		TextView textViewGotValue;
		ImageView imageViewColor;
	}
	//FINE DICHIARAZIONE CLASSE INTERNA
}
