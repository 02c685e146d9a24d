/*
 * Supplies count, item and id for a list adapter backed by a list held by reference, so subclasses
 * only write getView.
 */
package com.dalrolix.common.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表数据适配器基类，子类只需实现getView
 */
public abstract class BaseDataAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mData;

	public BaseDataAdapter(Context context) {
		this.mContext = context;
	}

	public BaseDataAdapter(Context context, List<T> data) {
		this.mContext = context;
		this.mData = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view never asks for a row.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		// A null list gives null; otherwise a position outside the list throws.
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when items move.
		return position;
	}
}
