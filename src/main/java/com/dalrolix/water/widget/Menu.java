/*
 * Describes the slide menu for every list row: row height, row background, a flag and the ordered
 * buttons. The fields are package-private, so SlideAndDragListView reads them directly.
 */
package com.dalrolix.water.widget;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表行的滑动菜单：行高、行背景和菜单按钮
 */
public class Menu {
	final int itemHeight;
	final Drawable itemBackground;
	final boolean wannaOver;
	/**
	 * Buttons are shown in the order they were added.
	 */
	final List<MenuItem> items = new ArrayList<>();

	public Menu(int itemHeight, Drawable itemBackground, boolean wannaOver) {
		this.itemHeight = itemHeight;
		this.itemBackground = itemBackground;
		this.wannaOver = wannaOver;
	}

	public void addItem(MenuItem item) {
		items.add(item);
	}
}
