/*
 * A ViewPager that records whether a child has asked it not to intercept touch events, and for
 * events with more than one pointer lifts that request for the length of its own dispatch, then
 * puts it back.
 */
package com.dalrolix.water.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MutipleTouchViewPager extends ViewPager {

	/**
	 * Holds the last value passed to requestDisallowInterceptTouchEvent, so dispatchTouchEvent can
	 * tell whether a child has blocked interception.
	 */
	private boolean mIsDisallowIntercept = false;

	public MutipleTouchViewPager(Context context) {
		super(context);
	}

	public MutipleTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// Stored before delegating, so the flag and the parent chain stay in step.
		mIsDisallowIntercept = disallowIntercept;

		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With several pointers, let the pager see the event even if a child disallowed interception
		if (ev.getPointerCount() > 1 && mIsDisallowIntercept) {
			this.requestDisallowInterceptTouchEvent(false);
			boolean result = super.dispatchTouchEvent(ev);
			// Restoring true keeps the child's request in force for later events and also sets the
			// field back to true.
			this.requestDisallowInterceptTouchEvent(true);
			return result;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

}
