/*
 * A ScrollView that takes over a touch gesture from its children only when its own interception
 * check and a gesture detector both say yes; the detector favours mostly vertical movement.
 */
package com.renbevik.leju.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DispatchScrollView extends ScrollView {
	private GestureDetector gestureDetector;

	public DispatchScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.gestureDetector = new GestureDetector(new VerticalScrollListener(this));
		setFadingEdgeLength(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		// The detector's answer comes from VerticalScrollListener.
		return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
	}

}
