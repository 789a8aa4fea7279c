/*
 * Picker view whose rows come from a BaseWheelTextAdapter. A single cached item view is refilled,
 * measured and drawn once per visible row. Touch moves accumulate in scrollOffset; each full row
 * height of drag steps currentItem through setCurrentItem, which notifies the changing listeners.
 * On release the wheel snaps to the nearer row and the scrolling listeners are told once. Clearing
 * itemCache and itemHeight in setAdapter makes the next layout measure the new adapter's views.
 */
package com.renbevik.leju.ui.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renbevik.leju.ui.widget.wheel.adapters.BaseWheelTextAdapter;

import java.util.ArrayList;

/**
 * A vertical picker that draws a few rows around its current item, with the current row in the
 * middle under a highlight. Dragging moves the current item row by row.
 */
public class WheelView extends View {
	/**
	 * The view is measured five rows tall, and two rows are shown above and two below the current
	 * one.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Used when the item view measures zero height or there are no items; at density 2 it gives 80
	 * pixels.
	 */
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

	private BaseWheelTextAdapter adapter;
	private int currentItem = 0;
	private int itemHeight = 0;
	/**
	 * One view shared by all rows; every buildItem call rebinds it, so a built view must be drawn
	 * before the next build.
	 */
	private View itemCache;

	private final ArrayList<WheelChangeListener> changingListeners = new ArrayList<WheelChangeListener>();
	private final ArrayList<WheelChangeListener> scrollingListeners = new ArrayList<WheelChangeListener>();

	private float lastTouchY;
	/**
	 * Pixel shift of the rows from their resting place, positive when dragged down; kept within
	 * one row height while moving.
	 */
	private int scrollOffset;
	private boolean dragging;

	private final Paint highlightPaint = new Paint();
	private final Paint linePaint = new Paint();

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		highlightPaint.setColor(0x302060C0);
		highlightPaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(0xFF2060C0);
		linePaint.setStrokeWidth(2);
	}

	public void setAdapter(BaseWheelTextAdapter adapter) {
		this.adapter = adapter;
		// Both caches are cleared because the new adapter's views may differ in type and height.
		itemCache = null;
		itemHeight = 0;
		if (adapter != null) {
			int count = adapter.getItemsCount();
			if (currentItem >= count) {
				// Clamps without notifying listeners: count 3 with currentItem 7 gives 2, and
				// count 0 gives 0.
				currentItem = Math.max(0, count - 1);
			}
		}
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		// With no adapter the stored index is ignored and 0 is reported.
		return adapter == null ? 0 : currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	public void setCurrentItem(int index, boolean animated) {
		if (adapter != null) {
			int count = adapter.getItemsCount();
			// An empty adapter leaves the index unchanged; with no adapter the index is stored
			// without clamping.
			if (count <= 0) {
				return;
			}
			if (index < 0) {
				index = 0;
			} else if (index > count - 1) {
				index = count - 1;
			}
		}
		if (index != currentItem) {
			currentItem = index;
			invalidate();
			// Iterates over a copy so a listener may add listeners while it is being notified.
			for (WheelChangeListener l : new ArrayList<WheelChangeListener>(changingListeners)) {
				l.onWheelChanged();
			}
		}
	}

	public void addChangingListener(WheelChangeListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(WheelChangeListener listener) {
		scrollingListeners.add(listener);
	}

	private View buildItem(int index, int width) {
		// The previous view is passed back in for reuse, which is why itemCache is updated right
		// after.
		View view = adapter.getItem(index, itemCache, null);
		itemCache = view;
		// A laid-out TextView needs layout params when its text changes, and no parent gives it any.
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// A width of 0 asks for the item's natural width, which onMeasure needs; drawing passes
		// the real content width.
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Laying the view out at its measured size is needed before it can be drawn onto the
		// canvas.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return view;
	}

	private int getItemHeight() {
		if (itemHeight == 0) {
			if (adapter != null && adapter.getItemsCount() > 0) {
				// Only the current item is measured, and the result is kept until setAdapter
				// clears it.
				itemHeight = buildItem(getCurrentItem(), 0).getMeasuredHeight();
			}
			if (itemHeight == 0) {
				itemHeight = (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = 0;
		if (adapter != null) {
			int count = adapter.getItemsCount();
			// Only the rows that can show are measured for width; currentItem 1 of 10 items checks
			// indexes 0 to 3.
			int first = Math.max(0, currentItem - VISIBLE_ITEMS / 2);
			int last = Math.min(count - 1, currentItem + VISIBLE_ITEMS / 2);
			for (int i = first; i <= last; i++) {
				maxWidth = Math.max(maxWidth, buildItem(i, 0).getMeasuredWidth());
			}
		}
		int width = resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		// With 80-pixel rows and no padding, the wanted height is 400.
		int height = resolveSize(getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getItemHeight();
		// For a 400-pixel view with 80-pixel rows the highlighted row starts at 160.
		int centerTop = (getHeight() - h) / 2;

		canvas.drawRect(getPaddingLeft(), centerTop, getPaddingLeft() + width, centerTop + h, highlightPaint);
		canvas.drawLine(getPaddingLeft(), centerTop, getPaddingLeft() + width, centerTop, linePaint);
		canvas.drawLine(getPaddingLeft(), centerTop + h, getPaddingLeft() + width, centerTop + h, linePaint);

		if (adapter == null || width <= 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// Three rows on each side, one more than are fully shown, so a row sliding in during a
		// drag is drawn too.
		int rows = VISIBLE_ITEMS / 2 + 1;
		for (int i = currentItem - rows; i <= currentItem + rows; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			View view = buildItem(i, width);
			// With centerTop 160, rows of 80 and scrollOffset -20, the row after the current one
			// starts at 220 plus half of any height difference.
			int top = centerTop + (i - currentItem) * h + scrollOffset + (h - view.getMeasuredHeight()) / 2;
			canvas.save();
			canvas.translate(getPaddingLeft(), top);
			view.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return false;
		}
		int h = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			dragging = true;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the drag away once it begins.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			// The raw finger movement since the last event is added, so dragging down makes the
			// offset positive.
			scrollOffset += (int) (y - lastTouchY);
			lastTouchY = y;
			// Each full row dragged down steps to the previous item: with rows of 80, offset 170
			// and item 5, this leaves item 3 and offset 10.
			while (scrollOffset >= h && currentItem > 0) {
				scrollOffset -= h;
				setCurrentItem(currentItem - 1);
			}
			while (scrollOffset <= -h && currentItem < adapter.getItemsCount() - 1) {
				scrollOffset += h;
				setCurrentItem(currentItem + 1);
			}
			// At either end the overscroll is capped at half a row, so the edge row never moves
			// further than that.
			if (currentItem == 0 && scrollOffset > 0) {
				scrollOffset = Math.min(scrollOffset, h / 2);
			}
			if (currentItem == adapter.getItemsCount() - 1 && scrollOffset < 0) {
				scrollOffset = Math.max(scrollOffset, -h / 2);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release snaps to the nearer row: with rows of 80, an offset of 50 is more than 40
			// and steps one item up.
			if (scrollOffset > h / 2) {
				setCurrentItem(currentItem - 1);
			} else if (scrollOffset < -h / 2) {
				setCurrentItem(currentItem + 1);
			}
			scrollOffset = 0;
			invalidate();
			// Scrolling listeners fire once per drag, even when the item did not change.
			if (dragging) {
				dragging = false;
				for (WheelChangeListener l : new ArrayList<WheelChangeListener>(scrollingListeners)) {
					l.onWheelChanged();
				}
			}
			return true;
		}
		// Other actions, such as extra pointers, go to the default View handling.
		return super.onTouchEvent(event);
	}
}
