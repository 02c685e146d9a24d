/*
 * Binds Micro entries to item_micro rows. Each row shows a place name joined from four region
 * parts, the name, the responsible person and phone with fixed labels, a colored status badge from
 * the state code, and a fixed placeholder image. Unlike the adapters built on BaseDataAdapter, it
 * keeps its own list and context.
 */
package com.dalrolix.water.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolix.water.R;
import com.dalrolix.water.entity.Micro;

import java.util.List;

/**
 * 微河之窗适配器
 * 
 *
 */
public class MicroAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<Micro> micros;
	private Context context;

	
	/**
	 * The list must be non-null, because getCount and getItem use it without a check, and getItem
	 * does not range-check positions.
	 */
	public MicroAdapter(Context context, List<Micro> micros) {
		this.context = context;
		this.micros = micros;
		inflater = (LayoutInflater) this.context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return micros.size();
	}

	@Override
	public Object getItem(int position) {
		return micros.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class MicroViewHolder {
		TextView timeView;
		TextView addressView;
		TextView nameView;
		TextView chairmanView;
		TextView phoneView;
		ImageView imageView;
		TextView statusView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MicroViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_micro, null);
			holder = new MicroViewHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_reporttime);
			holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_reportimg);
			holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
			holder.chairmanView = (TextView) convertView.findViewById(R.id.tv_chairman);
			holder.phoneView = (TextView) convertView.findViewById(R.id.tv_cellphone);
			convertView.setTag(holder);
		}else {
			holder = (MicroViewHolder) convertView.getTag();
		}
		Micro micro = micros.get(position);
		if (micro != null) {
			// Joins city, county, town and village in that order with no separator, skipping empty
			// or null parts; e.g. city "A", an empty county and town "B" give "AB".
			String address = "";
			if (!TextUtils.isEmpty(micro.getCity())) {
				address += micro.getCity();
			}
			if (!TextUtils.isEmpty(micro.getCounty())) {
				address += micro.getCounty();
			}
			if (!TextUtils.isEmpty(micro.getTown())) {
				address += micro.getTown();
			}
			if (!TextUtils.isEmpty(micro.getVillage())) {
				address += micro.getVillage();
			}
			holder.addressView.setText(address);
			holder.nameView.setText(micro.getName());
			// The prefixes are fixed labels; a null username or phone is concatenated as the text
			// "null".
			holder.chairmanView.setText("责任河长：" + micro.getUsername());
			holder.phoneView.setText("联系电话：" + micro.getCellphone());
			// Only state 1 shows the green label; every other value, including 0, shows the red
			// one.
			if(micro.getState() == 1 ) {
				holder.statusView.setText("已剿灭");
				holder.statusView.setBackgroundColor(Color.parseColor("#17b925"));
			} else {
				holder.statusView.setText("未剿灭");
				holder.statusView.setBackgroundColor(Color.parseColor("#ff0000"));
			}
		}
		// The image is always the placeholder, set on every bind regardless of the entry.
		holder.imageView.setImageDrawable(holder.addressView.getResources().getDrawable(R.drawable.exportnul));			
		return convertView;
	}

}
