/*
 * Feeds a ListView with one row per DownloadEntry: a round-cornered picture, a title, a fixed
 * second line, a download count and a download button. getView reuses row views through a
 * ViewHolder kept in the view tag, then rebinds every field on each call. The button shows as
 * finished and disabled when PreferenceUtil reports the entry's objectId as downloaded. Button
 * clicks go to the registered OnItemClickListener with the row position. Pictures load through
 * Universal Image Loader and fade in only the first time any instance shows their URI.
 */
package com.mirilio.guess.common.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilio.guess.common.R;
import com.mirilio.guess.common.utils.PreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DownloadAdapter extends BaseAdapter{
	/**
	 * Built once in init and shared by every row: empty_icon while loading, for an empty URI and
	 * on failure, memory and disk caching, and corners rounded with radius 200.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	private List<DownloadEntry> downloadList;
	private LayoutInflater inflater;
	private Context context;

	private OnItemClickListener mOnItemClickListener;

	private PreferenceUtil preferenceUtil;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public DownloadAdapter(Context context,List<DownloadEntry> downloadList){
		init(context, downloadList, ImageLoader.getInstance());
	}
	public DownloadAdapter(Context context,List<DownloadEntry> downloadList,ImageLoader imageLoader){
		init(context, downloadList, imageLoader);
	}
	
	/**
	 * Both constructors end here so the fields are set up the same way; the list is kept as the
	 * caller's own object, so later changes to it show up after notifyDataSetChanged.
	 */
	private void init(Context context,List<DownloadEntry> downloadList,ImageLoader imageLoader){
		this.imageLoader = imageLoader;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.downloadList = downloadList;
		preferenceUtil = new PreferenceUtil(context);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.empty_icon)
		.showImageForEmptyUri(R.drawable.empty_icon)
		.showImageOnFail(R.drawable.empty_icon)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer((new RoundedBitmapDisplayer(200)))
		.build();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are asked for.
		return downloadList==null ? 0 : downloadList.size();
	}

	@Override
	public Object getItem(int position) {
		return downloadList==null ? null : downloadList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an entry's id changes when rows before it are added or removed.
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final DownloadEntry downloadEntry = downloadList.get(position);
		// Only a fresh row is inflated and searched for its views; a recycled one gets them back
		// from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.download_item,parent,false);
			
			viewHolder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
			viewHolder.second_title = (TextView) convertView.findViewById(R.id.second_title);
			viewHolder.first_title = (TextView) convertView.findViewById(R.id.first_title);
			viewHolder.downloadCount = (TextView) convertView.findViewById(R.id.downloadCount);
			viewHolder.download = (Button) convertView.findViewById(R.id.download);
			
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A recycled button may still carry another entry's state, so both branches set the text
		// and the enabled state.
		if (!TextUtils.isEmpty(downloadEntry.objectId)&&preferenceUtil.getDownloadIdiomId(downloadEntry.objectId)) {
			viewHolder.download.setText(context.getResources().getString(R.string.download_end));
			viewHolder.download.setEnabled(false);
		}else {
			viewHolder.download.setText(context.getResources().getString(R.string.download_start));
			viewHolder.download.setEnabled(true);
		}
		
		// A new listener on each bind captures this row's position; the listener field is read at
		// click time, so one set after binding is still used.
		viewHolder.download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v, position);
				}
			}
		});
		// 加载图片
		if(!TextUtils.isEmpty(downloadEntry.picUrl)){
			imageLoader.displayImage(downloadEntry.picUrl, viewHolder.imageview, options, animateFirstListener);
		} else {
			// A recycled row must not keep, or still receive, the picture of the entry it showed.
			imageLoader.cancelDisplayTask(viewHolder.imageview);
			viewHolder.imageview.setImageResource(R.drawable.empty_icon);
		}

		viewHolder.first_title.setText(downloadEntry.firstTitle);
		viewHolder.second_title.setText("消费100开心豆");
		
		// An empty count clears the text so a recycled row keeps no old number; a count of 12 is
		// shown as 12 followed by the suffix.
		if(!TextUtils.isEmpty(downloadEntry.downloadCount)){
			viewHolder.downloadCount.setText(downloadEntry.downloadCount+"人已下载");
		} else {
			viewHolder.downloadCount.setText("");
		}

		return convertView;
	}
	
	/**
	 * Empties the same list object the caller passed in, then redraws.
	 */
	public void clearData(){
		downloadList.clear();
		notifyDataSetChanged();
	}
	
	private final class ViewHolder{
		public Button download;
		public TextView first_title,downloadCount,second_title;
		public ImageView imageview;

	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so shared by all adapters, and it only grows: a URI faded in once is shown
		 * without the 500 ms fade afterwards, even in a new adapter.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Passing null turns button clicks into no-ops.
	 */
	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public interface OnItemClickListener {
		public void onItemClick(View v, int position);
	}
}
