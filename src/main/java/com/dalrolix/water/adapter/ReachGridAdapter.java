/*
 * Binds Reach items to grid cells showing the name, a level label from AppData.levelNames and a
 * water quality icon. The icon is picked by comparing the item's water level text with
 * AppData.numberLabels. Cells are reused through a holder kept in each view's tag.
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
 * Grid adapter for Reach items. It uses the same row layout as SectionAdapter.
 */
public class ReachGridAdapter extends BaseDataAdapter<Reach> {
	public ReachGridAdapter(Context context, List<Reach> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReachHolder holder;
		if (convertView == null) {
			// Inflating with a null parent drops the layout parameters set on the layout's root.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gvriver, null);
			holder = new ReachHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.levelView = (TextView) convertView.findViewById(R.id.tv_level);
			holder.levelImage = (ImageView) convertView.findViewById(R.id.img_level);
			convertView.setTag(holder);
		} else {
			// A reused view always carries a holder, because each view gets one right after
			// inflation.
			holder = (ReachHolder) convertView.getTag();
		}
		// mData is read directly; getCount gives 0 for a null list, so this line only runs when
		// there is data.
		Reach item = mData.get(position);
		holder.nameView.setText(item.getName());
		// The level must be at least 1, since 1 maps to levelNames[0]. A level of 0 or below, or
		// one past the array's end, throws ArrayIndexOutOfBoundsException.
		holder.levelView.setText(AppData.levelNames[item.getLevel() - 1]);
		String waterLevels = item.getWaterLevel();
		// 水质等级；空或未知的等级不显示图片
		holder.levelImage.setImageDrawable(null);
		if (waterLevels!=null && waterLevels.equals("") == false) {
			// The ifs are not chained; with distinct labels at most one matches, so text equal to
			// numberLabels[2] sets quality_third.
			if (waterLevels.equals(AppData.numberLabels[0])) { // Ⅰ类水
				holder.levelImage.setImageResource(R.drawable.quality_one);
			}

			if (waterLevels.equals(AppData.numberLabels[1])) { // Ⅱ类水
				holder.levelImage.setImageResource(R.drawable.quality_two);
			}

			if (waterLevels.equals(AppData.numberLabels[2])) { // Ⅲ类水
				holder.levelImage.setImageResource(R.drawable.quality_third);
			}

			if (waterLevels.equals(AppData.numberLabels[3])) { // Ⅳ类水
				holder.levelImage.setImageResource(R.drawable.quality_for);
			}

			if (waterLevels.equals(AppData.numberLabels[4])) { // Ⅴ类水
				holder.levelImage.setImageResource(R.drawable.quality_fif);
			}

			if (waterLevels.equals(AppData.numberLabels[5])) { // 劣V
				holder.levelImage.setImageResource(R.drawable.quality_six);
			}
		}
		return convertView;
	}

	static class ReachHolder {
		TextView nameView, levelView;
		ImageView levelImage;
	}
}
