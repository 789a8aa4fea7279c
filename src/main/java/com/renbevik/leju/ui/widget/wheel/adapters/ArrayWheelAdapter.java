/*
 * Wheel items read from a String array, one per element at the same index, with each TextView
 * built in code because the item resource is 0.
 */
package com.renbevik.leju.ui.widget.wheel.adapters;

import android.content.Context;

/**
 * The items of a String array.
 */
public class ArrayWheelAdapter extends BaseWheelTextAdapter {
	private String[] items;

	public ArrayWheelAdapter(Context context, String[] items) {
		super(context, 0);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return items[index];
	}
}
