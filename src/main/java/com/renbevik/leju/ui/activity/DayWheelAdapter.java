/*
 * Supplies the day wheel of DateActivity2. Item i is the date minTimeMillis plus i days, shown as
 * month, day and weekday, and the item count is the activity's maxDayCount. getItemText records
 * the last index it produced, and configureTextView compares it with todayIndex, which is 0, to
 * tint that row.
 */
package com.renbevik.leju.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import com.renbevik.leju.R;
import com.renbevik.leju.ui.widget.wheel.adapters.BaseWheelTextAdapter;

import java.util.Calendar;

final class DayWheelAdapter extends BaseWheelTextAdapter {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because that field runs from 1 for Sunday to 7
     * for Saturday.
     */
    private String[] weekNames = new String[] { "周日", "周一", "周二", "周三",
            "周四", "周五", "周六" };
    private int todayIndex = 0;
    private int selectedIndex;
    private DateActivity2 activity;

    protected DayWheelAdapter(DateActivity2 activity, Context context) {
        super(context, 0);
        this.activity = activity;
        this.setTextSize(20);
        setupDefaults();
    }

    @Override
    protected final CharSequence getItemText(int index) {
        selectedIndex = index;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(activity.minTimeMillis);
        calendar.add(Calendar.DATE, index);

        int week = calendar.get(Calendar.DAY_OF_WEEK);
        // For example, a minimum of 28 February in a non-leap year and index 2 give month 3 and
        // day 2; one is added because MONTH counts from 0.
        return String.format("%s %s", new StringBuilder().append(calendar.get(Calendar.MONTH) + 1).append("月").append(calendar.get(Calendar.DAY_OF_MONTH)).append("日 ").toString(), weekNames[week - 1]);
    }

    @Override
    protected final void configureTextView(TextView tv) {
        super.configureTextView(tv);
        if (selectedIndex == todayIndex)
            tv.setTextColor(0xff0000f0);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        final Resources res = activity.getResources();
        int height = res.getDimensionPixelSize(R.dimen.dp40);
        tv.setHeight(height);
        tv.setTypeface(Typeface.SANS_SERIF);
        tv.getPaint().setFakeBoldText(true);
    }

    @Override
    public final int getItemsCount() {
        return this.activity.maxDayCount;
    }
}
