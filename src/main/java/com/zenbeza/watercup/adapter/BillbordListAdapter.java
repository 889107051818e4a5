/*
 * Fills each row of a ranking list with a user's avatar, email and rank, keeping each row's child
 * views in a holder stored as the row's tag so recycled rows skip the lookups. Rows at the first
 * three positions swap the rank text for a medal image. The list passed in is read directly by
 * getCount and getView rather than copied.
 */
package com.zenbeza.watercup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenbeza.healthy.business.http.pojo.UserRanking;
import com.zenbeza.watercup.R;

import java.util.List;

/**
 * 排行榜列表适配器
 */
public class BillbordListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Kept by reference, so whatever the caller later puts in this list is what the next getCount
	 * and getView calls read.
	 */
	public List<UserRanking> userRankingList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public BillbordListAdapter(Context context,
							   List<UserRanking> userRankingList) {
		this.userRankingList = userRankingList;
		inflater = LayoutInflater.from(context);
		// One default icon is shown while loading, for an empty avatar URI and when loading fails;
		// RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_user_icon)
				.showImageForEmptyUri(R.drawable.default_user_icon)
				.showImageOnFail(R.drawable.default_user_icon).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return userRankingList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// A new row is built only when there is no recycled view to reuse; its child views are
			// looked up once and kept in the tag.
			convertView = inflater.inflate(R.layout.billboard_list_item, null);
			holder = new ViewHolder();
			holder.user_icon_img = (ImageView) convertView.findViewById(R.id.user_icon);
			holder.account_tv = (TextView) convertView.findViewById(R.id.account);
			holder.sort_num_tv = (TextView) convertView.findViewById(R.id.sort_num);
			holder.top_three_img = (ImageView) convertView.findViewById(R.id.top_three_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserRanking userRanking = userRankingList.get(position);
		imageLoader.displayImage(userRanking.avatar, holder.user_icon_img,
								 options);
		holder.account_tv.setText(userRanking.email);
		// This must run before setThreeSortImg, which blanks the text for the top three; that way
		// a recycled medal row shown further down gets its rank text back here.
		holder.sort_num_tv.setText(userRanking.rank);
		setThreeSortImg(position, holder.sort_num_tv, holder.top_three_img);
		return convertView;
	}

	private void setThreeSortImg(int position, TextView sort_tv,
								 ImageView top_three_img){
		// The list position decides the medal, not the rank value: index 0 gets the first prize
		// image, and index 3 or later hides the image.
		if (position < 3){
			top_three_img.setVisibility(View.VISIBLE);
		}else{
			top_three_img.setVisibility(View.GONE);
		}
		switch (position){
			case  0 :
				sort_tv.setText("");
				top_three_img.setBackgroundResource(R.drawable.first_prize);
				break;
			case  1 :
				sort_tv.setText("");
				top_three_img.setBackgroundResource(R.drawable.second_prize);
				break;
			case   2 :
				sort_tv.setText("");
				top_three_img.setBackgroundResource(R.drawable.thrid_prize);
				break;
			default:
				top_three_img.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Holds one row's four child views so that getView does not look them up again for a recycled
	 * row.
	 */
	public static class ViewHolder {
		public ImageView user_icon_img;
		public TextView account_tv;
		public TextView sort_num_tv;
		public ImageView top_three_img;
	}
}
