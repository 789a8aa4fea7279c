package com.renbevik.leju.ui.Preference;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Each view's id doubles as its index into checkBoxes, so ids must run from 0 to size-1 in list
 * order.
 */
public class MultiChoiceLayout extends LinearLayout implements
		View.OnTouchListener {

	private ArrayList checkBoxes;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int i = view.getId();
		// Action 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL, so the pressed look also
		// clears when a gesture is cancelled.
		if (event.getAction() == 0) {
			((CheckBox) this.checkBoxes.get(i)).setPressed(true);
		} else if ((event.getAction() == 1)
				|| (event.getAction() == 3)) {
			((CheckBox) this.checkBoxes.get(i)).setPressed(false);
		}
		// Returning false leaves the event unconsumed, so the touched view still gets its own
		// click.
		return false;
	}

	protected MultiChoiceLayout(Context context, ArrayList checkBoxes) {
		super(context);
		this.checkBoxes = checkBoxes;
	}
}
