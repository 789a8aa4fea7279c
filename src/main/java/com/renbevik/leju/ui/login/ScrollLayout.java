/*
 * Horizontal pager that lays its children side by side at their measured widths and pages by
 * scrolling its own content. Touch interception decides when a horizontal drag starts;
 * onTouchEvent then follows the finger and, on release, picks a target page from fling velocity or
 * from the nearest centre. scrollToPage reports the page to the PageChangeListener and animates
 * with a Scroller driven by computeScroll; a target one past the last child reports
 * onScrollFinished instead. The listener has to be set before the first touch release.
 */
package com.renbevik.leju.ui.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ScrollLayout extends ViewGroup {
	private final int initialPage = 0;
	private Scroller scroller;
	private PageChangeListener pageListener;
	private int currentPage;
	private int touchSlop;
	private float lastTouchX;
	private static final int DRAGGING = 1;
	private static final int NOT_DRAGGING = 0;
	/**
	 * Minimum horizontal speed in pixels per second (velocity is computed per 1000 ms) for a
	 * release to count as a fling to the neighbouring page.
	 */
	private static final int LINEAR_VELOCITY_THRESHOLD = 600;
	/**
	 * Once DRAGGING, further move events are taken from the children.
	 */
	private int scrolling = NOT_DRAGGING;
	private VelocityTracker velocityTracker;
	private float lastTouchY;

	public ScrollLayout(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public ScrollLayout(Context context, AttributeSet attributeSet,
			int defStyle) {
		super(context, attributeSet, defStyle);
		this.scroller = new Scroller(context);
		this.currentPage = this.initialPage;
		this.touchSlop = ViewConfiguration.get(getContext())
				.getScaledTouchSlop();
	}

	/**
	 * An index equal to the child count ends paging with onScrollFinished alone; any other index
	 * is reported first and then clamped to 0..childCount-1. The duration is twice the distance in
	 * ms, so moving 720 px takes 1440 ms, and currentPage changes only when a scroll is needed.
	 */
	private void scrollToPage(int index) {
		if (index == getChildCount()) {
			pageListener.onScrollFinished();
			return;
		} else
			pageListener.onPageChanged(index);

		int validIndex = Math.max(0, Math.min(index, getChildCount() - 1));
		if (getScrollX() != validIndex * getWidth()) {
			int x = validIndex * getWidth() - getScrollX();
			this.scroller.startScroll(getScrollX(), 0, x, 0, Math.abs(x) * 2);
			this.currentPage = validIndex;
			invalidate();
		}
	}

	public final void setPageListener(PageChangeListener listener) {
		this.pageListener = listener;
	}

	@Override
	public void computeScroll() {
		if (this.scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		if ((action == MotionEvent.ACTION_MOVE) && (scrolling != NOT_DRAGGING)) {
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = x;
			lastTouchY = y;
			// A touch that lands while a snap animation still runs counts as dragging, so the
			// pager takes it over from the children.
			scrolling = scroller.isFinished() ? NOT_DRAGGING : DRAGGING;
			break;

		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(lastTouchX - x);
			// Only horizontal travel beyond the system touch slop starts a drag.
			if (xDiff > touchSlop) {
				scrolling = DRAGGING;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Release the drag.
			scrolling = NOT_DRAGGING;
			break;
		}
		return scrolling != NOT_DRAGGING;

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Children are placed only when the bounds change; each visible child starts where the
		// previous one ended, and GONE children take no space.
		if (changed) {
			int childLeft = 0;
			int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				View childView = getChildAt(i);
				if (childView.getVisibility() != View.GONE) {
					int childWidth = childView.getMeasuredWidth();
					childView.layout(childLeft, 0, childLeft + childWidth,
							childView.getMeasuredHeight());
					childLeft += childWidth;
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		// Both dimensions must come in EXACTLY mode, or measuring throws, so the view needs a
		// fixed or match-parent size.
		if (View.MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY)
			throw new IllegalStateException(
					"ScrollLayout only canm" + "CurScreen run at EXACTLY mode!");

		if (View.MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
			throw new IllegalStateException(
					"ScrollLayout only " + "can run at EXACTLY mode!");

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Re-aligns to the current page after every measure, e.g. page 2 at 720 px width scrolls
		// to x 1440.
		scrollTo(width * currentPage, 0);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		/* Velocity Tracker */
		if (this.velocityTracker == null)
			this.velocityTracker = VelocityTracker.obtain();

		this.velocityTracker.addMovement(event);
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a running snap so the finger carries on from the current position.
			if (!this.scroller.isFinished())
				this.scroller.abortAnimation();
			this.lastTouchX = x;
			break;

		case MotionEvent.ACTION_MOVE:
			// Content moves against the finger: moving 30 px left gives deltaX 30 and scrolls 30
			// px right.
			int deltaX = (int) (lastTouchX - x);
			lastTouchX = x;
			scrollBy(deltaX, 0);
			break;

		case MotionEvent.ACTION_CANCEL:
			scrolling = NOT_DRAGGING;
			break;
		case MotionEvent.ACTION_UP:
			VelocityTracker tracker = this.velocityTracker;
			tracker.computeCurrentVelocity(1000);
			float xVelocity = tracker.getXVelocity();

			// Positive velocity is a swipe to the right and goes back a page, negative goes
			// forward; flings at the first or last page fall through to the snap.
			if ((int) xVelocity > LINEAR_VELOCITY_THRESHOLD
					&& currentPage > initialPage)
				scrollToPage(currentPage - 1);
			else if ((int) xVelocity < -LINEAR_VELOCITY_THRESHOLD
					&& currentPage < getChildCount() - 1)
				scrollToPage(currentPage + 1);
			else {
				// snap to the page whose center is nearest
				int centerX = getScrollX() + getWidth() / 2;
				// With width 720 and scrollX 1000, the centre is 1360 and the page is 1; with
				// three pages, a drag past scrollX 1800 gives 3, the child count, which ends the
				// pager.
				int currentPage = centerX / getWidth();
				scrollToPage(currentPage);
			}

			// The tracker is recycled after each release and obtained again on the next touch.
			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			scrolling = NOT_DRAGGING;
			break;
		}
		return true;
	}
}
