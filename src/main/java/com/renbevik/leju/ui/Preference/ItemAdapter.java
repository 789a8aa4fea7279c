/*
 * Supplies the rows of a SingleClickLayout's list, reading the item strings straight from that
 * layout's package-visible items array, so the row count always matches items.length.
 */
package com.renbevik.leju.ui.Preference;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbevik.leju.R;

final class ItemAdapter extends BaseAdapter {
	private SingleClickLayout parentLayout;

	ItemAdapter(SingleClickLayout layout) {
		this.parentLayout = layout;
	}

	@Override
	public final int getCount() {
		return this.parentLayout.items.length;
	}

	@Override
	public final Object getItem(int position) {
		// No item object is exposed; callers use the position, which getItemId returns as the id.
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used; row 0 gets whiteitem,
		// row 1 blueitem, row 2 whiteitem again.
		View itemView = LayoutInflater.from(this.parentLayout.getContext())
				.inflate(R.layout.custom_dialog_listitem, null);
		TextView textView = (TextView) itemView
				.findViewById(R.id.custom_dialog_tv_text);
		textView.setText(this.parentLayout.items[position]);

		View view = itemView
				.findViewById(R.id.linearLayout1);

		// alternate row backgrounds
		if (position % 2 == 0) {
			view.setBackgroundResource(R.drawable.whiteitem);
		} else {
			view.setBackgroundResource(R.drawable.blueitem);
		}
		return itemView;
	}
}
