/*
 * Forwards each wheel change to DateActivity2.updateDateText so the date label follows the day,
 * hour and minute wheels.
 */
package com.renbevik.leju.ui.activity;

import com.renbevik.leju.ui.widget.wheel.WheelChangeListener;

final class DateChangeListener implements WheelChangeListener {
    private DateActivity2 activity;

    DateChangeListener(DateActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onWheelChanged() {
        activity.updateDateText();
    }
}
