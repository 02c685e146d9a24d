/*
 * Fills a drawer menu in which each row shows a title from the given array and the icon at the
 * same index in a fixed list of five drawables. Child views are cached in a holder stored in the
 * row's tag, so reused rows skip the lookups.
 */
package com.dalrolix.water.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolix.water.R;

public class DrawerAdapter extends BaseAdapter {
	private Context context;
	private String[] titles;
	/**
	 * Icons are matched to titles by index, so the titles array must follow this order and hold at
	 * most five entries.
	 */
	private int[] iconIds = { R.drawable.drawer_tousu, R.drawable.draw_suggest,
			R.drawable.drawer_collert, R.drawable.drawer_setting, R.drawable.drawer_about, };

	public DrawerAdapter(Context context, String titles[]) {
		this.context = context;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		// A null titles array gives an empty menu instead of an exception.
		return null == titles ? 0 : titles.length;
	}

	@Override
	public Object getItem(int position) {
		return position < getCount() ? titles[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrawerHolder holder = null;
		// findViewById runs only when a row is inflated. Recycled rows get their child views back
		// from the holder in the tag.
		if (convertView == null) {
			holder = new DrawerHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_drawer, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_jiantou);
			convertView.setTag(holder);
		} else {
			holder = (DrawerHolder) convertView.getTag();
		}
		holder.nameView.setText(titles[position]);
		holder.iconView.setImageDrawable(holder.nameView.getResources().getDrawable(iconIds[position]));
		return convertView;
	}

	static class DrawerHolder {
		TextView nameView;
		ImageView iconView, arrowView;
		
	}
}
