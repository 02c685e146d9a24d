/*
 * A GridView that measures to the full height of all its rows instead of scrolling, so it can sit
 * inside a scrolling parent.
 */
package com.dalrolix.water.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 让GridView按全部内容的高度展开显示，不自行滚动
 */
public class GridViewNoScroll extends GridView {

    public GridViewNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewNoScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public GridViewNoScroll(Context context) {
        super(context);
    }

    /**
     * 在重写onMeasure()时指定MeasureSpec.AT_MOST参数，使得GridView的高度大到足以包含它的子View
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
        // size that fits, and AT_MOST lets the grid take whatever height its children need.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
