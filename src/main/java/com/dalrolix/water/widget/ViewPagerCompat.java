/*
 * Lets horizontal drags that start on an embedded map view move the map instead of flipping pages.
 */
package com.dalrolix.water.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ViewPagerCompat extends ViewPager {
	public ViewPagerCompat(Context context) {
		super(context);
	}

	public ViewPagerCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// The class is matched by its exact name string, so a subclass of that map view falls
		// through to the default check.
		if(v.getClass().getName().equals("com.baidu.mapapi.map.MapView")) {
			// 处理百度地图
			return true;
		}else{
			// 处理其他情况
			return super.canScroll(v, checkV, dx, x, y);
		}
	}
}
