/*
 * Binds Notice entries to item_notice rows with the title, publish date and publisher, reusing a
 * view holder stored in each row's tag.
 */
package com.dalrolix.water.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrolix.common.base.BaseDataAdapter;
import com.dalrolix.common.util.Dates;
import com.dalrolix.common.util.Util;
import com.dalrolix.water.R;
import com.dalrolix.water.entity.Notice;

import java.util.List;

public class NoticeAdapter extends BaseDataAdapter<Notice> {

	public NoticeAdapter(Context context, List<Notice> data) {
		super(context, data);
	}
	
	/**
	 * Caches the title, date and publisher views, found once when a row is inflated.
	 */
	static class NoticeViewHolder {
		TextView titleView;
		TextView pubdateView;
		TextView publisherView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice, null);
			holder = new NoticeViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.pubdateView = (TextView) convertView.findViewById(R.id.tv_pubdate);
			holder.publisherView = (TextView) convertView.findViewById(R.id.tv_publisher);
			convertView.setTag(holder);
		} else {
			holder = (NoticeViewHolder) convertView.getTag();
		}
		Notice notice = mData.get(position);
		// The title goes through Util.ToDBC before display; the publisher is set unchanged.
		holder.titleView.setText(Util.ToDBC(notice.getTitle()));
		// Only the day is shown, formatted year-month-day with no time.
		holder.pubdateView.setText(Dates.formatDate(notice.getPubdate(), "yyyy-MM-dd"));
		holder.publisherView.setText(notice.getPublisher());
		return convertView;
	}

}
