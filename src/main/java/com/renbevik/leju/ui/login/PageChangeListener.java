package com.renbevik.leju.ui.login;

public abstract interface PageChangeListener {
	public abstract void onPageChanged(int page);

	public abstract void onScrollFinished();
}
