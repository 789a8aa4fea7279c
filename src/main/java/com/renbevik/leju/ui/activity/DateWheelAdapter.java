/*
 * Supplies wheel items for values from 0 to max, formatted with the given pattern, and highlights
 * the item at the selected index. getItem records the index being built so configureTextView can
 * compare it with the selection, then styles every item with a fixed height, sans-serif font and
 * fake bold.
 */
package com.renbevik.leju.ui.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbevik.leju.R;
import com.renbevik.leju.ui.widget.wheel.adapters.WheelTextAdapter;

final class DateWheelAdapter extends WheelTextAdapter {
	private DateActivity2 activity;
	private int selectedIndex;
	/**
	 * Index of the item being built, set by getItem for configureTextView to read.
	 */
	private int position;

	public DateWheelAdapter(DateActivity2 activity, Context context, int max,
			int index, String format) {
		super(context, 0, max, format);
		this.activity = activity;
		this.selectedIndex = index;
		setTextSize(20);
		setupDefaults();
	}

	@Override
	public final View getItem(int index, View cachedView, ViewGroup parent) {
		position = index;
		return super.getItem(index, cachedView, parent);
	}

	@Override
	protected final void configureTextView(TextView view) {
		super.configureTextView(view);
		if (position == selectedIndex){
			view.setTextColor(0xFF0000F0);
		}
		view.setHeight(activity.getResources().getDimensionPixelSize(
				R.dimen.dp40));
		view.setTypeface(Typeface.SANS_SERIF);
		view.getPaint().setFakeBoldText(true);
	}
}
