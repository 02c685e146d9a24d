/*
 * Immutable description of one slide-menu button. It is built through Builder, which starts from
 * defaults and copies its values into the final fields when build() is called.
 */
package com.dalrolix.water.widget;

import android.graphics.drawable.Drawable;

/**
 * 列表行滑动后露出的菜单按钮
 */
public class MenuItem {
	/** 向右滑动时显示在左侧 */
	public static final int DIRECTION_LEFT = 1;
	/** 向左滑动时显示在右侧 */
	public static final int DIRECTION_RIGHT = -1;

	public final int width;
	public final Drawable background;
	public final String text;
	public final int textColor;
	public final int textSize;
	public final int direction;

	private MenuItem(Builder b) {
		width = b.width;
		background = b.background;
		text = b.text;
		textColor = b.textColor;
		textSize = b.textSize;
		direction = b.direction;
	}

	public static class Builder {
		/**
		 * Defaults are width 120, no background, empty text, opaque black text, size 14 and
		 * right-side placement. SlideAndDragListView treats width and textSize as pixel values.
		 */
		private int width = 120;
		private Drawable background;
		private String text = "";
		private int textColor = 0xff000000;
		private int textSize = 14;
		private int direction = DIRECTION_RIGHT;

		public Builder setWidth(int width) {
			this.width = width;
			return this;
		}

		public Builder setBackground(Drawable background) {
			this.background = background;
			return this;
		}

		public Builder setText(String text) {
			this.text = text;
			return this;
		}

		public Builder setTextColor(int textColor) {
			this.textColor = textColor;
			return this;
		}

		public Builder setTextSize(int textSize) {
			this.textSize = textSize;
			return this;
		}

		public Builder setDirection(int direction) {
			this.direction = direction;
			return this;
		}

		/**
		 * Each build copies the current values, so one Builder can make several items, and later
		 * setter calls do not change items already built.
		 */
		public MenuItem build() {
			return new MenuItem(this);
		}
	}
}
