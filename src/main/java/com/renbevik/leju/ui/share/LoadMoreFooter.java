/*
 * Adds a tap-to-load footer to a share list and keeps the adapter's items in step with the pages
 * that are fetched. A tap swaps the footer's normal view for a progress view and asks the
 * registered callback for shares older than the last item. appendShares later adds that page and
 * allows tapping again. prependShares replaces the whole list and reports how many entries are
 * newer than the old first item.
 */
package com.renbevik.leju.ui.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.R;
import com.renbevik.leju.share.ShareInfo;
import com.renbevik.leju.share.ShareManager;

import java.util.ArrayList;

public final class LoadMoreFooter implements View.OnClickListener {
	private Context context;
	private View footerView;
	private RelativeLayout normalLayout;
	private LinearLayout progressLayout;
	private ListView listView;
	private ShareListAdapter adapter;
	private ShareManager shareManager;
	private int pageSize = 20;
	/**
	 * True from a footer tap until appendShares runs or loadMore returns non-zero. While it is
	 * true, further taps are ignored.
	 */
	private boolean loading = false;
	private LoadMoreCallback loadMoreListener;

	public LoadMoreFooter(Context context, ListView listview,
			ShareListAdapter adapter) {
		this.context = context;
		this.listView = listview;
		this.adapter = adapter;

		this.shareManager = AppManager.instance.getShareManager();

		LayoutInflater inflater = LayoutInflater.from(this.context);
		this.footerView = inflater.inflate(
				R.layout.pull_to_load_footer, null);
		this.normalLayout = ((RelativeLayout) this.footerView
				.findViewById(R.id.footer_normal_ll));
		this.progressLayout = ((LinearLayout) this.footerView
				.findViewById(R.id.footer_progress_ll));
		this.footerView.setOnClickListener(this);
		// The footer is added before setAdapter because older ListView versions reject
		// addFooterView once an adapter is set.
		this.listView.addFooterView(this.footerView);
		listview.setAdapter(adapter);

		// An empty list hides the footer, and only a prependShares call with 25 or more items
		// shows it again.
		if (adapter.getItems().size() == 0) {
			this.footerView.setVisibility(View.GONE);
		}
	}

	private void showNormalFooter() {
		this.normalLayout.setVisibility(View.VISIBLE);
		this.progressLayout.setVisibility(View.GONE);
	}

	public final int loadFirstPage() {
		if (this.loadMoreListener != null) {
			return this.loadMoreListener.loadFirstPage();
		}
		return -1;
	}

	public final void setLoadMoreListener(LoadMoreCallback loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public final void appendShares(ArrayList<ShareInfo> list) {
		// An empty page means nothing older is left, so the footer is hidden until a large prepend
		// shows it again.
		if (list.size() == 0) {
			footerView.setVisibility(View.GONE);
		} else {
			ArrayList<ShareInfo> items = adapter.getItems();
			items.addAll(list);
			adapter.notifyDataSetChanged();
			showNormalFooter();
		}
		loading = false;
	}

	/**
	 * 替换列表内容，返回比原列表第一条更新的分享数
	 */
	public final int prependShares(ArrayList<ShareInfo> list) {
		ArrayList<ShareInfo> oldItems = adapter.getItems();
		// When the old list is empty, newestTime is -1, so every item with a non-negative
		// timestamp counts as new.
		long newestTime = oldItems.size() != 0 ? oldItems.get(0).getTimestamp() : -1L;
		adapter.setItems(list);
		adapter.notifyDataSetChanged();
		showNormalFooter();
		if (list.size() >= 25) {
			footerView.setVisibility(View.VISIBLE);
		}
		ArrayList<ShareInfo> newItems = adapter.getItems();
		if (newItems.size() != 0) {
			int index = newItems.size() - 1;
			// This walks from the end toward the front while items are no newer than the old first
			// item, so the count is correct only for newest-first order. Example: with timestamps
			// [50, 40, 30] and an old first item of 40, indexes 2 and 1 are skipped, index 0 stops
			// the loop, and 1 is returned. If no item is newer, the index reaches -1 and 0 is
			// returned.
			while (newItems.get(index).getTimestamp() <= newestTime) {
				index--;
				if (index < 0) {
					break;
				}
			}
			return index + 1;
		}

		return 0;
	}

	@Override
	public final void onClick(View view) {
		if (!loading) {
			loading = true;
			normalLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			int result;
			if (loadMoreListener != null) {
				ArrayList<ShareInfo> items = adapter.getItems();
				// Passes the timestamp of the last, oldest loaded item so the callback fetches the
				// next older page. It passes -1 when the list is empty.
				result = loadMoreListener.loadMore(items.size() != 0
						? items.get(items.size() - 1).getTimestamp() : -1L);
			} else {
				result = -1;
			}
			// A non-zero result means nothing went out. The footer then shows the offline toast,
			// restores its normal view and clears loading so the user can tap again. On 0, the
			// progress view stays until appendShares runs.
			if (result != 0) {
				ShareQuery.showToast(context, "掉线了，请重新登陆");
				showNormalFooter();
				loading = false;
			}
		}
	}

}
