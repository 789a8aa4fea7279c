/*
 * Layout that hides its logo and login children while its height is below the dp420 dimension,
 * such as when the window shrinks for the keyboard. The child views are looked up on the first
 * size change, after they have been inflated.
 */
package com.renbevik.leju.ui.register;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.renbevik.leju.R;

public class RegisterHomeLayout extends LinearLayout {

	private View logoView, loginView;
	private int minHeight;
	
	public RegisterHomeLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		// Converted to pixels once, so it compares directly with the h passed to onSizeChanged.
		minHeight = context.getResources().getDimensionPixelSize(R.dimen.dp420);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The lookups are kept in fields, so each id is searched only once.
		if(logoView==null){
			logoView = findViewById(R.id.register_home_logo);
		}
		if(loginView==null){
			loginView = findViewById(R.id.register_home_login);
		}
		System.out.println(h+" "+minHeight);
		// Hidden while the height is short, shown again when it grows back.
		if(h<minHeight){
			logoView.setVisibility(View.GONE);
			loginView.setVisibility(View.GONE);
		}else{
			logoView.setVisibility(View.VISIBLE);
			loginView.setVisibility(View.VISIBLE);
		}
	}

}
