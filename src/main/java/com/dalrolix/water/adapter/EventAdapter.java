/*
 * Binds DbEvent entries to item_event rows through a reused view holder. Each row shows the
 * address, content and report time, plus a thumbnail of the event's first image loaded with the
 * shared ImageLoader.
 */
package com.dalrolix.water.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.base.BaseDataAdapter;
import com.dalrolix.common.util.Dates;
import com.dalrolix.common.util.Util;
import com.dalrolix.water.R;
import com.dalrolix.water.entity.DbEvent;

import java.util.List;

/**
 * 我的上报事件适配器
 * 
 *
 */
public class EventAdapter extends BaseDataAdapter<DbEvent> {
	public EventAdapter(Context context, List<DbEvent> data) {
		super(context, data);
	}

	static class EventViewHolder {
		TextView timeView;
		TextView addressView;
		TextView contentView;
		ImageView imageView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventViewHolder holder;
		if (convertView == null) {
			holder = new EventViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_event, null);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_reporttime);
			holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_photo);
			// Stores the holder in the tag so recycled rows reuse the looked-up views instead of
			// searching again.
			convertView.setTag(holder);
		} else {
			holder = (EventViewHolder) convertView.getTag();
		}
		DbEvent event = mData.get(position);	
		
		holder.addressView.setText(event.getAddress());
		holder.contentView.setText(Util.ToDBC(event.getContent()));
		// Formatted to minute precision with a 24-hour clock.
		holder.timeView.setText(Dates.formatDate(event.getDate(), "yyyy-MM-dd HH:mm"));
		
		if (!TextUtils.isEmpty(event.getImages())) {
			// Images are one string separated by semicolons, and only the first path is shown,
			// prefixed with the base from ServerHost.url; e.g. for "a.jpg;b.jpg" only a.jpg loads.
			String[] photos = event.getImages().split(";");
			ImageLoader.getInstance().displayImage(ServerHost.url("http://203.0.113.10:9090/") + photos[0], holder.imageView);
		} else {
			// Cancelling first stops a load started for this view's previous row from landing
			// after the fallback icon is set.
			ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
			holder.imageView.setImageDrawable(null);
			holder.imageView.setBackgroundResource(R.drawable.app);
		}
		
		return convertView;
	}
}
