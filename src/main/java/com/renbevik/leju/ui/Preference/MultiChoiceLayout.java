/*
 * A LinearLayout that mirrors touches on its rows onto a list of check boxes, showing a box as
 * pressed while its row is held.
 */
package com.renbevik.leju.ui.Preference;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class MultiChoiceLayout extends LinearLayout implements
		View.OnTouchListener {

	private ArrayList checkBoxes;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The touched view's id is used as the index into checkBoxes, so each listened view needs
		// an id equal to its box's position.
		int i = view.getId();
		// The pressed look also clears when a gesture is cancelled.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			((CheckBox) this.checkBoxes.get(i)).setPressed(true);
		} else if ((event.getAction() == MotionEvent.ACTION_UP)
				|| (event.getAction() == MotionEvent.ACTION_CANCEL)) {
			((CheckBox) this.checkBoxes.get(i)).setPressed(false);
		}
		// Returning false leaves the event unconsumed so normal click handling still runs.
		return false;
	}

	protected MultiChoiceLayout(Context context, ArrayList checkBoxes) {
		super(context);
		this.checkBoxes = checkBoxes;
	}
}
