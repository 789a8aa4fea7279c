/*
 * Shows the signed-in user's joined activities as one sectioned list: today, this week, this
 * month, after this month, time not set, and expired. onCreate runs six content-provider queries
 * on Activity2.contentUri, each filtered by account, hasJoined = 1 and isactivity = "1". Each
 * cursor is wrapped in an adapter and added as a section of a SectionedAdapter. MineHandler is
 * registered with the share, activity and message managers, so their notifications call
 * refreshIfPending. That refreshes the adapter and sets it on the list again. onDestroy closes the
 * cursors and unregisters the handler.
 */
package com.renbevik.leju.ui.mine;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.R;
import com.renbevik.leju.chat.MessageManager;
import com.renbevik.leju.share.ActivityManager2;
import com.renbevik.leju.share.Activity2;
import com.renbevik.leju.share.ShareManager;
import com.renbevik.leju.ui.OfflineActivity;
import com.renbevik.leju.ui.activity.ActivityListAdapter;
import com.renbevik.leju.ui.activity.EmptyPlaceholderAdapter;
import com.renbevik.leju.ui.activity.SectionedAdapter;
import com.renbevik.leju.ui.share.ShareQuery;

public class MineActivity extends OfflineActivity {

  private Cursor cursor;
  private ShareManager shareNotifier;
  private MessageManager messageNotifier;
  private ActivityManager2 activityNotifier;
  private ListView listView;
  private Cursor listCursor;

  /**
   * One handler instance is shared by all three managers, so a single removeHandler per manager in
   * onDestroy undoes each registration.
   */
  private Handler mineHandler = new MineHandler(this);

  private SectionedAdapter adapter;
  private EmptyPlaceholderAdapter adaptertoday;
  private ActivityListAdapter adapterWeek, adapterMonth, adapterLater,
      adapterNo, adapterEnd;
  private ActivityItemListener itemListener;

  /**
   * Back is forwarded to the parent activity that hosts this screen.
   */
  @Override
  public void onBackPressed() {
    getParent().onBackPressed();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  /**
   * Setting the adapter again after the refresh makes the ListView rebuild its rows from the
   * refreshed sections.
   */
  @Override
  protected final void refreshIfPending() {
    super.refreshIfPending();
    adapter.refresh();
    listView.setAdapter(adapter);
  }

  @Override
  protected final void onLeftClick() {
    super.onLeftClick();
    // Runs after the superclass handler, so the left button also refreshes and re-sets the list.
    refreshIfPending();
  }


  @Override
  protected final void onRightClick() {
    super.onRightClick();
    // Unlike refreshIfPending, this refreshes the data without setting the adapter on the list
    // again.
    adapter.refresh();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mine);

    shareNotifier = AppManager.instance.getShareManager();
    shareNotifier.addHandler(mineHandler);

    activityNotifier = AppManager.instance.getActivityManager();
    activityNotifier.addHandler(mineHandler);

    messageNotifier = AppManager.instance.getMessageManager();
    messageNotifier.addHandler(mineHandler);
    listView = (ListView) findViewById(R.id.mine_activity_listview);

    setRightButtonBackground();
    setLeftVisibility(View.INVISIBLE);
    this.setTitleText("我的活动");
    adapter = new SectionedAdapter(this);
    // Today section. A row matches if it starts between now and the next local midnight, if it
    // ends in that range, or if it started before now and ends after that midnight. strftime('%s',
    // ..., 'utc') gives epoch seconds, so time and endTime are compared as seconds. For example,
    // at 15:00 an activity running from yesterday to the day after tomorrow matches the third
    // branch.
    Cursor todayCursor = CLApplication
        .getInstance()
        .getContentResolver()
        .query(Activity2.contentUri, null,
            "account = ? AND hasJoined = 1 AND isactivity = ? " +
                "AND ((time > strftime('%s','now','localtime','utc') AND time <= strftime('%s','now','localtime','start of day','+1 day','utc'))" +
                " OR (endTime > strftime('%s','now','localtime','utc') AND endTime <= strftime('%s','now','localtime','start of day','+1 day','utc'))" +
                " OR (time <  strftime('%s','now','localtime','utc') AND endTime > strftime('%s','now','localtime','start of day','+1 day','utc') )) ",
            new String[]{
                AppManager.instance.getAccountManager().getAccount()
                    .getUsername(), "1"}, "time asc ");
    // Only this section uses EmptyPlaceholderAdapter; the other five use ActivityListAdapter.
    this.adaptertoday = new EmptyPlaceholderAdapter(this, todayCursor);
    adapter.addSection("今天", adaptertoday);

    // 周
    Cursor weekCursor = CLApplication
        .getInstance()
        .getContentResolver()
        .query(Activity2.contentUri,
            null,
            "account = ? AND hasJoined = 1 AND isactivity = ? AND (time > strftime('%s','now','localtime','start of day','+1 days','utc') AND time <= strftime('%s','now','+1 days','localtime','start of day','weekday 1','utc'))",
            new String[]{AppManager.instance.getAccountManager()
                .getAccount().getUsername(), "1"}, "time asc ");
    // Week section: starts after the next local midnight, up to 00:00 of the Monday on or after
    // tomorrow ('weekday 1' moves forward to Monday unless the day already is one). On a Wednesday
    // this covers Thursday 00:00 to Monday 00:00. On a Sunday both bounds are Monday 00:00, so the
    // section is empty.
    this.adapterWeek = new ActivityListAdapter(this, weekCursor, true);
    adapter.addSection("本周", adapterWeek);

    // 月
    Cursor monthCursor = CLApplication
        .getInstance()
        .getContentResolver()
        .query(Activity2.contentUri,
            null,
            "account = ? AND hasJoined = 1 AND isactivity = ? AND (time > strftime('%s','now','+1 days','localtime','start of day','weekday 1','utc') AND time <= strftime('%s','now','localtime','start of month','+1 month','utc'))",
            new String[]{AppManager.instance.getAccountManager()
                .getAccount().getUsername(), "1"}, "time asc ");
    // Month section: after that Monday bound, up to local midnight on the first of next month.
    // When that Monday already lies past the month bound, this section is empty.
    this.adapterMonth = new ActivityListAdapter(this, monthCursor, true);
    adapter.addSection("本月", adapterMonth);

    // 下月后
    Cursor laterCursor = CLApplication
        .getInstance()
        .getContentResolver()
        .query(Activity2.contentUri,
            null,
            "account = ? AND hasJoined = 1 AND isactivity = ? AND (time > strftime('%s','now','+1 days','localtime','start of day','weekday 1','utc') AND time > strftime('%s','now','localtime','start of month','+1 month','utc'))",
            new String[]{AppManager.instance.getAccountManager()
                .getAccount().getUsername(), "1"}, "time asc ");
    // Later section: after both the Monday bound and the first of next month, earliest first.
    this.adapterLater = new ActivityListAdapter(this, laterCursor, true);
    adapter.addSection("本月后", adapterLater);

    // 未定时
    Cursor noTimeCursor = CLApplication
        .getInstance()
        .getContentResolver()
        .query(Activity2.contentUri, null,
            "account = ? AND hasJoined = 1 AND isactivity = ? AND (time = -1 )",
            new String[]{AppManager.instance.getAccountManager()
                .getAccount().getUsername(), "1"}, "createtime desc ");
    // Activities without a start time are stored with time = -1 and listed newest-created first.
    this.adapterNo = new ActivityListAdapter(this, noTimeCursor, true);
    adapter.addSection("时间未定", adapterNo);

    // 已过期
    Cursor expiredCursor = CLApplication
        .getInstance()
        .getContentResolver()
        .query(Activity2.contentUri,
            null,
            "account = ? AND hasJoined = 1 AND isactivity = ? AND (endTime < strftime('%s','now','localtime','utc') AND endTime > -1  )",
            new String[]{AppManager.instance.getAccountManager()
                .getAccount().getUsername(), "1"}, "time desc ");
    // Expired section: endTime is before now, and rows with endTime -1 are left out; ordered
    // latest start first.
    this.adapterEnd = new ActivityListAdapter(this, expiredCursor, true);
    adapter.addSection("已过期", adapterEnd);

    // The same listener object serves both tap and long press.
    itemListener = new ActivityItemListener(this);

    listView.setAdapter(adapter);
    listView.setOnItemClickListener(itemListener);
    listView.setOnItemLongClickListener(itemListener);

    // This cursor is not read in this class other than being closed in onDestroy.
    cursor = ShareQuery.queryShares();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (this.listCursor != null && !this.listCursor.isClosed()) {
      this.listCursor.close();
    }

    if (this.cursor != null && !this.cursor.isClosed()) {
      this.cursor.close();
    }

    // The six section cursors opened in onCreate.
    for (ActivityListAdapter section : new ActivityListAdapter[]{adaptertoday, adapterWeek,
        adapterMonth, adapterLater, adapterNo, adapterEnd}) {
      section.getCursor().close();
    }

    // Unregisters mineHandler so these managers no longer post refreshes to a destroyed screen.
    shareNotifier.removeHandler(mineHandler);
    activityNotifier.removeHandler(mineHandler);
    messageNotifier.removeHandler(mineHandler);
  }
}
