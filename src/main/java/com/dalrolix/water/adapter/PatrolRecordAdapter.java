/*
 * Binds PatrolRecord entries to item_parotral_record rows with a title, content and a
 * non-scrolling grid of the record's photos driven by a PhotoAdapter. Tapping a photo opens
 * ShowPhotographActivity with the tapped index and the record's full photo list.
 */
package com.dalrolix.water.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dalrolix.common.base.BaseDataAdapter;
import com.dalrolix.water.R;
import com.dalrolix.water.entity.PatrolRecord;
import com.dalrolix.water.ui.photograph.ShowPhotographActivity;
import com.dalrolix.water.widget.GridViewNoScroll;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡河记录适配器
 * 
 *
 */
public class PatrolRecordAdapter extends BaseDataAdapter<PatrolRecord> {
	public PatrolRecordAdapter(Context context, List<PatrolRecord> data) {
		super(context, data);
	}

	/**
	 * The grid and its adapter live with the row, and the adapter is replaced on each bind.
	 */
	static class PatrolRecordViewHolder {
		TextView contentView;
		TextView titleView;
		private GridViewNoScroll photoGrid;
		private PhotoAdapter photoAdapter;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PatrolRecordViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_parotral_record, null);
			holder = new PatrolRecordViewHolder();
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.photoGrid = (GridViewNoScroll) convertView.findViewById(R.id.gv_photo);
			convertView.setTag(holder);
		} else {
			holder = (PatrolRecordViewHolder) convertView.getTag();
		}
		holder.contentView.setText(mData.get(position).getContent());
		holder.titleView.setText(mData.get(position).getTitle());
		// A fresh PhotoAdapter on each bind makes a recycled row's grid show this record's photos
		// rather than the previous record's.
		holder.photoAdapter = new PhotoAdapter(mContext, mData.get(position).getPhotos());
		
		@SuppressWarnings("deprecation")
		DisplayImageOptions options = 
				new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.jia)
				.showImageForEmptyUri(R.drawable.jia)
				.showImageOnFail(R.drawable.jia)
				.showImageOnLoading(R.drawable.jia)
				.cacheInMemory(false).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();
		
		holder.photoGrid.setAdapter(holder.photoAdapter);
		// the record of this row, not the clicked photo's index, supplies the photo list
		final int recordPosition = position;
		// The click listener is also replaced on every bind, so a recycled row opens the photos of
		// its current record.
		holder.photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent pagerIntent = new Intent(mContext, ShowPhotographActivity.class);
				// The grid's own position, the tapped photo index, is sent as the starting page;
				// e.g. tapping the third photo sends 2.
				pagerIntent.putExtra("position", position);
				// The cast requires getPhotos() to return an ArrayList; any other List type would
				// throw ClassCastException here.
				pagerIntent.putStringArrayListExtra("photos", (ArrayList<String>)mData.get(recordPosition).getPhotos());
				mContext.startActivity(pagerIntent);
			}
		});
		return convertView;
	}
}
