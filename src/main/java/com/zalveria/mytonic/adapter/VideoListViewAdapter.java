/*
 * Lists videos with title, HTML description, content id and a thumbnail loaded in the background.
 * getView reuses rows via a ViewHolder stored in the view tag and fills the text views from one
 * item. It then starts an AsyncTaskDownloadImageVideoThumb on the row's thumbnail view when that
 * view's tag is null or empty.
 */
package com.zalveria.mytonic.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveria.mytonic.R;
import com.zalveria.mytonic.classes.VideoVimeoDataClass;
import com.zalveria.mytonic.tasks.AsyncTaskDownloadImageVideoThumb;

import java.util.List;

public class VideoListViewAdapter extends ArrayAdapter<VideoVimeoDataClass>{
	/*****
	 * variabili generiche
	 * **/
	Integer resource;
	private Context mContext;
	List<VideoVimeoDataClass> mList;
	View view;
	//END VARIABILI GENERICHE
	
	
	public VideoListViewAdapter(Context context, int resource, List<VideoVimeoDataClass> object) {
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
	public VideoVimeoDataClass getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder mViewHolder;
		// Inflation and the findViewById lookups happen only for new rows; recycled rows bring
		// their holder back through getTag.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mViewHolder = new ViewHolder();
			view = vi.inflate(resource, parent, false);
			mViewHolder.textViewListDesc = (TextView) view.findViewById(R.id.textViewListDesc);
			mViewHolder.textViewVideoTitle = (TextView) view.findViewById(R.id.textViewVideoTitle);
			mViewHolder.imageViewThumb = (ImageView) view
					.findViewById(R.id.imageViewThumb);
			mViewHolder.txtViewIdContent = (TextView)view.findViewById(R.id.textViewIdContent);
			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}

		VideoVimeoDataClass prof = mList.get(position);

		// Html.fromHtml turns the description's markup into styled text instead of showing raw
		// tags.
		mViewHolder.textViewListDesc.setText(Html.fromHtml(prof.getDesc()));
		mViewHolder.textViewVideoTitle.setText(prof.getTitle());
		// Title and id are also placed on view tags, keeping them readable from the row view.
		mViewHolder.textViewVideoTitle.setTag(prof.getTitle());
		mViewHolder.textViewListDesc.setTag(prof.getId());
		mViewHolder.txtViewIdContent.setText(prof.getIdContent());
		
		// The check looks at the thumbnail view's tag rather than the item; a reused row whose tag
		// already holds a non-empty value starts no download and keeps its current image.
		if(mViewHolder.imageViewThumb.getTag() == null || mViewHolder.imageViewThumb.getTag().equals("")){
			//scarica l'immagine in background
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				new AsyncTaskDownloadImageVideoThumb(mViewHolder.imageViewThumb).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, prof.getUrlThumb());
			}else{
				new AsyncTaskDownloadImageVideoThumb(mViewHolder.imageViewThumb).execute(prof.getUrlThumb());
			}	
		}

		return view;
	}

	static class ViewHolder {
		TextView textViewListDesc;
		TextView textViewVideoTitle;
		TextView txtViewIdContent;
		ImageView imageViewThumb;
	}
	//FINE DICHIARAZIONE CLASSE

}
