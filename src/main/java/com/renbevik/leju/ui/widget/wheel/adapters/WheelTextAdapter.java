/*
 * Wheel items for each integer from minValue to maxValue inclusive, index 0 being minValue,
 * formatted with the pattern when one is given.
 */
package com.renbevik.leju.ui.widget.wheel.adapters;

import android.content.Context;

/**
 * Numbers from min to max, optionally through a String.format pattern such as "%02d".
 */
public class WheelTextAdapter extends BaseWheelTextAdapter {
	private int minValue;
	private int maxValue;
	private String format;

	public WheelTextAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public WheelTextAdapter(Context context, int minValue, int maxValue, String format) {
		super(context, 0);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends count: 0 to 59 gives 60 items; a maxValue below minValue gives zero or fewer.
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		int value = minValue + index;
		// With minValue 5, index 3 and "%02d" the text is "08"; with no pattern it is "8".
		return format == null ? Integer.toString(value) : String.format(format, value);
	}
}
