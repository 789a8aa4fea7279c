/*
 * ArrayAdapter for section title rows that use the activity_separat_item layout. getCountedView
 * builds the row through the normal getView and then adds a count and a background.
 */
package com.renbevik.leju.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renbevik.leju.R;

final   class   TitleArrayAdapter extends ArrayAdapter {
	private SectionedAdapter owner;
	/**
	 * There are six backgrounds indexed by position, so getCountedView with hasFriend needs a
	 * position from 0 to 5.
	 */
	private int[] backgrounds = new int[] { R.drawable.title_1_bg, R.drawable.title_2_bg,
			R.drawable.title_3_bg, R.drawable.title_4_bg, R.drawable.title_5_bg,
			R.drawable.title_6_bg };
	private int textViewId = R.id.activity_separat_item_textview;

	public TitleArrayAdapter(SectionedAdapter owner, Context context) {

		super(context, R.layout.activity_separat_item, R.id.activity_separat_item_textview);
		this.owner = owner;
	}
	public View getCountedView(int position, View convertView, ViewGroup parent,int count,boolean hasFriend) {
		TextView tv;
		View v = super.getView(position, convertView, parent);
		tv = (TextView) v.findViewById(this.textViewId);
		View layout = v.findViewById(R.id.linearLayout1);
		if (hasFriend) {
			// append adds to the text getView just set, so even a recycled row gets one suffix. A
			// count of 3 appends 3 in parentheses.
			tv.append("（" + count + "）");
			layout.setBackgroundResource(backgrounds[position]);
		} else {
			// Without friends the count is left off and the empty-title background is used for any
			// position.
			layout.setBackgroundResource(R.drawable.title_empty_bg);
		}
		return v;
	}
}
