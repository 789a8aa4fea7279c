/*
 * Shows the add-circle layout with the left title button hidden and the right one relabelled 取消,
 * which closes the screen.
 */
package com.renbevik.leju.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renbevik.leju.R;
import com.renbevik.leju.ui.CustomActivity;

/**
 * 圈子添加页面
 */
public class ActivityAddCircleActivity extends CustomActivity {

	/**
	 * 返回按钮
	 */
	private Button leftButton;

	/**
	 * 取消按钮
	 */
	private Button rightButton;

	@Override
	public void onClick(View v) {

		// Only the right title button is handled; any other id does nothing.
		switch (v.getId()) {
		case R.id.title_bt_right:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_add);

		leftButton = (Button) findViewById(R.id.title_bt_left);
		leftButton.setVisibility(View.GONE);

		rightButton = (Button) findViewById(R.id.title_bt_right);
		rightButton.setText("取消");
		rightButton.setOnClickListener(this);

		((TextView) findViewById(R.id.title_text)).setText("添加圈子");
	}
}
