/*
 * A collapsible text block made of an inflated layout that holds a text view capped at five lines
 * and an arrow icon. Tapping anywhere on that layout toggles between the five-line cap and
 * unlimited lines. The icon's visibility and direction are recomputed from the text's laid-out
 * line count after each measure pass, after setText and after each toggle. As a result it shows
 * only while the text runs past five lines or has not been laid out yet.
 */
package com.renbevik.leju.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevik.leju.R;

public class ExpandTextView extends LinearLayout implements View.OnClickListener {

	private final int collapsedLines = 5;

	private LinearLayout contentView;
	private TextView textView;
	private ImageView expandIcon;

	private boolean expanded = false;
	private boolean collapsible = true;

	public ExpandTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		contentView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.expandtextview_layout, null);
		addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentView.setOnClickListener(this);
		// findViewById searches this view's children, which now include contentView, so both ids
		// must exist in the inflated layout.
		textView = (TextView) findViewById(R.id.expandtextview_textview);
		textView.setMaxLines(collapsedLines);
		expandIcon = (ImageView) findViewById(R.id.expandtextview_imageview);

		expanded = false;
		collapsible = false;
		updateExpandIcon();
	}

	private void updateExpandIcon() {
		int lineCount = textView.getLineCount();
		// TextView reports 0 lines before it has a layout, so the icon stays visible until a
		// measured count arrives; e.g. 7 lines shows it, while 5 lines hides it.
		if (lineCount == 0 || lineCount > collapsedLines) {
			collapsible = true;
		}else {
			collapsible = false;
		}

		if (collapsible) {
			expandIcon.setVisibility(View.VISIBLE);
			if(expanded){
				expandIcon.setImageResource(R.drawable.expand_up);
			}else {
				expandIcon.setImageResource(R.drawable.expand_down);
			}
		}else {
			expandIcon.setVisibility(View.GONE);
		}
	}

	public final void setText(String text){
		textView.setText(text);
		collapsible = true;
		updateExpandIcon();
	}

	@Override
	public void onClick(View v) {
		if (expanded) {
			expanded = false;
			textView.setMaxLines(collapsedLines);
			updateExpandIcon();
		}else {
			expanded = true;
			textView.setMaxLines(Integer.MAX_VALUE);
			updateExpandIcon();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs after every measure so the icon follows the line count of the new layout.
		updateExpandIcon();
	}
}
