/*
 * Tapping the header starts a refresh unless one is running: the list enters its refreshing state,
 * then the static refresh hook is called.
 */
package com.renbevik.leju.ui.widget.pulltorefresh;

import android.view.View;

final class HeaderClickListener implements View.OnClickListener {
	
	private PullToRefreshListView listView;

	HeaderClickListener(PullToRefreshListView view){
		this.listView = view;
	}

	@Override
  public final void onClick(View v) {
		if(listView.state != PullToRefreshListView.REFRESHING){
			listView.startRefreshing();
			PullToRefreshListView.onRefresh();
		}
  }

}
