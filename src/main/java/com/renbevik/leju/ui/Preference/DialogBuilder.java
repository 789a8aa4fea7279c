/*
 * Builds and shows a dialog from the custom_dialog layout, where callers fill a vertical content
 * area with a message, a list of items or any view, set a title, and switch on a positive and a
 * negative button. The constructor looks up every view once, and each setter changes those views
 * and returns the builder so calls can be chained, ending in show(). Button clicks come back to
 * onClick, which dismisses the dialog first and then calls the listener stored for that button.
 */
package com.renbevik.leju.ui.Preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevik.leju.R;

public class DialogBuilder implements View.OnClickListener {
	private Context context;
	private LinearLayout contentLayout;
	private Dialog dialog;
	private TextView titleView;
	private Button positiveButton;
	private Button negativeButton;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;
	/**
	 * When set, its selected index is passed to the button listeners as which; while null, which
	 * is -1.
	 */
	private SingleChoiceLayout choiceLayout;

	public DialogBuilder(Context context) {
		this.context = context;
		this.dialog = new Dialog(context, R.style.CustomDialog);
		// setContentView must run before the findViewById lookups below, since they search the
		// inflated custom_dialog layout.
		this.dialog.setContentView(R.layout.custom_dialog);
		this.contentLayout = ((LinearLayout) this.dialog
				.findViewById(R.id.dialog_contentview));
		this.contentLayout.setOrientation(LinearLayout.VERTICAL);
		this.positiveButton = ((Button) this.dialog
				.findViewById(R.id.dialog_button_ok));
		this.negativeButton = ((Button) this.dialog
				.findViewById(R.id.dialog_button_cancel));
		this.titleView = ((TextView) this.dialog
				.findViewById(R.id.dialog_title));
	}

	public DialogBuilder show() {
		this.dialog.show();
		return this;
	}

	public final DialogBuilder setMessageResId(int resId) {
		return setMessage(this.context.getResources().getString(resId));
	}

	public final DialogBuilder setItemsResId(int resId,
			DialogInterface.OnClickListener listener) {
		return setItems(this.context.getResources().getStringArray(resId),
				listener);
	}

	public DialogBuilder addContentView(View view) {
		this.contentLayout.addView(view);
		return this;
	}

	public DialogBuilder setTitle(CharSequence title) {
		this.titleView.setText(title);
		return this;
	}

	public DialogBuilder setPositiveButton(CharSequence text,
			DialogInterface.OnClickListener listener) {
		this.positiveButton.setText(text);
		// Showing the container row here means the button appears once text and listener are
		// given; the listener is kept and run from onClick.
		this.dialog.findViewById(R.id.dialog_button_ok_rl).setVisibility(
				View.VISIBLE);
		this.positiveButton.setOnClickListener(this);
		this.positiveListener = listener;
		return this;
	}

	public final DialogBuilder setMessage(String message) {
		// The message TextView is searched for in the content area first, so a second call
		// replaces the text instead of adding another message view.
		TextView textView = (TextView) this.contentLayout
				.findViewById(R.id.custom_dialog_tv_text);
		if (textView == null) {
			View messageView = LayoutInflater.from(this.context).inflate(
					R.layout.custom_dialog_text, null);
			this.contentLayout.addView(messageView);
			textView = (TextView) messageView
					.findViewById(R.id.custom_dialog_tv_text);
		}
		textView.setText(message);
		return this;
	}

	public final DialogBuilder setItems(String[] items,
			DialogInterface.OnClickListener listener) {
		// Each call adds a new list below the existing content; the layout gets this builder so an
		// item click can dismiss the dialog.
		SingleClickLayout layout = new SingleClickLayout(
				this.context, items, listener, this);
		this.contentLayout.addView(layout);
		return this;
	}


	public DialogBuilder addCancelButton() {
		// A null listener means a tap on Cancel only dismisses the dialog, since onClick skips the
		// call when the listener is null.
		return setNegativeButtonResId(R.string.cancel,
				null);
	}

	public DialogBuilder setPositiveButtonResId(int resId,
			DialogInterface.OnClickListener listener) {
		return setPositiveButton(this.context.getResources().getString(
				resId), listener);
	}

	public DialogBuilder setNegativeButton(CharSequence text,
			DialogInterface.OnClickListener listener) {
		this.negativeButton.setText(text);
		this.dialog.findViewById(R.id.dialog_button_cancel_rl).setVisibility(
				View.VISIBLE);
		this.negativeButton.setOnClickListener(this);
		this.negativeListener = listener;
		return this;
	}

	public DialogBuilder setNegativeButtonResId(int resId,
			DialogInterface.OnClickListener listener) {
		return setNegativeButton(this.context.getResources().getString(resId),
				listener);
	}

	public final void dismiss() {
		this.dialog.dismiss();
	}

	public final boolean isShowing() {
		return this.dialog.isShowing();
	}

	protected final Context getContext() {
		return context;
	}

	public final Dialog getDialog() {
		return this.dialog;
	}


	@Override
	public void onClick(View view) {

		// -1 is passed when there is no choice layout
		int which = -1;

		if (view.getId() == this.positiveButton.getId()) {
			// Dismissing comes first and happens even with no listener set; the listener then gets
			// the dialog and which.
			this.dialog.dismiss();
			if (this.positiveListener != null) {
				if (this.choiceLayout != null)
					which = this.choiceLayout.getSelectedIndex();
				this.positiveListener.onClick(this.dialog, which);
			}
		} else if (view.getId() == this.negativeButton.getId()) {
			this.dialog.dismiss();
			if (this.negativeListener != null) {
				if (this.choiceLayout != null)
					which = this.choiceLayout.getSelectedIndex();
				this.negativeListener.onClick(this.dialog, which);
			}
		}
	}
}
