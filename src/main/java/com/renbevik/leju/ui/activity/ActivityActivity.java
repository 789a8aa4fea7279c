/*
 * Lists activities from a local cursor and asks ActivityManager2 for more: newer ones from the
 * right title button, older ones in pages of 10 from the list footer. Results come back later as
 * status messages whose payload handleStatusMessage reads as a count and a result code. It then
 * requeries the cursor and widens the adapter's page size or hides the footer. onCreate registers
 * handler with the activity, account and message managers, and onDestroy removes it from all three
 * and closes the cursor opened in onCreate. The loading flag and the two footer layouts are reset
 * together whenever an older-page load ends or fails.
 */
package com.renbevik.leju.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.R;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.share.ActivityManager2;
import com.renbevik.leju.ui.OfflineActivity;
import com.renbevik.leju.ui.Preference.DialogBuilder;
import com.renbevik.leju.ui.helper.ActivityQueries;
import com.renbevik.leju.ui.setting.SettingPrefs;

/**
 * Activity list screen with a tap-to-load footer, fed by status messages that the activity,
 * account and message managers post to handler.
 */
public class ActivityActivity extends OfflineActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    ActivityListAdapter adapter;

    boolean loading = false;

    RelativeLayout footerNormalLayout;

    LinearLayout footerProgressLayout;

    private ListView listView;

    private View footerView;

    private ActivityManager2 activityManager;

    private AccountManager accountManager;

    private Cursor cursor;

    private Handler handler = new ActivityHandler(this);

    /**
     * Requeries first so the cursor holds the stored rows, then widens the page by count so they
     * become visible; for example count 3 adds three rows and toasts 更新了3条活动, while count 0 only
     * requeries.
     */
    final void updateActivities(int count) {
        adapter.getCursor().requery();
        adapter.increasePageSize(count);
        if (count > 0)
            showToast("更新了" + count + "条活动");
    }

    /**
     * A separate cursor only tests whether any activity is stored; with none there is no latest
     * create time to anchor on, so it falls back to loading an older page.
     */
    final void fetchNewerActivities() {
        showProgress();
        Cursor cursor = ActivityQueries.queryAllActivities();
        int code = 0;
        if (!(cursor.moveToFirst())) {
            fetchOlderActivities();
        } else {
            // Request type 1 anchored on the newest stored create time, asking for up to 25 items;
            // a nonzero code is reported as offline.
            code = activityManager.fetchActivityList(1, ActivityQueries.getLatestCreateTime(), 25);
            if (code != 0) {
                showToast(R.string.notify_offline);
                hideProgress();
            }
        }
        // Only the temporary cursor is closed; the field cursor stays open for the adapter.
        cursor.close();
    }

    @Override
    protected final void refreshIfPending() {
        hideProgress();
        super.refreshIfPending();
        // The adapter is notified only when the requery reports success.
        boolean updated = adapter.getCursor().requery();
        if (updated)
            adapter.notifyDataSetChanged();
    }

    public final void handleStatusMessage(Message msg) {
        // values[0]: activity count, values[1]: result code
        Integer[] values = (Integer[]) msg.obj;
        // Codes 0 and -1 take the same update path; code 1 is the paging path that drives the
        // footer.
        if (values[1] == 0) {
            updateActivities(values[0]);
            hideProgress();
        }
        if (values[1] == 1) {
            adapter.getCursor().requery();
            // Compared against 10, the page size fetchOlderActivities requests. A full page or more
            // keeps the footer for another load. A partial page is shown and the footer is hidden;
            // 0 just hides it.
            int remaining = adapter.getRemainingCount();
            if (remaining > 10) {
                adapter.loadMore();
                footerView.setVisibility(View.VISIBLE);
                footerProgressLayout.setVisibility(View.GONE);
                footerNormalLayout.setVisibility(View.VISIBLE);
            } else if (remaining == 10) {
                adapter.loadMore();
                footerView.setVisibility(View.VISIBLE);
                footerProgressLayout.setVisibility(View.GONE);
                footerNormalLayout.setVisibility(View.VISIBLE);
            } else {
                // For example remaining 6 widens the page by 6 and hides the footer; remaining 0
                // only hides it.
                if (remaining < 10 && remaining > 0)
                    adapter.increasePageSize(remaining);
                footerView.setVisibility(View.GONE);
            }
            // On the paging path loading is cleared even when the footer is hidden.
            loading = false;
            hideProgress();
        }
        if (values[1] == -1) {
            Logger.debug("maybe getActivity");
            updateActivities(values[0]);
            hideProgress();
        }
    }

    /**
     * Puts the footer back in its tappable state, the same reset as the failure branch of
     * fetchOlderActivities.
     */
    final void onRefreshComplete() {
        hideProgress();
        loading = false;
        footerNormalLayout.setVisibility(View.VISIBLE);
        footerProgressLayout.setVisibility(View.GONE);
    }

    @Override
    protected final void onLeftClick() {
        startActivity(new Intent(this, ActivityNewActivity.class));
    }

    @Override
    protected final void onRightClick() {
        fetchNewerActivities();
    }

    /**
     * The anchor is the createtime of the field cursor's last row, or the current time when it has
     * no rows; 10 is the page size that handleStatusMessage compares against.
     */
    protected final void fetchOlderActivities() {
        int code;

        if (cursor.moveToLast()) {
            code = activityManager.fetchActivityList(0,
                    cursor.getLong(cursor.getColumnIndex("createtime")),
                    10);
        } else {
            code = activityManager.fetchActivityList(0, System.currentTimeMillis(),
                    10);
        }
        // Nothing will answer a failed request, so progress is hidden and the footer is reset to
        // its tappable state here.
        if (code != 0) {
            showToast(R.string.notify_offline);
            hideProgress();
            loading = false;
            footerNormalLayout.setVisibility(View.VISIBLE);
            footerProgressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Relies on this screen being embedded in a parent activity, since getParent returns null
        // otherwise.
        getParent().onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity);

        // Each handler registered here must be removed in onDestroy, or the managers keep posting
        // to a destroyed screen.
        activityManager = AppManager.instance.getActivityManager();
        activityManager.addHandler(handler);

        accountManager = AppManager.instance.getAccountManager();
        accountManager.addHandler(handler);

        AppManager.instance.getMessageManager().addHandler(handler);

        setRightButtonBackground();

        setLeftButtonText("新活动");
        setLeftButtonBackground();

        setTitleText(R.string.main_activity);

        listView = (ListView) findViewById(R.id.activity_listview);

        // add footer
        footerView = getLayoutInflater().inflate(R.layout.pull_to_load_footer, null);
        footerNormalLayout = (RelativeLayout) footerView.findViewById(R.id.footer_normal_ll);
        footerProgressLayout = (LinearLayout) footerView.findViewById(R.id.footer_progress_ll);
        footerView.setOnClickListener(new ActivityRefreshListener(this));
        // The footer is added before setAdapter, which older Android versions require for list
        // footers.
        listView.addFooterView(footerView);

        // adapter
        cursor = ActivityQueries.queryAllActivities();
        adapter = new ActivityListAdapter(this, cursor);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // An empty local table triggers an immediate fetch.
        if (!(cursor.moveToFirst())) {
            fetchNewerActivities();
        }

        // The footer stays hidden while the cursor has no rows; the paging path of
        // handleStatusMessage shows it again.
        if (!(cursor.moveToFirst()))
            footerView.setVisibility(View.GONE);
        else
            footerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityManager.removeHandler(handler);
        accountManager.removeHandler(handler);
        AppManager.instance.getMessageManager().removeHandler(handler);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // A view without an ActivityTag, such as the footer, throws here and the click is
            // ignored.
            ActivityTag tag = (ActivityTag) view.getTag();
            Intent intent = new Intent(this, ActivityContentActivity.class);
            intent.putExtra("activityId", tag.activityId);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            ActivityTag tag = (ActivityTag) view.getTag();
            final String activityId = tag.activityId;
            // The current receive setting picks the dialog text and is passed with the id to the
            // confirm listener.
            final boolean receiving = SettingPrefs.isMessageReceive(activityId);
            new DialogBuilder(this).setTitle("提示")
                    .setMessageResId(receiving ? R.string.notify_not_notify_activity_message : R.string.notify_notify_activity_message)
                    .setPositiveButtonResId(R.string.ok,
                            new ReadStateDialogListener(this, activityId, receiving, tag))
                    .addCancelButton().show();
        } catch (Exception e) {
        }
        // The long press is consumed, so the item click does not open the activity as well.
        return true;
    }
}
