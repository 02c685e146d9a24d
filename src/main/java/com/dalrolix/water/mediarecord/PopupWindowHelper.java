/*
 * Thin wrapper that shows a given view in a wrap-content PopupWindow at a gravity-relative offset
 * inside a parent, and dismisses it on request.
 */
package com.dalrolix.water.mediarecord;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 显示一个视图的弹出窗口（录音时的麦克风）
 */
public class PopupWindowHelper {
	private final PopupWindow popupWindow;

	public PopupWindowHelper(Context context, View contentView) {
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void show(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
