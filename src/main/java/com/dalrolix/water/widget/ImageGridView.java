/*
 * A GridView for images whose constructors all run init, which turns off the selection highlight
 * and touch handling.
 */
package com.dalrolix.water.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 图片GridView
 */
public class ImageGridView extends GridView {
    public ImageGridView(Context context) {
        super(context);
        init();
    }

    public ImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 透明的选择器，点击时不显示选中背景色
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setPressed(false);
        // Disabled and not clickable, so the grid neither reacts to taps nor selects items.
        setEnabled(false);
        setClickable(false);
    }
}
