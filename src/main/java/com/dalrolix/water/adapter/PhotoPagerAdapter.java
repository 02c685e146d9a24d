/*
 * Pages through a list of photo paths, inflating one item_photo_pager view per page. Each page's
 * image loads from the ServerHost base through the shared ImageLoader, and the view is removed
 * when the pager discards the page.
 */
package com.dalrolix.water.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.water.R;

import java.util.List;

/**
 * 图片预览适配器
 *
 */
public class PhotoPagerAdapter extends PagerAdapter {

	private Context context;
	
	private List<String> photos;

	public PhotoPagerAdapter(Context context, List<String> photos) {
		this.context = context;
		this.photos = photos;
	}

	@Override
	public int getCount() {
		// A null list shows no pages.
		return photos == null ? 0 : photos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflating with attachToRoot false and then calling addView attaches the page once. The
		// view itself is returned as the page key, which isViewFromObject compares by equals.
		View view = LayoutInflater.from(context).inflate(R.layout.item_photo_pager, container, false);
		ImageView imgPhoto = (ImageView) view.findViewById(R.id.img_photo);
		ProgressBar pbLoad = (ProgressBar) view.findViewById(R.id.pb_load);
		
		ImageLoader.getInstance().displayImage(ServerHost.url("http://203.0.113.10:9090/") + photos.get(position), imgPhoto);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
}
