/*
 * A LinearLayout that keeps one radio button checked among a list, using each clicked view's id as
 * the index of its button.
 */
package com.renbevik.leju.ui.Preference;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;

public class SingleChoiceLayout extends LinearLayout implements
		View.OnClickListener, View.OnTouchListener {

	private ArrayList radioButtons;
	/**
	 * Starts at 0, the int default, so the first button counts as selected until another is
	 * clicked.
	 */
	private int selectedIndex;

	public final int getSelectedIndex() {
		return this.selectedIndex;
	}

	@Override
	public void onClick(View view) {
		// Clicking the selected row again does nothing; e.g. with 0 selected, clicking id 2
		// unchecks button 0, checks button 2 and stores 2.
		if (view.getId() != this.selectedIndex) {
			if ((this.selectedIndex >= 0)
					&& (this.selectedIndex < this.radioButtons.size()))
				((RadioButton) this.radioButtons.get(this.selectedIndex))
						.setChecked(false);
			this.selectedIndex = view.getId();
			((RadioButton) this.radioButtons.get(this.selectedIndex))
					.setChecked(true);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int i = view.getId();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			((RadioButton) this.radioButtons.get(i)).setPressed(true);
		} else if ((event.getAction() == MotionEvent.ACTION_UP)
				|| (event.getAction() == MotionEvent.ACTION_CANCEL)) {
			// The touched view's background is removed when the touch ends or is cancelled.
			view.setBackgroundDrawable(null);
			((RadioButton) this.radioButtons.get(i)).setPressed(false);
		}
		return false;
	}

	protected SingleChoiceLayout(Context context, ArrayList radioButtons) {
		super(context);
		this.radioButtons = radioButtons;
	}
}
