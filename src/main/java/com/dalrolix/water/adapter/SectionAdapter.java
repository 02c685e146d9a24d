/*
 * Shows sections in a row layout with name, control-level label and water-quality class icon. The
 * level string is turned into an index into AppData.controlLevelNames. The water level is matched
 * against AppData.numberLabels to pick one of six icons.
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
import com.dalrolix.water.entity.Section;

import java.util.List;

public class SectionAdapter extends BaseDataAdapter<Section> {
	public SectionAdapter(Context context, List<Section> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SectionHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gvriver, null);
			holder = new SectionHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.levelView = (TextView) convertView.findViewById(R.id.tv_level);
			holder.levelImage = (ImageView) convertView.findViewById(R.id.img_level);
			convertView.setTag(holder);
		} else {
			holder = (SectionHolder) convertView.getTag();
		}
		Section item = mData.get(position);
		holder.nameView.setText(item.getName());
		// The level is a numeric string. Null or the literal "null" shows no level.
		if (item.getLevel() != null && !item.getLevel().equals("null")) {
			// Levels map as follows: 0 and 1 both give controlLevelNames[0], 2 to 5 give entries 1
			// to 4, and anything above 5 gives entry 5. For example, "3" shows
			// controlLevelNames[2]. A level that is not a whole number makes Integer.valueOf throw
			// NumberFormatException.
			if (Integer.valueOf(item.getLevel()) > 5) {
				holder.levelView.setText(AppData.controlLevelNames[5]);
			} else if (Integer.valueOf(item.getLevel()) == 0) {
				holder.levelView.setText(AppData.controlLevelNames[0]);
			} else {
				holder.levelView.setText(AppData.controlLevelNames[Integer.valueOf(item.getLevel()) - 1]);
			}	
		} else {
			// The text is cleared so a recycled row does not keep the previous section's level.
			holder.levelView.setText("");
		}
		String waterLevels = item.getWaterLevel();
		// 水质等级；空或未知的等级不显示图片
		holder.levelImage.setImageDrawable(null);
		// The image was cleared just above, so a null, empty or unmatched label leaves no icon.
		// The checks are separate ifs, so if two labels were equal the later match would win.
		if (waterLevels!=null && waterLevels.equals("") == false) {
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

	static class SectionHolder {
		TextView nameView, levelView;
		ImageView levelImage;
	}
}
