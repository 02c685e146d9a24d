/*
 * Shows a list of in-memory bitmaps as rows, each with a delete button whose click passes the row
 * position to an OnPhotoDeleteListener. The last row hides its button's parent. The click handler
 * is attached only when a row view is first inflated, so the listener must be set before the list
 * first draws its rows.
 */
package com.dalrolix.water.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dalrolix.water.R;
import com.dalrolix.water.callback.OnPhotoDeleteListener;

import java.util.List;

/**
 * 图片展示适配器
 * 
 *
 */
public class CameraPhotoAdapter extends BaseAdapter {

	private Context context;
	
	private List<Bitmap> bitmaps;
	
	private OnPhotoDeleteListener deleteListener;
	
	private boolean hasDeleteListener;
	
	public CameraPhotoAdapter(Context context, List<Bitmap> bitmaps) {
		this.context = context;
		this.bitmaps = bitmaps;
	}

	@Override
	public int getCount() {
		return bitmaps == null ? 0 : bitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the count give null instead of throwing; e.g. with 3 bitmaps,
		// position 3 returns null.
		return position < getCount() ? bitmaps.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setOnPhotoDeleteListener(OnPhotoDeleteListener deleteListener){
		// The flag is read only while inflating new rows, so rows already created keep whatever
		// handler they had.
		this.hasDeleteListener = deleteListener != null;
		this.deleteListener = deleteListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CameraViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_camera, null);
			
			holder = new CameraViewHolder();
			// 照片
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_photo);
			// 移除按钮
			holder.deleteButton = (ImageButton) convertView.findViewById(R.id.ibtn_del);
			if(hasDeleteListener){
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position comes from the button tag, which is set on every bind, so a
						// recycled row reports its current position.
						int position = (Integer)v.getTag();
						deleteListener.onPhotoDeleted(position);
					}
				});
			}
			convertView.setTag(holder);
		} else {
			holder = (CameraViewHolder) convertView.getTag();
		}
		
		// With a count of 3, position 2 is the last row, so its button's parent is set to GONE.
		holder.deleteButton.setTag(position);
		
		((View) holder.deleteButton.getParent()).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
		
		holder.imageView.setImageBitmap(bitmaps.get(position));

		return convertView;
	}
	
	static class CameraViewHolder {
		ImageView imageView;
		ImageButton deleteButton;
	}

}
