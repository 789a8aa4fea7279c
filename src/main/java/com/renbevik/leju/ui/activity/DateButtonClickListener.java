/*
 * Handles taps on the four year buttons of DatePopupWindow. The tapped button's id picks an offset
 * of 0 to 3 from the base year, and the result is stored in curYear and shown on selectYearButton.
 * The popup then closes.
 */
package com.renbevik.leju.ui.activity;

import android.view.View;

import com.renbevik.leju.R;

final  class  DateButtonClickListener implements View.OnClickListener {
	private DatePopupWindow popup;
	private final int value;

	DateButtonClickListener(DatePopupWindow popup, int value) {
		this.popup = popup;
		this.value = value;
	}

	@Override
	public final void onClick(View v) {
		// With base value Y, the third button sets curYear to Y + 2. An id not listed leaves
		// curYear unchanged, but the label is still refreshed and the popup still dismissed.
		switch (v.getId()) {
		case R.id.date_window_btn1:
			popup.activity.curYear = value;
			break;
		case R.id.date_window_btn2:
			popup.activity.curYear = value + 1;
			break;
		case R.id.date_window_btn3:
			popup.activity.curYear = value + 2;
			break;
		case R.id.date_window_btn4:
			popup.activity.curYear = value + 3;
			break;
		}
		popup.activity.selectYearButton.setText(popup.activity.curYear + "");
		popup.dismiss();
	}

}
