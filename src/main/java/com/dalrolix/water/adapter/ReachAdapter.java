/*
 * Binds Reach entries to item_mycollect rows: the name, the water level in the address slot, and
 * the level's name from AppData.levelNames in the time slot.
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
import com.dalrolix.water.config.AppData;
import com.dalrolix.water.entity.Reach;

import java.util.List;

/**
 * 收藏适配器
 * 
 *
 */
public class ReachAdapter extends BaseDataAdapter<Reach> {
	
	public ReachAdapter(Context context, List<Reach> data) {
		super(context, data);
	}
	
	static class ReachViewHolder {
		ImageView imageView;
		TextView nameView;
		TextView addressView;
		TextView timeView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReachViewHolder holder;
		// A new row is inflated only when no view is recycled; otherwise the holder saved in its
		// tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mycollect, null);
			holder = new ReachViewHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_collTime);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_photo);
			holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		} else {
			holder = (ReachViewHolder) convertView.getTag();
		}
		holder.nameView.setText(mData.get(position).getName());
		
		// The water level goes into tv_address. The level used below must lie in 1..5, since 0 or
		// 6 would index outside levelNames and throw ArrayIndexOutOfBoundsException.
		holder.addressView.setText(mData.get(position).getWaterLevel());
		// Levels run from 1 to 5, so level 3 shows "县级".
		holder.timeView.setText(AppData.levelNames[mData.get(position).getLevel() - 1]);
		return convertView;
	}
}
