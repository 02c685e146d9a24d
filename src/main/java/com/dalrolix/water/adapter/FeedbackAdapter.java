/*
 * Binds DbFeedBack entries to item_feedback rows, showing the content, the posting account and the
 * creation time through a view holder kept in each row's tag.
 */
package com.dalrolix.water.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrolix.common.base.BaseDataAdapter;
import com.dalrolix.common.util.Util;
import com.dalrolix.water.R;
import com.dalrolix.water.entity.DbFeedBack;

import java.util.List;

public class FeedbackAdapter extends BaseDataAdapter<DbFeedBack> {

	public FeedbackAdapter(Context context, List<DbFeedBack> data) {
		super(context, data);
	}
	
	/**
	 * Caches the three text views of one inflated row.
	 */
	static class FeedbackViewHolder{
		TextView contentView;
		TextView accountView;
		TextView timeView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedbackViewHolder holder;
		// A null convertView means a new row is inflated; otherwise the holder saved in its tag is
		// reused.
		if (convertView == null) {
			holder = new FeedbackViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_feedback, null);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_contentfk);
			holder.accountView = (TextView) convertView.findViewById(R.id.tv_uploduser);
			holder.timeView =  (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (FeedbackViewHolder) convertView.getTag();
		}
		DbFeedBack feedback = mData.get(position);
		// Content passes through Util.ToDBC before display, while the account and the creation
		// time are set unchanged, with no date formatting.
		holder.contentView.setText(Util.ToDBC(feedback.getContent()));
		holder.accountView.setText(feedback.getAccount());
		holder.timeView.setText(feedback.getCreateTime());
		return convertView;
	}

}
