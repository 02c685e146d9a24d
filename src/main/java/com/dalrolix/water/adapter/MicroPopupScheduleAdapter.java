/*
 * Binds a list of MicroRegionInfo rows to a list view, one row per region, showing its name, the
 * getSum and getYjm counts, and a percent text. Each row view is inflated once, and its TextViews
 * are cached in a ViewHolder stored as the view tag, so recycled rows skip the findViewById
 * lookups.
 */
package com.dalrolix.water.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrolix.water.R;
import com.dalrolix.water.entity.MicroRegionInfo;

import java.util.List;

public class MicroPopupScheduleAdapter extends BaseAdapter {

	private List<MicroRegionInfo> micros;
	private Context context;
	private LayoutInflater inflater;

	public MicroPopupScheduleAdapter(Context context,
			List<MicroRegionInfo> micros) {
		super();
		this.context = context;
		this.micros = micros;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		return micros.size();
	}

	public Object getItem(int position) {
		return micros.get(position);
	}

	/**
	 * The list position doubles as the id, so ids are stable only while the list is not reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null convertView means no recycled row is available, so a new one is inflated and tagged;
	 * otherwise the holder from the earlier inflate is reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_micro_popupschedule,
					null);
			holder.regionName = (TextView) convertView
					.findViewById(R.id.tv_city);
			holder.oldCount = (TextView) convertView
					.findViewById(R.id.tv_oldcount);
			holder.newCount = (TextView) convertView
					.findViewById(R.id.tv_newcount);
			holder.percent = (TextView) convertView
					.findViewById(R.id.tv_percent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MicroRegionInfo micro = micros.get(position);

		holder.regionName.setText(micro.getRegionname());
		// Concatenation makes the count a String, so the CharSequence overload of setText is used;
		// a bare int would be taken as a string resource id.
		holder.oldCount.setText(micro.getSum() + "");
		holder.newCount.setText(micro.getYjm() + "");
		// The progress text is shown only when getYjm is non-zero; with getYjm of 0 the row shows
		// "0" whatever getProgress holds.
		if(micro.getYjm()!= 0){
			holder.percent.setText(micro.getProgress());
		}else{
			holder.percent.setText("0");
		}
		return convertView;
	}

	class ViewHolder {
		TextView regionName;
		TextView oldCount;
		TextView newCount;
		TextView percent;
	}
}
