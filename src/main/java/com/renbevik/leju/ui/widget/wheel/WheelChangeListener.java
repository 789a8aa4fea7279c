package com.renbevik.leju.ui.widget.wheel;

/**
 * Told when a WheelView's current item changes (changing listeners) or when a drag on it ends
 * (scrolling listeners).
 */
public interface WheelChangeListener {
	void onWheelChanged();
}
