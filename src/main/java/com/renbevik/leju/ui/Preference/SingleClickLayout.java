/*
 * Shows a list of strings in a ListView and reports the chosen one to a DialogInterface listener,
 * then dismisses the owning DialogBuilder. Rows are drawn by ItemAdapter, which reads the items
 * field directly.
 */
package com.renbevik.leju.ui.Preference;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renbevik.leju.R;

public class SingleClickLayout extends LinearLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private DialogInterface.OnClickListener clickListener;
	private DialogBuilder dialog;
	String[] items;
	private ListView listView;

	public SingleClickLayout(Context context, String[] items,
			DialogInterface.OnClickListener onClickListener,
			DialogBuilder dialogBuilder) {
		super(context);
		this.clickListener = onClickListener;
		this.dialog = dialogBuilder;
		this.items = items;
		setOrientation(VERTICAL);
		this.listView = ((ListView) LayoutInflater.from(context).inflate(
				R.layout.custom_dialog_listview, null));
		this.listView.setAdapter(new ItemAdapter(this));
		this.listView.setOnItemClickListener(this);
		addView(this.listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View view) {
		if (this.clickListener != null) {
			// This path passes a null dialog and the view id as which, while item clicks pass the
			// real dialog and the position.
			this.clickListener.onClick(null, view.getId());
			this.dialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view,
			int position, long id) {
		if (this.clickListener != null) {
			// The listener runs before dismiss; with no listener, a click neither reports nor
			// closes the dialog.
			clickListener.onClick(this.dialog.getDialog(), position);
			this.dialog.dismiss();
		}
	}
}
