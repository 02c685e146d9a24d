/*
 * ViewPager subclass that only forwards the two standard constructors and adds no behaviour of its
 * own.
 */
package com.dalrolix.water.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主页的分页容器：各页的Fragment由适配器在选中时显示、离开时隐藏
 */
public class LazyViewPager extends ViewPager {

	public LazyViewPager(Context context) {
		super(context);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
