/*
 * Shows a grid or list of photo paths, loading each one through the shared ImageLoader from the
 * server base given by ServerHost.url.
 */
package com.dalrolix.water.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.base.BaseDataAdapter;
import com.dalrolix.water.R;

import java.util.List;

/**
 * 图片展示适配器
 * 
 *
 */
public class PhotoAdapter extends BaseDataAdapter<String> {

	/**
	 * Creates the adapter without an initial list.
	 */
	public PhotoAdapter(Context context) {
		super(context);
	}

	public PhotoAdapter(Context context, List<String> photos) {
		super(context, photos);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView mPhoto;
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photo, null);
			mPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
			// The ImageView itself is the tag, so a single-view row needs no holder class.
			convertView.setTag(mPhoto);
		} else {
			mPhoto = (ImageView) convertView.getTag();
		}
		
		// The loader is asked on every bind, so a recycled cell is pointed at its new path.
		ImageLoader.getInstance().displayImage(ServerHost.url("http://203.0.113.10:9090/") + mData.get(position), mPhoto);
	
		return convertView;
	}
	
	
}
