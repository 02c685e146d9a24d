/*
 * Lists locus records, showing each record's date and user name. Child views are cached in a
 * holder kept in the row's tag, so recycled rows skip the lookups.
 */
package com.dalrolix.water.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrolix.water.R;
import com.dalrolix.water.entity.LocusRecord;

import java.util.List;

public class LocusRecordAdapter extends BaseAdapter {
	private List<LocusRecord> records;
	private Context context;

	public LocusRecordAdapter(Context context, List<LocusRecord> records) {
		this.records = records;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The list must not be null. The adapter keeps the caller's list, so edits to it appear
		// after notifyDataSetChanged.
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocusRecordHolder holder = null;
		// Views are looked up only on inflation. A recycled convertView already carries its
		// holder.
		if (convertView == null) {
			holder = new LocusRecordHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_protralrecord,
					null);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.riverNameView = (TextView) convertView.findViewById(R.id.tv_rivername);
			holder.personView = (TextView) convertView.findViewById(R.id.tv_person);
			
			convertView.setTag(holder);
		} else {
			holder = (LocusRecordHolder) convertView.getTag();
		}
		holder.timeView.setText(records.get(position).getDate());
		holder.personView.setText(records.get(position).getUserName());
		return convertView;
	}

	static class LocusRecordHolder {
		TextView timeView, riverNameView, personView;
	}
}
