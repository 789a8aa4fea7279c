package com.renbevik.leju.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.R;
import com.renbevik.leju.protocol.json.SessionListResponse;
import com.renbevik.leju.share.ShareInfo;
import com.renbevik.leju.share.ShareManager;
import com.renbevik.leju.ui.OfflineActivity;
import com.renbevik.leju.ui.Preference.DialogBuilder;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Share feed: the cached shares of the account, newest first, with a tap-to-refresh header and a
 * tap-to-load footer. One handler is registered with three managers in onCreate and removed from
 * the same three in onDestroy.
 */
public class ShareActivity extends OfflineActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	ShareManager shareManager;

	ListView listView;

	boolean loading = false;

	View footerNormal;

	View footerProgress;

	private Handler handler = new ShareHandler(this);

	private ShareListAdapter adapter;

	private LoadMoreFooter footer;

	/**
	 * Asks for the newest page. A nonzero code means no reply will come, so the progress and the
	 * header are reset here; otherwise handleUpdate or the failure codes reset them.
	 */
	final void refresh() {
		if (footer.loadFirstPage() != 0) {
			showToast(R.string.notify_offline);
			hideProgress();
			stopLoading();
		}
	}

	final void stopLoading() {
		loading = false;
		footerNormal.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(View.GONE);
	}

	/**
	 * A status of 10 is a further page and is appended. Any other status (25 from a refresh, 50
	 * from a push reminder) replaces the list. The shown list is then cached for the account.
	 */
	final void handleUpdate(Message msg) {
		SessionListResponse response = (SessionListResponse) msg.obj;
		ArrayList<ShareInfo> shares = response.getShares();
		if (response.getStatus() == 10) {
			footer.appendShares(shares);
		} else {
			int count = footer.prependShares(shares);
			if (count > 0) {
				showToast("更新了" + count + "条分享");
			}
		}
		shareManager.cacheShares(adapter.getItems());
		stopLoading();
	}

	static void removeShares(ShareActivity activity, ArrayList ids) {
		for (Iterator iterator = activity.adapter.getItems().iterator(); iterator.hasNext();) {
			ShareInfo share = (ShareInfo) iterator.next();
			if (ids.contains(share.getThumbUrl())) {
				iterator.remove();
			}
		}
		activity.adapter.notifyDataSetChanged();
	}

	/**
	 * A comment of shareId was deleted: its shown comment count drops by one.
	 */
	static void dropCommentCount(ShareActivity activity, String shareId) {
		for (Iterator iterator = activity.adapter.getItems().iterator(); iterator.hasNext();) {
			ShareInfo share = (ShareInfo) iterator.next();
			if (share.getThumbUrl().equals(shareId)) {
				share.setStatus(share.getStatus() - 1);
			}
		}
		activity.adapter.notifyDataSetChanged();
	}

	/**
	 * Reloads the cached list, which also picks up the comment counts stored since.
	 */
	@Override
	protected final void refreshIfPending() {
		super.refreshIfPending();
		adapter.setItems(ShareQuery.getShareList());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected final void onLeftClick() {
		startActivity(new Intent(this, ShareNewActivity.class));
	}

	@Override
	protected final void onRightClick() {
		showProgress();
		refresh();
	}

	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);

		shareManager = AppManager.instance.getShareManager();
		shareManager.addHandler(handler);
		AppManager.instance.getAccountManager().addHandler(handler);
		AppManager.instance.getCircleManager().addHandler(handler);

		setRightButtonBackground();
		setLeftButtonText("新分享");
		setLeftButtonBackground();
		setTitleText("分享");

		listView = (ListView) findViewById(R.id.share_listview);

		View headerView = getLayoutInflater().inflate(R.layout.share_refresh_header, null);
		footerNormal = headerView.findViewById(R.id.share_refresh_normal_ll);
		footerProgress = headerView.findViewById(R.id.share_refresh_progress_ll);
		headerView.setOnClickListener(new RefreshClickListener(this));
		// The header goes in before LoadMoreFooter sets the adapter.
		listView.addHeaderView(headerView);

		adapter = new ShareListAdapter(this, ShareQuery.getShareList(), (byte) 0);
		footer = new LoadMoreFooter(this, listView, adapter);
		footer.setLoadMoreListener(new ShareCountActivityProvider(this));

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		if (adapter.getItems().size() == 0) {
			showProgress();
			refresh();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		shareManager.removeHandler(handler);
		AppManager.instance.getAccountManager().removeHandler(handler);
		AppManager.instance.getCircleManager().removeHandler(handler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The header and the footer carry no holder.
		if (!(view.getTag() instanceof ShareViewHolder)) {
			return;
		}
		ShareViewHolder holder = (ShareViewHolder) view.getTag();
		Intent intent = new Intent(this, ShareContentActivity.class);
		intent.putExtra("shareId", holder.share.getThumbUrl());
		intent.putExtra("share", holder.share);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (!(view.getTag() instanceof ShareViewHolder)) {
			return false;
		}
		ShareViewHolder holder = (ShareViewHolder) view.getTag();
		// Only the author may delete a share.
		if (holder.share.getShareId().equals(
				AppManager.instance.getAccountManager().getAccount().getUid())) {
			ArrayList<String> ids = new ArrayList<String>();
			ids.add(holder.share.getThumbUrl());
			new DialogBuilder(this).setMessage("确定删除该分享吗？")
					.setPositiveButtonResId(R.string.ok, new DeleteShareClickListener(this, ids))
					.addCancelButton().show();
		}
		// A share's long press is consumed either way, so it does not open the share as well.
		return true;
	}
}
