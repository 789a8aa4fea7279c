/*
 * Treats a scroll step as handled only when its vertical distance exceeds its horizontal one;
 * DispatchScrollView relies on this to decide interception.
 */
package com.renbevik.leju.ui.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class VerticalScrollListener extends GestureDetector.SimpleOnGestureListener {

	private DispatchScrollView scrollView;
	
	VerticalScrollListener(DispatchScrollView view){
		this.scrollView = view;
	}
	
	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return Math.abs(distanceY) > Math.abs(distanceX);
	}
	
}
