/*
 * Lets the user pick a date and time with wheels for month, day, hour and a quarter-hour minute,
 * plus a year popup, starting from the millisecond "time" extra. The shared Calendar cal holds the
 * working date, and updateDays rebuilds the day wheel whenever the month or year shown changes.
 * Confirming builds a Calendar from curYear and the wheel positions, rejects times not after now,
 * and returns the result as "time" with RESULT_OK.
 */
package com.renbevik.leju.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renbevik.leju.R;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.widget.wheel.WheelView;

import java.util.Calendar;

public class DateActivity extends CustomActivity {
	WheelView month;
	WheelView day;
	WheelView hour;
	WheelView mins;
	Button selectYearButton;
	TextView dateText;

	/**
	 * Working date seeded from the "time" extra; updateDays reads and moves its day of month.
	 */
	private Calendar cal;
	private DatePopupWindow yearPopupWindow;

	// By default 2011
	int curYear = 2011;

	/**
	 * Updates day wheel. Sets max days according to month and year
	 */
	final void updateDays(int year, WheelView month, WheelView day) {
		// The day goes to 1 while the month changes, so the 31st does not roll a shorter month
		// over into the next, and comes back within the new month's length.
		int calDay = cal.get(Calendar.DAY_OF_MONTH);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month.getCurrentItem());
		// Example: year 2013 with month index 1 gives 28, so a kept day of 31 becomes 28.
		int maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		cal.set(Calendar.DAY_OF_MONTH, Math.min(calDay, maxDays));

		NumericWheelAdapter adapter = new NumericWheelAdapter(this, this, 1,
				maxDays, cal.get(Calendar.DAY_OF_MONTH) - 1);
		day.setAdapter(adapter);
		// Clamps the wheel's current position to the new length and animates it there.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	@Override
	protected final void onLeftClick() {
		// Cancelling returns no data, so the caller keeps its previous time.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	final protected void onRightClick() {
		super.onRightClick();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, curYear);
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		calendar.set(Calendar.DAY_OF_MONTH, day.getCurrentItem() + 1);
		calendar.set(Calendar.HOUR_OF_DAY, hour.getCurrentItem());
		// Minute wheel positions are quarter hours: index 2 gives 30 minutes.
		calendar.set(Calendar.MINUTE, mins.getCurrentItem() * 15);

		// A time at or before now shows a toast and leaves the picker open.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			Toast.makeText(this, "活动时间必须大于当前时间", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("time", calendar.getTimeInMillis());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The year button toggles the popup below itself.
		if (v.getId() == R.id.date_btn_year) {
			if (yearPopupWindow.isShowing()) {
				yearPopupWindow.dismiss();
			} else {
				yearPopupWindow.showAsDropDown(selectYearButton);
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_layout);

		setLeftButtonText(R.string.back);
		setRightButtonText(R.string.ok);

		cal = Calendar.getInstance();

		long time = getIntent().getLongExtra("time",
				System.currentTimeMillis());
		// Without a "time" extra the picker starts at the current moment.
		cal.setTimeInMillis(time);
		View popupView = getLayoutInflater().inflate(R.layout.date_window, null);
		// The popup is built with the year of the passed time.
		yearPopupWindow = new DatePopupWindow(this, popupView,
				cal.get(Calendar.YEAR));

		selectYearButton = (Button) findViewById(R.id.date_btn_year);
		selectYearButton.setOnClickListener(this);
		dateText = (TextView) findViewById(R.id.date_tv_date);
		month = (WheelView) findViewById(R.id.month);
		day = (WheelView) findViewById(R.id.day);
		hour = (WheelView) findViewById(R.id.hour);
		mins = (WheelView) findViewById(R.id.minute);

		// month
		DateWheelStopListener stopListener = new DateWheelStopListener(this);
		DateWheelChangeListener changeListener = new DateWheelChangeListener(this);
		month.addChangingListener(changeListener);
		day.addChangingListener(changeListener);
		hour.addChangingListener(changeListener);
		mins.addChangingListener(changeListener);

		// The wheel index equals Calendar.MONTH, which is zero-based, so the label range 1 to 12
		// lines up with index 0 to 11.
		int curMonth = cal.get(Calendar.MONTH);
		String months[] = new String[] { "January", "February", "March",
				"April", "May", "June", "July", "August", "September",
				"October", "November", "December" };
		NumericWheelAdapter adapter = new NumericWheelAdapter(this, this, 1,
				12, curMonth);

		month.setAdapter(adapter);
		month.setCurrentItem(curMonth);
		month.addScrollingListener(stopListener);

		// year
		int curYear = cal.get(Calendar.YEAR);
		int startYear = Calendar.getInstance().get(Calendar.YEAR);

		this.curYear = curYear;

		// Has to run after the month adapter and position are set, since it reads
		// month.getCurrentItem().
		updateDays(this.curYear, month, day);
		// day
		day.setCurrentItem(cal.get(Calendar.DAY_OF_MONTH) - 1);

		// hour
		int curHour = cal.get(Calendar.HOUR_OF_DAY);
		adapter = new NumericWheelAdapter(this, this, 0, 23, curHour);
		hour.setAdapter(adapter);
		hour.setCurrentItem(curHour);
		// The starting minute rounds down to a quarter: 40 minutes gives index 2, shown as "30".
		mins.setAdapter(new TextWheelAdapter(this, this, new String[] { "00",
				"15", "30", "45" }, cal.get(Calendar.MINUTE) / 15));
		mins.setCurrentItem(cal.get(Calendar.MINUTE) / 15);

	}
}
