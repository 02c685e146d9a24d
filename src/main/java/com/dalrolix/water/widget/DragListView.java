/*
 * ListView that lets a long-pressed row be dragged. The long press records the row in
 * dragPosition, and while that is set, onTouchEvent takes every touch instead of scrolling. Each
 * move over another row moves the item within the shared data list and refreshes the adapter, and
 * lifting or cancelling ends the drag. The list passed to setOnDragListener must be the one the
 * adapter shows, and the adapter must be a BaseAdapter.
 */
package com.dalrolix.water.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 长按一行后可拖动它，拖动时数据表里的行随之移动
 */
public class DragListView extends ListView {

	public interface OnDragListener {
		void onDragViewStart(int position);

		void onDragViewMoving(int position);

		void onDragViewDown(int position);
	}

	private OnDragListener onDragListener;
	private List dragData;
	/**
	 * INVALID_POSITION means no drag is in progress.
	 */
	private int dragPosition = INVALID_POSITION;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDragListener(OnDragListener listener, List data) {
		onDragListener = listener;
		dragData = data;
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so no click follows it.
				dragPosition = position;
				onDragListener.onDragViewStart(position);
				return true;
			}
		});
	}

	protected boolean isDragging() {
		return dragPosition != INVALID_POSITION;
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isDragging()) return super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION && position != dragPosition) {
				// Dragging from 2 over 4 in [a,b,c,d,e]: remove(2) gives [a,b,d,e], then add(4, c)
				// gives [a,b,d,e,c], so the item lands under the finger.
				dragData.add(position, dragData.remove(dragPosition));
				dragPosition = position;
				((BaseAdapter) getAdapter()).notifyDataSetChanged();
				onDragListener.onDragViewMoving(position);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			onDragListener.onDragViewDown(dragPosition);
			// Reset after the listener has seen the final position, so the next touches scroll
			// normally again.
			dragPosition = INVALID_POSITION;
		}
		return true;
	}
}
