/*
 * Callbacks from ScrollLayout: the page index it moves to, and a scroll past its last page.
 */
package com.renbevik.leju.ui.login;

public interface PageChangeListener {
	void onPageChanged(int page);

	void onScrollFinished();
}
