/*
 * DragListView whose rows can be swiped left to reveal menu buttons. setAdapter wraps the caller's
 * adapter so that each row becomes a RowView holding the real item view plus one button per
 * MenuItem, placed to its right. A slide starts once a horizontal move passes the touch slop and
 * outweighs the vertical one. The row then scrolls with the finger, clamped to the menu width, and
 * snaps open or shut at half that width on release. openRow tracks the single open row, which a
 * row tap or a menu tap closes.
 */
package com.dalrolix.water.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * 行可左右滑动露出菜单按钮、长按可拖动的列表
 */
public class SlideAndDragListView extends DragListView {

	public interface OnListItemClickListener {
		void onListItemClick(View v, int position);
	}

	public interface OnMenuItemClickListener {
		/** @return 处理结果，调用方自行更新数据 */
		int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
	}

	private Menu menu;
	private OnListItemClickListener onListItemClickListener;
	private OnMenuItemClickListener onMenuItemClickListener;
	/**
	 * Distance in pixels a finger must move before the gesture counts as a slide rather than a
	 * tap.
	 */
	private final int touchSlop;
	private float downX, downY;
	/**
	 * slidingRow is the row under the finger during the current gesture; openRow is the row left
	 * open after an earlier one.
	 */
	private RowView slidingRow;
	private RowView openRow;

	public SlideAndDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap while a menu is open only closes that menu and is not passed on to the
				// listener.
				if (openRow != null) {
					closeMenu();
				} else if (onListItemClickListener != null) {
					onListItemClickListener.onListItemClick(view, position);
				}
			}
		});
	}

	public void setMenu(Menu menu) {
		// Set this before rows are created. RowView builds its buttons from menu only in its
		// constructor, so recycled rows keep the buttons they were built with.
		this.menu = menu;
	}

	public void setOnListItemClickListener(OnListItemClickListener listener) {
		onListItemClickListener = listener;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		onMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(new BaseAdapter() {
			{
				// Relays the inner adapter's change notices, so the list refreshes when the
				// caller's data changes.
				adapter.registerDataSetObserver(new DataSetObserver() {
					@Override
					public void onChanged() {
						notifyDataSetChanged();
					}
				});
			}

			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled RowViews keep their buttons. The inner adapter gets the previous
				// content view as convertView, and bind swaps content only when a different view
				// comes back.
				RowView row = convertView instanceof RowView ? (RowView) convertView : new RowView(getContext());
				row.bind(adapter.getView(position, row.content, parent), position);
				return row;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			// Each new gesture clears the slide. downX and downY are kept for slideStarted to
			// measure against.
			slidingRow = null;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 横向移动超过触摸阈值时，开始滑动按下的那一行 */
	private boolean slideStarted(MotionEvent ev) {
		// Once a slide has begun it holds for the rest of the gesture, whatever the later
		// direction.
		if (slidingRow != null) return true;
		float dx = Math.abs(ev.getX() - downX);
		// Needs a move, no drag, and a horizontal distance above the slop that also exceeds the
		// vertical one. With a slop of 16, 20 right and 5 down starts a slide, but 20 right and 25
		// down does not.
		if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || isDragging() || dx <= touchSlop || dx <= Math.abs(ev.getY() - downY)) {
			return false;
		}
		int position = pointToPosition((int) downX, (int) downY);
		if (position == INVALID_POSITION) return false;
		// The row comes from the down point, not the current one, and the adapter position is
		// turned into a child index of the visible rows.
		slidingRow = (RowView) getChildAt(position - getFirstVisiblePosition());
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true takes the gesture away from the children, so a sliding finger does not
		// also press the row or a button.
		return slideStarted(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!slideStarted(ev)) return super.onTouchEvent(ev);
		int menuWidth = slidingRow.menuWidth();
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// Only a leftward move scrolls. With a menu width of 240, a finger 100 px left of the
			// down point scrolls 100, 300 px scrolls 240, and any rightward move scrolls 0.
			slidingRow.scrollTo(Math.max(0, Math.min(menuWidth, (int) (downX - ev.getX()))), 0);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			// A different row that was open closes first, so only one menu shows at a time.
			if (openRow != null && openRow != slidingRow) closeMenu();
			// Snaps open past half the menu width: with 240, a scroll of 130 opens fully, while
			// 120 closes because it is not greater than 120.
			boolean open = slidingRow.getScrollX() > menuWidth / 2;
			slidingRow.scrollTo(open ? menuWidth : 0, 0);
			openRow = open ? slidingRow : null;
			slidingRow = null;
		}
		// Consumes every event of a slide, so the list does not scroll at the same time.
		return true;
	}

	private void closeMenu() {
		if (openRow != null) openRow.scrollTo(0, 0);
		openRow = null;
	}

	/** 一行：内容占满列表宽度，菜单按钮排在其右侧，左滑后露出 */
	private class RowView extends ViewGroup {
		View content;
		int position;

		RowView(Context context) {
			super(context);
			if (menu == null) return;
			// Each row gets a fresh drawable from the constant state, so rows do not share one
			// drawable's state.
			if (menu.itemBackground != null) setBackground(menu.itemBackground.getConstantState().newDrawable());
			for (int i = 0; i < menu.items.size(); i++) {
				final MenuItem item = menu.items.get(i);
				final int buttonPosition = i;
				TextView button = new TextView(context);
				button.setText(item.text);
				button.setTextColor(item.textColor);
				button.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, item.textSize);
				button.setGravity(Gravity.CENTER);
				if (item.background != null) button.setBackground(item.background.getConstantState().newDrawable());
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						closeMenu();
						if (onMenuItemClickListener != null) {
							onMenuItemClickListener.onMenuItemClick(v, position, buttonPosition, item.direction);
						}
					}
				});
				addView(button);
			}
		}

		void bind(View view, int position) {
			this.position = position;
			// A rebound row always starts closed, whatever its scroll was for its previous item.
			scrollTo(0, 0);
			if (content != view) {
				if (content != null) removeView(content);
				content = view;
				// Content goes in at index 0, so children 1..n stay the buttons in menu.items
				// order shifted by one, which onMeasure and onLayout rely on.
				addView(view, 0);
			}
		}

		/**
		 * Sum of the button widths, which is the farthest a row may scroll. It is 0 with no menu,
		 * so such rows never open.
		 */
		int menuWidth() {
			int width = 0;
			if (menu != null) for (MenuItem item : menu.items) width += item.width;
			return width;
		}

		@Override
		protected void onMeasure(int widthSpec, int heightSpec) {
			int width = MeasureSpec.getSize(widthSpec);
			// A positive itemHeight fixes the row height. Otherwise the content measures itself
			// without a height limit, and that height is used for the buttons too.
			int height = menu == null ? 0 : menu.itemHeight;
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = content.getMeasuredHeight();
			for (int i = 1; i < getChildCount(); i++) {
				getChildAt(i).measure(MeasureSpec.makeMeasureSpec(menu.items.get(i - 1).width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			content.layout(0, 0, r - l, b - t);
			// Buttons start at the right edge, beyond the visible width, and appear as the row
			// scrolls. With a width of 720 and two 120-wide buttons, they sit at 720–840 and
			// 840–960.
			int x = r - l;
			for (int i = 1; i < getChildCount(); i++) {
				View button = getChildAt(i);
				button.layout(x, 0, x + button.getMeasuredWidth(), b - t);
				x += button.getMeasuredWidth();
			}
		}
	}
}
