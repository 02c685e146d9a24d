package com.dalrolix.water.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Pages through a fixed list of prebuilt views. Each view is its own page key, compared by
 * identity.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private Context context;

	private List<View> views;

	public ViewPagerAdapter(Context context, List<View> views) {
		this.context = context;
		this.views = views;
	}

	@Override
	public int getCount() {
		// The list must not be null, because there is no null guard here.
		return views.size();
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView(views.get(arg1));
	}

	@Override
	public Object instantiateItem(View arg0, int arg1) {
		if (arg1 >= views.size()) {
			arg1 = 1;
		}
		((ViewPager) arg0).addView(views.get(arg1));
		return views.get(arg1);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
