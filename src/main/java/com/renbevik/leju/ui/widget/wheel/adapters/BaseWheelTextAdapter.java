/*
 * Subclasses supply the item count and each item's text; getItem turns them into a styled
 * TextView. A passed-in TextView is reused; otherwise one is inflated from itemResource or built
 * in code. Text and style are applied on every call, so a reused view never keeps the look of the
 * item it showed before.
 */
package com.renbevik.leju.ui.widget.wheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives a WheelView one TextView per item. An item resource of 0 means the TextView is built in
 * code.
 */
public abstract class BaseWheelTextAdapter {
	public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
	public static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;
	protected int itemResource;

	private int textColor;
	/**
	 * Measured in scaled pixels by configureTextView.
	 */
	private int textSize = DEFAULT_TEXT_SIZE;

	protected BaseWheelTextAdapter(Context context, int itemResource) {
		this.context = context;
		this.itemResource = itemResource;
		// Called from the constructor, so an override runs before the subclass's own fields are
		// initialized.
		setupDefaults();
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView instanceof TextView) {
			view = (TextView) convertView;
		} else if (itemResource != 0) {
			// The root of the item layout must be a TextView, or this cast throws.
			view = (TextView) LayoutInflater.from(context).inflate(itemResource, parent, false);
		} else {
			view = new TextView(context);
		}
		view.setText(getItemText(index));
		// Styling follows setText on every call, so a reused view is restyled each time.
		configureTextView(view);
		return view;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setTypeface(Typeface.DEFAULT);
		view.setSingleLine(true);
	}

	public void setTextSize(int textSize) {
		// Only views styled after this call get the new size.
		this.textSize = textSize;
	}

	protected void setupDefaults() {
		textColor = DEFAULT_TEXT_COLOR;
	}
}
