/*
 * String-array wheel adapter for DateActivity, styled like NumericWheelAdapter: text size 16, a
 * dp35 row height, sans-serif text, and a tint on the row whose index equals the selectedIndex
 * given at construction. getItem saves the index before the base class builds the view, and
 * configureTextView compares that saved index. The tint is therefore right only when
 * configureTextView runs within that getItem call.
 */
package com.renbevik.leju.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbevik.leju.R;
import com.renbevik.leju.ui.widget.wheel.adapters.ArrayWheelAdapter;

final class TextWheelAdapter extends ArrayWheelAdapter {
    private DateActivity activity;
    private int selectedIndex;
    private int currentIndex;

    public TextWheelAdapter(DateActivity activity, Context context, String[] items, int selectedIndex) {
        super(context, items);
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
        if (currentIndex == selectedIndex)
            tv.setTextColor(0xff0000f0);
        final Resources res = activity.getResources();
        int height = res.getDimensionPixelSize(R.dimen.dp35);
        tv.setHeight(height);
        tv.setTypeface(Typeface.SANS_SERIF);
    }
}
