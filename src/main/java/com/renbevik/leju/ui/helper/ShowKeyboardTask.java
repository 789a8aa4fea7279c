/*
 * A TimerTask that toggles the soft keyboard through the InputMethodManager from the view's
 * context; because it toggles, a keyboard already showing may be hidden instead.
 */
package com.renbevik.leju.ui.helper;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class ShowKeyboardTask extends TimerTask
{
	private final View view;

	ShowKeyboardTask(View view)
	{
		this.view = view;
	}

	@Override
	public void run()
	{
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
