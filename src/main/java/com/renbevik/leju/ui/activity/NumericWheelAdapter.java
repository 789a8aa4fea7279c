/*
 * Number wheel adapter for DateActivity with text size 16, a dp35 row height and a sans-serif
 * face, tinting the row whose index equals the selectedIndex given at construction. getItem stores
 * the index before delegating to the base class, and configureTextView compares that stored index
 * with selectedIndex. The tint is therefore right only when configureTextView runs inside that
 * same getItem call.
 */
package com.renbevik.leju.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbevik.leju.R;
import com.renbevik.leju.ui.widget.wheel.adapters.WheelTextAdapter;

// Numeric Wheel adapter.
final class NumericWheelAdapter extends WheelTextAdapter {
    private DateActivity activity;
    private int selectedIndex;
    private int currentIndex;

    public NumericWheelAdapter(DateActivity activity, Context context, int minValue, int maxValue, int selectedIndex) {
        super(context, minValue, maxValue);
        this.activity = activity;
        this.selectedIndex = selectedIndex;
        this.setTextSize(16);
    }

    @Override
    public final View getItem(int index, View cachedView, ViewGroup parent) {
        currentIndex = index;
        return super.getItem(index, cachedView, parent);
    }

    @Override
    protected final void configureTextView(TextView tv) {
        super.configureTextView(tv);
        if (currentIndex == this.selectedIndex)
            tv.setTextColor(0xff0000f0);
        final Resources res = activity.getResources();
        int height = res.getDimensionPixelSize(R.dimen.dp35);
        tv.setHeight(height);
        tv.setTypeface(Typeface.SANS_SERIF);
    }
}
