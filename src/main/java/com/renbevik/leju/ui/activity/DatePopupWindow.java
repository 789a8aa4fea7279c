/*
 * Popup offering four consecutive years starting at the given year, sized from the dp84 and dp112
 * dimension resources. One shared DateButtonClickListener serves all four buttons and tells them
 * apart by view id.
 */
package com.renbevik.leju.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.renbevik.leju.R;

final  class  DatePopupWindow extends PopupWindow {
	/**
	 * Package-visible so the listener can write curYear and the year button of this activity.
	 */
	final DateActivity activity;

	public DatePopupWindow(DateActivity activity, View view, int year) {
		super(view, activity.getResources().getDimensionPixelSize(R.dimen.dp84),
				activity.getResources().getDimensionPixelSize(R.dimen.dp112));
		this.activity = activity;
		// The listener gets the same base year used for the labels, so a button labelled year + n
		// applies offset n.
		View.OnClickListener listener = new DateButtonClickListener(this, year);
		Button button = (Button) view.findViewById(R.id.date_window_btn1);
		button.setText(year + "");
		button.setOnClickListener(listener);
		button = (Button) view.findViewById(R.id.date_window_btn2);
		button.setText((year + 1) + "");
		button.setOnClickListener(listener);
		button = (Button) view.findViewById(R.id.date_window_btn3);
		button.setText((year + 2) + "");
		button.setOnClickListener(listener);
		button = (Button) view.findViewById(R.id.date_window_btn4);
		button.setText((year + 3) + "");
		button.setOnClickListener(listener);
	}
}
