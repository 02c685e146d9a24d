/*
 * Binds Suggest entries to item_mysuggest rows with a fixed icon, a title, the content, and a
 * public or anonymous label.
 */
package com.dalrolix.water.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolix.common.base.BaseDataAdapter;
import com.dalrolix.water.R;
import com.dalrolix.water.entity.Suggest;

import java.util.List;

/**
 * 我的投诉建议适配器
 * 
 *
 */
public class SuggestAdapter extends BaseDataAdapter<Suggest> {

	public SuggestAdapter(Context context, List<Suggest> data) {
		super(context, data);
	}
	
	static class SuggestViewHolder {
		ImageView imageView;
		TextView titleView;
		TextView anonymousView;
		TextView contentView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SuggestViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mysuggest, null);
			holder = new SuggestViewHolder();
			// The ids follow the collect layout's naming: content lands in tv_collTime, the title
			// in tv_name, and the public or anonymous label in tv_address.
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_collTime);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_photo);
			holder.anonymousView = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		} else {
			holder = (SuggestViewHolder) convertView.getTag();
		}
		// The icon background is reset on every bind, so every row shows the same app drawable.
		holder.imageView.setBackgroundResource(R.drawable.app);
		holder.titleView.setText(mData.get(position).getTitle());
		// Only 0 shows the public label "公开"; any other value, e.g. 1, shows the anonymous label
		// "匿名".
		if(mData.get(position).getIsanonymous() == 0){
			holder.anonymousView.setText("公开");
		} else {
			holder.anonymousView.setText("匿名");
		}
		
		holder.contentView.setText(mData.get(position).getContent());
		return convertView;
	}
}
