/*
 * Shows the soft keyboard from a Timer's background thread with no delay.
 */
package com.renbevik.leju.ui.helper;

import android.view.View;

import java.util.Timer;

public final class KeyboardHelper
{
	public static void showKeyboard(View editText)
	{
		Timer timer = new Timer();
		timer.schedule(new ShowKeyboardTask(editText), 0);
	}
}
