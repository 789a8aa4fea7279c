/*
 * A dialog builder whose content area holds one text field, inflated from custom_editdialog and
 * added in the constructor before any other content. Callers set the text, an optional
 * 16-character limit and the buttons, then read the typed text with getText. The inherited setters
 * are overridden only to return the builder; the with-prefixed methods do the same work but are
 * typed as EditDialogBuilder so chains can keep calling its own methods.
 */
package com.renbevik.leju.ui.Preference;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.renbevik.leju.R;
import com.renbevik.leju.ui.input.MaxLengthToastFilter;

public final class EditDialogBuilder extends DialogBuilder {

	private EditText editText;

	public EditDialogBuilder(Context context) {
		super(context);
		context.getResources().getDimensionPixelSize(
				R.dimen.dialog_item_height);
		View editView = LayoutInflater.from(context).inflate(
				R.layout.custom_editdialog, null);
		this.editText = ((EditText) editView
				.findViewById(R.id.custom_editdialog_edit));
		super.addContentView(editView);
	}

	@Override
	public final DialogBuilder show() {
		super.show();
		return this;
	}

	@Override
	public final DialogBuilder addContentView(View view) {
		super.addContentView(view);
		return this;
	}

	@Override
	public final DialogBuilder setTitle(CharSequence title) {
		super.setTitle(title);
		return this;
	}

	@Override
	public final DialogBuilder setPositiveButton(
			CharSequence text,
			DialogInterface.OnClickListener listener) {
		super.setPositiveButton(text, listener);
		return this;
	}

	@Override
	public final DialogBuilder addCancelButton() {
		super.addCancelButton();
		return this;
	}

	@Override
	public final DialogBuilder setNegativeButton(
			CharSequence text,
			DialogInterface.OnClickListener listener) {
		super.setNegativeButton(text, listener);
		return this;
	}

	public final EditDialogBuilder withTitle(CharSequence title) {
		super.setTitle(title);
		return this;
	}

	public final EditDialogBuilder setText(String text) {
		this.editText.setText(text);
		// Moves the cursor to the end of the new text, e.g. after setText("abc") the selection is
		// at 3.
		this.editText.setSelection(this.editText.length());
		return this;
	}

	@Override
	public final DialogBuilder setNegativeButtonResId(int resId,
			DialogInterface.OnClickListener listener) {
		super.setNegativeButtonResId(resId, listener);
		return this;
	}

	@Override
	public final EditDialogBuilder setPositiveButtonResId(int resId,
			DialogInterface.OnClickListener listener) {
		super.setPositiveButtonResId(resId, listener);
		return this;
	}

	public final EditDialogBuilder setMaxLength() {
		// setFilters replaces any filters already on the field with this one, which is built with
		// a limit of 16 and the message to show.
		editText.setFilters(new InputFilter[] { new MaxLengthToastFilter(getContext(), 16, "长度不能超过16") });
		return this;
	}
	
	public final String getText() {
		return this.editText.getText().toString();
	}

	public final EditDialogBuilder setSmsTemplate() {
		return setText(getContext().getResources().getString(R.string.sms_text));
	}

	public final EditDialogBuilder withCancelButton() {
		super.addCancelButton();
		return this;
	}

	public final EditDialogBuilder withShow() {
		super.show();
		return this;
	}
}
