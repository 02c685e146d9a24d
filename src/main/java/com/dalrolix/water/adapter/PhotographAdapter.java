/*
 * Shows uploaded photographs as rows with region, description, upload time, an optional activity
 * tag badge and the first photo as a thumbnail. The rows and the context come from BaseDataAdapter
 * as mData and mContext. Thumbnails load through the shared ImageLoader, and a placeholder
 * drawable is used when there is no usable first photo.
 */
package com.dalrolix.water.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.base.BaseDataAdapter;
import com.dalrolix.common.util.Dates;
import com.dalrolix.common.util.Util;
import com.dalrolix.water.R;
import com.dalrolix.water.config.AppData;
import com.dalrolix.water.entity.Photo;
import com.dalrolix.water.entity.Photograph;

import java.util.List;

public class PhotographAdapter extends BaseDataAdapter<Photograph> {
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
			.cacheOnDisk(true).build();

	public PhotographAdapter(Context context, List<Photograph> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotographHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photograph, null);
			holder = new PhotographHolder();
			holder.descriptionView = (TextView) convertView.findViewById(R.id.tv_description);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tagView = (TextView) convertView.findViewById(R.id.tv_tag);
			holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
			holder.photoView = (ImageView) convertView.findViewById(R.id.img_photo);
			convertView.setTag(holder);
		} else {
			holder = (PhotographHolder) convertView.getTag();
		}

		Photograph photograph = mData.get(position);
		holder.addressView.setText(photograph.getRegionName());
		holder.descriptionView.setText(Util.ToDBC(photograph.getDescription()));
		// The upload date is shown to the minute.
		holder.dateView.setText(Dates.formatDate(photograph.getUploadDate(), "yyyy-MM-dd HH:mm"));
		// A null or empty tag name hides the badge. Only the first two names in
		// AppData.activityNames choose a badge background.
		if (TextUtils.isEmpty(photograph.getTagName())) {
			holder.tagView.setVisibility(View.GONE);
		} else {
			holder.tagView.setVisibility(View.VISIBLE);
			if (photograph.getTagName().equals(AppData.activityNames[0])) {
				holder.tagView.setBackgroundDrawable(holder.tagView.getResources().getDrawable(R.drawable.river_beautyactivity));
			} else if (photograph.getTagName().equals(AppData.activityNames[1])) {
				holder.tagView.setBackgroundDrawable(holder.tagView.getResources().getDrawable(R.drawable.river_qingsanhe));
			}
		}
		List<Photo> images = photograph.getPhotos();
		if (images != null && images.size() > 0) {
			Photo image = images.get(0);
			// The first photo's URL is stored as the tag of the recycled ImageView before loading.
			// A null first photo clears the tag.
			holder.photoView.setTag(image == null ? null : image.getUrl());
			if (image != null && image.getUrl() != null && holder.photoView.getTag().equals(image.getUrl())) {
				// The photo's relative path is appended to the base URL from ServerHost.
				ImageLoader.getInstance().displayImage(ServerHost.url("http://203.0.113.10:9090/") + image.getUrl(),
						holder.photoView);
			} else {
				// The placeholder is set whenever the first photo or its URL is null, so a
				// recycled row never keeps an old thumbnail.
				holder.photoView.setImageResource(R.drawable.exportnul);
			}

		} else {
			holder.photoView.setImageResource(R.drawable.exportnul);
		}
		return convertView;
	}

	static class PhotographHolder {
		TextView descriptionView, dateView, tagView, addressView;
		ImageView photoView;
	}
}
