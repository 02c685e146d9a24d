/*
 * Lists monitoring sections with their region, water-quality class icon and four readings:
 * dissolved oxygen, chemical oxygen demand, ammonia nitrogen and total phosphorus. The readings
 * come from four maps keyed by section id, given at construction. Each value is printed and its
 * cell coloured with one of six grade colours. Dissolved oxygen is graded higher-is-better and the
 * other three lower-is-better. Sections missing from any map show zeros instead.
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

import java.util.HashMap;
import java.util.List;

public class QualityAdapter extends BaseDataAdapter<Section> {
	private HashMap<String, Float> doValues;//溶氧值
	private HashMap<String, Float> codValues;//化学需氧量
	private HashMap<String, Float> nhValues;//氨氮
	/**
	 * Total phosphorus readings, keyed by section id like the other three maps.
	 */
	private HashMap<String, Float> tpValues;
	/**
	 * The maps are kept by reference, so entries added later appear only when the list redraws.
	 */
	public QualityAdapter(Context context, List<Section> data, HashMap<String, Float> doValues,HashMap<String, Float> codValues,HashMap<String, Float> nhValues,HashMap<String, Float> tpValues) {
		super(context, data);
		this.doValues = doValues;
		this.codValues = codValues;
		this.nhValues=nhValues;
		this.tpValues=tpValues;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QualityHolder holder;
		if (convertView == null) {
			holder = new QualityHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_quality, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.qality_name);
			holder.areaView = (TextView) convertView.findViewById(R.id.qality_area);
			holder.doView = (TextView) convertView.findViewById(R.id.tv_do);
			holder.codView = (TextView) convertView.findViewById(R.id.tv_cod);
			holder.nhView=(TextView) convertView.findViewById(R.id.tv_nh);
			holder.tpView=(TextView) convertView.findViewById(R.id.tv_tp);
			holder.levelImage = (ImageView) convertView.findViewById(R.id.iv_waterlevel);
			convertView.setTag(holder);
		} else {
			holder = (QualityHolder) convertView.getTag();
		}
		// The position is tagged on the name view and read back below as p before the readings are
		// shown.
		holder.nameView.setTag(position);
		Section item = mData.get(position);
		holder.areaView.setText(item.getRegion());
		holder.nameView.setText(item.getName());

		// The class label is matched against AppData.numberLabels in order: index 0 uses
		// quality_one, and so on up to index 5, which uses quality_six.
		if (item.getWaterLevel().equals(AppData.numberLabels[0])) {
			holder.levelImage.setBackgroundResource(R.drawable.quality_one);
		} else if (item.getWaterLevel().equals(AppData.numberLabels[1])) {
			holder.levelImage.setBackgroundResource(R.drawable.quality_two);
		} else if (item.getWaterLevel().equals(AppData.numberLabels[2])) {
			holder.levelImage.setBackgroundResource(R.drawable.quality_third);
		} else if (item.getWaterLevel().equals(AppData.numberLabels[3])) {
			holder.levelImage.setBackgroundResource(R.drawable.quality_for);
		} else if (item.getWaterLevel().equals(AppData.numberLabels[4])) {
			holder.levelImage.setBackgroundResource(R.drawable.quality_fif);
		} else if (item.getWaterLevel().equals(AppData.numberLabels[5])) {
			holder.levelImage.setBackgroundResource(R.drawable.quality_six);
		}
		int p = (Integer) holder.nameView.getTag();
		// Values show only when all four maps are non-empty and each of them has this id.
		if(doValues.size()>0&& codValues.size() >0&&nhValues.size()>0
				&&tpValues.size()>0&&doValues.containsKey(item.getId())&&codValues.containsKey(item.getId())
				&&nhValues.containsKey(item.getId())&&tpValues.containsKey(item.getId())&&p==position){
			holder.doView.setText(String.valueOf(doValues.get(item.getId())));
			holder.codView.setText(String.valueOf(codValues.get(item.getId())));
			holder.nhView.setText(String.valueOf(nhValues.get(item.getId())));
			holder.tpView.setText(String.valueOf(tpValues.get(item.getId())));

			// The containsKey checks above guarantee each map has an entry for this id, so these
			// lookups find a value.
			float doValue=doValues.get(item.getId());
			float codValue=codValues.get(item.getId());
			float nhValue=nhValues.get(item.getId());
			float tpValue=tpValues.get(item.getId());
			// 溶解氧
			if (doValue >= 7.5) {// 1 级
				holder.doView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_one));
			} else if (doValue >= 6 && doValue < 7.5) {// 2 级
				holder.doView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_two));
			} else if (doValue >= 5 && doValue < 6) {// 3 级
				holder.doView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_third));
			} else if (doValue >= 3 && doValue < 5) {// 4 级
				holder.doView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_four));
			} else if (doValue >= 2 && doValue < 3) {// 5 级
				holder.doView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_fif));
			} else {// 6级
				holder.doView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_six));
			}

			// 化学需氧量色
			if (codValue <= 2) {// 1 级
				holder.codView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_one));
			} else if (codValue > 2&& codValue <= 4) {// 2 级
				holder.codView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_two));
			} else if (codValue > 4 && codValue <= 6) {// 3 级
				holder.codView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_third));
			} else if (codValue > 6&& codValue <= 10) {// 4 级
				holder.codView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_four));
			} else if (codValue > 10 && codValue <= 15) {// 5 级
				holder.codView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_fif));
			} else {// 6级
				holder.codView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_six));
			}
			//氨
			if (nhValue <= 0.15) {// 1 级
				holder.nhView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_one));
			} else if (nhValue > 0.15&& nhValue <= 0.5) {// 2 级
				holder.nhView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_two));
			} else if (nhValue > 0.5 && nhValue <= 1.0) {// 3 级
				holder.nhView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_third));
			} else if (nhValue > 1.0&& nhValue <= 1.5) {// 4 级
				holder.nhView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_four));
			} else if (nhValue > 1.5 && nhValue <= 2.0) {// 5 级
				holder.nhView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_fif));
			} else {// 6级
				holder.nhView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_six));
			}
			//总磷
			if (tpValue <= 0.02) {// 1 级
				holder.tpView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_one));
			} else if (tpValue > 0.02&& tpValue <= 0.1) {// 2 级
				holder.tpView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_two));
			} else if (tpValue > 0.1 && tpValue <= 0.2) {// 3 级
				holder.tpView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_third));
			} else if (tpValue > 0.2&& tpValue <= 0.3) {// 4 级
				holder.tpView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_four));
			} else if (tpValue > 0.3 && tpValue <= 0.4) {// 5 级
				holder.tpView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_fif));
			} else {// 6级
				holder.tpView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_six));
			}

		}else{// 无数据时显示默认值
			// Each reading shows 0.0, and the colours follow where zero falls on each scale: grade
			// 6 for dissolved oxygen, since 0 is below 2, and grade 1 for the other three.
			holder.doView.setText(String.valueOf(0.0));
			holder.codView.setText(String.valueOf(0.0));
			holder.nhView.setText(String.valueOf(0.0));
			holder.tpView.setText(String.valueOf(0.0));
			holder.doView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_six));
			holder.codView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_one));
			holder.nhView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_one));
			holder.tpView.setBackgroundColor(holder.areaView.getResources().getColor(R.color.water_quality_one));
		}
		return convertView;
	}

	static class QualityHolder {
		TextView nameView, areaView, doView, codView,nhView,tpView;
		ImageView levelImage;
	}
}
