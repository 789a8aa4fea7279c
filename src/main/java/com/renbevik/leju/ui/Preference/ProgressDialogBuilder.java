/*
 * Wraps a dialog in the CustomDialog style whose content is the progress_dialog layout; callers
 * set the text, show it and later dismiss it, with each setter returning the builder for chaining.
 */
package com.renbevik.leju.ui.Preference;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevik.leju.R;

public final class ProgressDialogBuilder {
	private Context context;

	private Dialog dialog;

	private LinearLayout layout;

	public ProgressDialogBuilder(Context context) {
		this.context = context;
		this.dialog = new Dialog(context, R.style.CustomDialog);
		this.layout = ((LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.progress_dialog, null));
		this.dialog.setContentView(this.layout);
	}

	public final ProgressDialogBuilder show() {
		this.dialog.show();
		return this;
	}

	public final ProgressDialogBuilder setMessage(String text) {
		((TextView) this.layout.findViewById(R.id.progress_text)).setText(text);
		return this;
	}

	public final void dismiss() {
		this.dialog.dismiss();
	}

	public final Dialog getDialog() {
		return this.dialog;
	}
}
