/*
 * Shows a list of strings as single-choice text rows, highlighting the row whose text equals the
 * current selection and passing taps to an optional ItemClickListener. Rows are read from the
 * constructor's list, with the items array used only as a fallback. getView tags each row with its
 * position. The one shared click listener reads that tag, stores the new selection and redraws the
 * list before the outside listener is told.
 */
package com.dalrolix.water.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalrolix.water.R;

import java.util.List;

public class ChooseAdapter extends ArrayAdapter<String> {
	private List<String> data;
	private String[] items;
	/**
	 * This is -1 until a row is chosen. getView decides the highlight by comparing text with
	 * selectedItem, not by this index.
	 */
	private int selectedPosition = -1;
	private String selectedItem = "";

	private Context context;
	private int normalBackgroundRes;
	private Drawable selectedBackground;
	private float textSize;
	private View.OnClickListener clickListener;
	private ItemClickListener itemClickListener;

	public ChooseAdapter(Context context, List<String> data, int selectedBackgroundRes,
			int normalBackgroundRes) {
		super(context, R.string.no_data, data);
		this.context = context;
		this.data = data;
		// The selected drawable is loaded once and shared by every highlighted row, while the
		// normal background is loaded again for each row in getView.
		this.selectedBackground = context.getResources().getDrawable(selectedBackgroundRes);
		this.normalBackgroundRes = normalBackgroundRes;
		initClickListener();
	}

	private void initClickListener() {
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag is the Integer that getView set on this row, so a recycled view always
				// reports the position it currently shows.
				selectedPosition = (Integer) view.getTag();
				// The selection is stored and the list refreshed before the callback, so the
				// listener already sees the new highlight.
				setSelectedPosition(selectedPosition);
				if (itemClickListener != null) {
					itemClickListener.onItemClick(view, selectedPosition);
				}
			}
		};
	}

	/**
	 * Stores the index and the text at it, then redraws. A position at or past the end of the
	 * list, with no items array to fall back on, changes nothing.
	 */
	public void setSelectedPosition(int selectedPosition) {
		if (data != null && selectedPosition < data.size()) {
			this.selectedPosition = selectedPosition;
			this.selectedItem = data.get(selectedPosition);
			this.notifyDataSetChanged();
		} else if (items != null && selectedPosition < items.length) {
			this.selectedPosition = selectedPosition;
			this.selectedItem = items[selectedPosition];
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Works like setSelectedPosition but never calls notifyDataSetChanged, so the caller must
	 * refresh the list. The index is stored even when it is out of range, and the previous text is
	 * then kept.
	 */
	public void setSelectedPositionQuietly(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		if (data != null && selectedPosition < data.size()) {
			this.selectedItem = data.get(selectedPosition);
		} else if (items != null && selectedPosition < items.length) {
			this.selectedItem = items[selectedPosition];
		}
	}

	/**
	 * The size is applied in sp at the next getView. Rows already on screen keep their size until
	 * the list redraws.
	 */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView == null) {
			view = (TextView) LayoutInflater.from(context).inflate(R.layout.choose_item, parent, false);
		} else {
			view = (TextView) convertView;
		}
		// clickListener reads this tag back to learn which row was tapped.
		view.setTag(position);
		String item = "";
		if (data != null) {
			if (position < data.size()) {
				item = data.get(position);
			}
		} else if (items != null && position < items.length) {
			item = items[position];
		}
		// An item whose text contains 全省 is shown as just that word. The highlight check below
		// still compares the full item text.
		if(item.contains("全省")) {
			view.setText("全省");
		} else {
			view.setText(item);
		}
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		// Matching is by text, so two equal items are both highlighted.
		if (selectedItem != null && selectedItem.equals(item)) {
			view.setBackgroundDrawable(selectedBackground);
			view.setTextColor(context.getResources().getColor(R.color.appcolor));
		} else {
			view.setBackgroundDrawable(context.getResources().getDrawable(normalBackgroundRes));
			view.setTextColor(context.getResources().getColor(R.color.white));
		}
		view.setOnClickListener(clickListener);
		return view;
	}

	/** 设置条目点击事件 */
	public void setOnItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface ItemClickListener {
		void onItemClick(View view, int position);
	}
}
