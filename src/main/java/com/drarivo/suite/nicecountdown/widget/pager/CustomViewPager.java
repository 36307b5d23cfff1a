/*
 * A ViewPager whose swiping can be switched off: while the flag set through setPagingEnabled is
 * false, touch events are neither intercepted nor handled, so the user cannot drag between pages.
 */
package com.drarivo.suite.nicecountdown.widget.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

//可禁止左右滑动的viewpager
public class CustomViewPager extends ViewPager {

	/**
	 * Starts true, so paging works until it is disabled.
	 */
	private boolean pagingEnabled=true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	//拦截事件
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pagingEnabled?super.onInterceptTouchEvent(event):false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.pagingEnabled?super.onTouchEvent(event):false;
	}


	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}
}
