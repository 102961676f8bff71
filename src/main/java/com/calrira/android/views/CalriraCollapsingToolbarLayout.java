/*
 * Subclass of the design library's CollapsingToolbarLayout with the three standard view
 * constructors, each passing straight to the superclass; the onLayout override only calls through,
 * so layout behaves exactly as in the base class.
 */
package com.calrira.android.views;

import android.content.Context;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.AttributeSet;

public class CalriraCollapsingToolbarLayout extends CollapsingToolbarLayout {
	public CalriraCollapsingToolbarLayout(Context context) {
		super(context);
	}

	public CalriraCollapsingToolbarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CalriraCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Hook for adjusting child placement after collapsing-toolbar layout; it adds nothing beyond
	 * the superclass pass.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
}
