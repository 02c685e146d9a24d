/*
 * Binds Event entries to item_exposure rows: report time, address, content, a status badge chosen
 * by status text, and one thumbnail. The thumbnail is the first report image, else the first close
 * image, else a placeholder. Images load through the shared ImageLoader with the ServerHost base
 * prepended.
 */
package com.dalrolix.water.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.dalrolix.water.entity.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * 曝光台适配器
 * 
 *
 */
public class ExposureAdapter extends BaseDataAdapter<Event>{

	public ExposureAdapter(Context context, List<Event> data) {
		super(context, data);
	}

	/**
	 * Holds the row's views so each is looked up once per inflated layout.
	 */
	static class ExposureViewHolder {
		TextView timeView;
		TextView addressView;
		TextView contentView;
		TextView statusView;
		ImageView imageView;
	}
	
	/**
	 * 自定义适配器，返回指定的布局文件
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExposureViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_exposure, null);
			holder = new ExposureViewHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_reporttime);
			holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.statusView =(TextView) convertView.findViewById(R.id.tv_status);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_reportimg);
			convertView.setTag(holder);
		}else {
			holder = (ExposureViewHolder) convertView.getTag();
		}
		Event event = mData.get(position);
		// Without a report time, the time text is empty.
		if(event.getReportTime() != null){
			holder.timeView.setText(Dates.formatDate(event.getReportTime(), "yyyy-MM-dd HH:mm"));
		} else {
			holder.timeView.setText("");
		}		
		holder.addressView.setText(event.getReportAddress());
		holder.contentView.setText(Util.ToDBC(event.getReportContent()));
		// The row position is stored on the image view and read back below before a photo is
		// loaded.
		holder.imageView.setTag(position);
		
		// Each of four exact status strings picks a badge drawable. A status matching none of them
		// leaves the badge a recycled row already had. getStatus() must not be null, since equals
		// is called on it.
		if (event.getStatus().equals("处理中")) {
			holder.statusView.setBackgroundDrawable(holder.statusView.getResources().getDrawable(R.drawable.handle));
		} else if (event.getStatus().equals("已销案")) {
			holder.statusView.setBackgroundDrawable(holder.statusView.getResources().getDrawable(R.drawable.close));
		} else if (event.getStatus().equals("已结案")) {
			holder.statusView.setBackgroundDrawable(holder.statusView.getResources().getDrawable(R.drawable.end));
		} else if (event.getStatus().equals("待派单")) {
			holder.statusView.setBackgroundDrawable(holder.statusView.getResources().getDrawable(R.drawable.waithandle));
		}
		
		// Report images take priority: an event with both lists non-empty shows its first report
		// image. Close images are used only when there are no report images.
		List<String> photos = new ArrayList<String>(8);
		int index = (Integer)holder.imageView.getTag();
		if (event.getReportImages().size() > 0 && index==position) {
			photos.addAll(event.getReportImages());
			ImageLoader.getInstance().displayImage(ServerHost.url("http://203.0.113.10:9090/") + photos.get(0), holder.imageView);
		} else if (event.getCloseImages().size() > 0 && index==position) {
			photos.addAll(event.getCloseImages());
			ImageLoader.getInstance().displayImage(ServerHost.url("http://203.0.113.10:9090/") + photos.get(0), holder.imageView);
		} else {
			// The placeholder is set explicitly so a recycled row does not keep the previous
			// event's photo.
			holder.imageView.setImageResource(R.drawable.exportnul);
		}
		return convertView;
	}

}
