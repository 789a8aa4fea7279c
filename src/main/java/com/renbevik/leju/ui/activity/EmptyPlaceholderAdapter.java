/*
 * Shows the activity list in boxed mode, but replaces an empty list with one disabled placeholder
 * row showing today's month and day. getCount sets the empty flag that getItemViewType, isEnabled
 * and getView then read, so those answers follow the last count taken.
 */
package com.renbevik.leju.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbevik.leju.R;

import java.util.Calendar;

public final class EmptyPlaceholderAdapter extends ActivityListAdapter {
	private boolean empty = false;
	private Context context;
	
	public EmptyPlaceholderAdapter(Context context, Cursor cursor) {
		super(context, cursor, true);
		this.context = context;
	}

	@Override
	public final int getCount() {
		// A count of zero is reported as one so the list has a row to draw the placeholder in.
		int count = super.getCount();
		if(count==0){
			empty = true;
			count = 1;
		} else {
			empty = false;
		}
		return count;
	}
	@Override
	public final int getItemViewType(int position) {
		return empty ? 0 : 1;
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public final boolean isEnabled(int position) {
		return !empty;
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v; 
		if(empty){
			Calendar cal = Calendar.getInstance();
			// The placeholder uses its own layout and view type 0, so it is never recycled into a
			// data row.
			v = LayoutInflater.from(context).inflate(R.layout.activity_item2,null);
			TextView monthView = (TextView)v.findViewById(R.id.activity_item_tv_month);
			TextView dayView = (TextView)v.findViewById(R.id.activity_item_tv_day);
			monthView.setText(new StringBuilder().append(cal.get(Calendar.MONTH)+1).append("月").toString());
			dayView.setText(Integer.toString(cal.get(Calendar.DATE)));
		} else {
			v = super.getView(position, convertView, parent);
		}
		return v;
	}
}
