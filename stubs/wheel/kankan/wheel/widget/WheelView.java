// Stand-in for the kankan.wheel picker (not served by any registry): a small working wheel. It shows
// the visible items around the current one (highlighted), and a vertical drag moves the current item
// one row per row height dragged.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {
    private WheelViewAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private final int rowHeight;
    private float dragStartY;
    private int dragStartItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        rowHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        adapter = viewAdapter;
        currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
        refresh();
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        refresh();
        for (OnWheelChangedListener l : changingListeners) l.onChanged(this, old, index);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        refresh();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragStartY = event.getY();
                dragStartItem = currentItem;
                for (OnWheelScrollListener l : scrollingListeners) l.onScrollingStarted(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger steps the current item one row at a time, and there is no
                // fling or settling animation as in the kankan.wheel library.
                setCurrentItem(dragStartItem + Math.round((dragStartY - event.getY()) / rowHeight));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (OnWheelScrollListener l : scrollingListeners) l.onScrollingFinished(this);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void refresh() {
        removeAllViews();
        if (adapter == null) return;
        int first = currentItem - visibleItems / 2;
        for (int i = first; i < first + visibleItems; i++) {
            // Every refresh rebuilds all rows and passes a null convertView, so the adapter is
            // never handed a recycled row.
            View row = adapter.getItem(i, null, this);
            row.setBackgroundColor(i == currentItem ? Color.parseColor("#E3F2FD") : Color.TRANSPARENT);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        }
    }
}
