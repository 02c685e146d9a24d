/*
 * Lists reaches found by a search, showing name and region. Reaches that have children also get a
 * button that reports the reach id to an OnChildrenReachListener. The button's click listener is
 * attached once, when the row is inflated, and reads the id from the button's tag at click time.
 * As a result, a recycled row reports the reach it currently shows.
 */
package com.dalrolix.water.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.dalrolix.common.base.BaseDataAdapter;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.callback.OnChildrenReachListener;
import com.dalrolix.water.entity.Reach;

import java.util.List;

public class SearchReachAdapter extends BaseDataAdapter<Reach> {
	private final DbUtils dbUtils = WaterApp.getDbUtils();
	private OnChildrenReachListener childrenListener;
	private boolean listenerSet;

	public SearchReachAdapter(Context context, List<Reach> data) {
		super(context, data);
	}

	/**
	 * Set this before any child button can be tapped, because the click handler calls the listener
	 * directly.
	 */
	public void setOnChildrenReachListener(OnChildrenReachListener listener) {
		listenerSet = listener != null;
		childrenListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SearchReachHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_searchallriver, null);
			holder = new SearchReachHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
			holder.nextReachLayout = (RelativeLayout) convertView.findViewById(R.id.rl_nextreach);

			holder.nextReachLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds the reach id set in getView. toString turns it into the string
					// the listener expects.
					childrenListener.onChildrenReached(v.getTag().toString());
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (SearchReachHolder) convertView.getTag();
		}

		Reach item = mData.get(position);
		holder.nameView.setText(item.getName());
		holder.addressView.setText(item.getRegion());
		if (item.isHasChild()) {
			holder.nextReachLayout.setVisibility(View.VISIBLE);
			// The id is refreshed on every bind, since the listener itself is created only once
			// per inflated row.
			holder.nextReachLayout.setTag(item.getId());
		} else {
			// INVISIBLE rather than GONE keeps the button's space, so rows with and without
			// children line up.
			holder.nextReachLayout.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class SearchReachHolder {
		TextView nameView, addressView;
		RelativeLayout nextReachLayout;
	}
}
