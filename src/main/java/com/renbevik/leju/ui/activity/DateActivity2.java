/*
 * Lets the user pick a date and time as a day offset from a minimum time plus an hour and a
 * minute, each on its own wheel, and returns the result in milliseconds as the time extra.
 * onCreate reads the start time, the minimum, the day count and the minimum's label from the
 * intent, fills the wheels and sets their start positions. DateChangeListener calls updateDateText
 * on each wheel change to redraw the label. The right button rebuilds the same time and rejects
 * any value not later than the minimum; the left button cancels.
 */
package com.renbevik.leju.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renbevik.leju.R;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.widget.wheel.WheelView;
import com.renbevik.leju.util.TimeFormat;

import java.util.Calendar;

public class DateActivity2 extends CustomActivity {
    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private TextView dateText;

    /**
     * This is the base of every computed time: day wheel index i means minTimeMillis plus i
     * calendar days. DayWheelAdapter reads it as well.
     */
    long minTimeMillis;
    private String minTimeStr;
    /**
     * Number of day wheel entries; it is Integer.MAX_VALUE when the intent has no dayCount.
     */
    int maxDayCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.date_layout2);
        setLeftButtonText(R.string.back);
        setRightButtonText(R.string.ok);

        Calendar calendar = Calendar.getInstance();
        long time = getIntent().getLongExtra("time", System.currentTimeMillis());
        minTimeMillis = getIntent().getLongExtra("mintime", System.currentTimeMillis());
        maxDayCount = getIntent().getIntExtra("dayCount", Integer.MAX_VALUE);
        minTimeStr = getIntent().getStringExtra("mintimeStr");
        calendar.setTimeInMillis(time);

        dateText = (TextView) findViewById(R.id.date_tv_date);

        dayWheel = (WheelView) findViewById(R.id.day);
        hourWheel = (WheelView) findViewById(R.id.hour);
        minuteWheel = (WheelView) findViewById(R.id.minute);

        DateChangeListener changeListener = new DateChangeListener(this);

        dayWheel.addChangingListener(changeListener);
        hourWheel.addChangingListener(changeListener);
        minuteWheel.addChangingListener(changeListener);

        Calendar minCalendar = Calendar.getInstance();
        minCalendar.setTimeInMillis(minTimeMillis);

        dayWheel.setAdapter(new DayWheelAdapter(this, this));
        long minTime = minCalendar.getTimeInMillis();
        long currentTime = calendar.getTimeInMillis();

        // Both calendars are cut to midnight so that the day difference ignores the time of day.
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(minTime);

        min.set(Calendar.HOUR_OF_DAY, 0);
        min.set(Calendar.MINUTE, 0);
        min.set(Calendar.SECOND, 0);
        min.set(Calendar.MILLISECOND, 0);

        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(currentTime);
        current.set(Calendar.HOUR_OF_DAY, 0);
        current.set(Calendar.MINUTE, 0);
        current.set(Calendar.SECOND, 0);
        current.set(Calendar.MILLISECOND, 0);

        // Example: a minimum on the 3rd at 22:00 and a time on the 5th at 01:00 give 2 days, so
        // the day wheel starts at index 2. Rounded, as a day across a clock change is 23 or 25 hours.
        long dCount = current.getTime().getTime() - min.getTime().getTime();
        int minDayCount = (int) Math.round(dCount / (1000.0 * 60 * 60 * 24));
        dayWheel.setCurrentItem(minDayCount);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minHour = minCalendar.get(Calendar.HOUR_OF_DAY);
        hourWheel.setAdapter(new DateWheelAdapter(this, this, 23, minHour, "%02d"));
        // The wheel index is taken as the hour of day, since onRightClick sets HOUR_OF_DAY
        // straight from getCurrentItem. So a start time of 14:30 selects index 14.
        hourWheel.setCurrentItem(hour);

        int minute = calendar.get(Calendar.MINUTE);
        int minMinute = minCalendar.get(Calendar.MINUTE);
        minuteWheel.setAdapter(new DateWheelAdapter(this, this, 59, minMinute, "%02d"));
        minuteWheel.setCurrentItem(minute);

        updateDateText();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected final void onLeftClick() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected final void onRightClick() {
        super.onRightClick();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(minTimeMillis);

        final int dayCount = dayWheel.getCurrentItem();
        // Adding to DATE rolls over months and years; for example, 30 January plus 3 gives 2
        // February.
        calendar.add(Calendar.DATE, dayCount);
        final int hour = hourWheel.getCurrentItem();
        // Seconds and milliseconds are kept from minTimeMillis. Picking the same day, hour and
        // minute as the minimum therefore gives a time equal to it, which the check below rejects.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        final int minute = minuteWheel.getCurrentItem();
        calendar.set(Calendar.MINUTE, minute);

        // The check is strict: the chosen time must be later than the minimum, and an equal time
        // is refused.
        if (calendar.getTimeInMillis() <= minTimeMillis) {
            showToast("活动时间必须大于" + minTimeStr);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("time", calendar.getTimeInMillis());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Builds the same time as onRightClick but only displays it, with no minimum check, so the
     * label can show a time that the OK button will refuse.
     */
    final void updateDateText() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(minTimeMillis);
        final int dayCount = dayWheel.getCurrentItem();
        calendar.add(Calendar.DATE, dayCount);
        final int hour = hourWheel.getCurrentItem();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        final int minute = minuteWheel.getCurrentItem();
        calendar.set(Calendar.MINUTE, minute);
        dateText.setText(TimeFormat.formatDateTimeWeek(calendar.getTimeInMillis()));
    }
}
