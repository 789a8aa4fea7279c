/*
 * Binds cursor rows of activities into list items showing content, publish time, activity date
 * range, address, inviter and a new-comment badge. In the default mode getCount exposes only the
 * first pageSize rows, and loadMore, increasePageSize and getRemainingCount grow or measure that
 * window against the cursor. In boxed mode the whole cursor is shown, a different layout is
 * inflated, and rows get end-of-list and alternating backgrounds. newView builds an ActivityTag
 * holder that bindView reads back from the view tag, so the two must use matching layouts.
 */
package com.renbevik.leju.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.R;
import com.renbevik.leju.ui.helper.ContactQueries;
import com.renbevik.leju.ui.setting.SettingPrefs;
import com.renbevik.leju.util.TimeFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityListAdapter extends CursorAdapter implements
		View.OnClickListener {
	/**
	 * Created once from the constructor's context and reused by newView for every row.
	 */
	private LayoutInflater inflater;
	/**
	 * Created with isActivity set to true, so clicks forwarded through onClick open the share
	 * screen in activity mode.
	 */
	private ShareClickListener clickListener;
	private Context context;

	/**
	 * Number of rows exposed when not boxed; getCount clamps it down to the cursor size, so it
	 * never stays above the row count after a count pass.
	 */
	private int pageSize = 20;
	/**
	 * Chosen at construction; switches layout, row count rule and background handling.
	 */
	private boolean boxed = false;

	public ActivityListAdapter(Context context, Cursor cursor) {
		this(context, cursor, false);
	}

	public ActivityListAdapter(Context context, Cursor cursor, boolean box) {
		super(context, cursor);
		inflater = LayoutInflater.from(context);
		boxed = box;
		clickListener = new ShareClickListener();
		clickListener.isActivity = true;
		this.context = context;
	}

	/**
	 * Grows the window by ten and returns how many cursor rows lie beyond it, which can be
	 * negative; with 40 rows and pageSize 20 it returns 10.
	 */
	public final int loadMore() {
		pageSize += 10;
		super.notifyDataSetChanged();
		return getCursor().getCount() - pageSize;
	}

	/**
	 * Same as loadMore but with a caller-chosen step and no return value.
	 */
	public final void increasePageSize(int amount) {
		pageSize += amount;
		super.notifyDataSetChanged();
	}

	/**
	 * Rows still hidden by the page window, or -1 when the window already exceeds the cursor; 25
	 * rows with pageSize 20 gives 5, while exactly equal gives 0.
	 */
	public final int getRemainingCount() {
		int c = getCursor().getCount() - pageSize;
		if (c < 0)
			c = -1;
		return c;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The holder was attached by newView, so the view must have come from this adapter.
		ActivityTag holder = (ActivityTag) view.getTag();
		holder.invitor = cursor.getString(cursor.getColumnIndex("invitor"));
		holder.content = cursor.getString(cursor.getColumnIndex("content"));
		holder.activityId = cursor.getString(cursor.getColumnIndex("_id"));
		holder.address = cursor.getString(cursor.getColumnIndex("address"));
		holder.hasJoined = cursor.getInt(cursor.getColumnIndex("hasJoined"));

		/* 内容 */
	 	holder.contentView.setText(holder.content);
	
		/* 发布时间 */
		long createTime = cursor.getLong(cursor.getColumnIndex("createtime"));
		TextView publishDateView = holder.publishDateView;
		StringBuilder publishTexts = new StringBuilder();
		long now = System.currentTimeMillis();
		// Setting HOUR and AM_PM to 0 with the smaller fields cleared moves this calendar to
		// midnight at the start of today.
		Calendar startOfDay = Calendar.getInstance();
		startOfDay.set(Calendar.HOUR, 0);
		startOfDay.set(Calendar.MINUTE, 0);
		startOfDay.set(Calendar.SECOND, 0);
		startOfDay.set(Calendar.MILLISECOND, 0);
		startOfDay.set(Calendar.AM_PM, 0);
		// Milliseconds elapsed since today's midnight; at 15:00 this is 15 hours.
		long todayAfterTime = now - startOfDay.getTimeInMillis();
		long intervalTime = now - createTime;
		// intervalTime minus todayAfterTime is how far createTime lies before today's midnight,
		// and 12 × 30 days is the 360-day cut for a year-month label.
		if (intervalTime - todayAfterTime > 12L * 30 * 24 * 3600 * 1000) { // 大于一年
			publishTexts.append(TimeFormat.formatYearMonth(createTime));
		} else if (intervalTime - todayAfterTime > 30L * 24 * 3600 * 1000) { // 大于一月
			publishTexts.append(TimeFormat.formatMonthDay(createTime));
		} else if (intervalTime > todayAfterTime) { // 小于一月大于一天
			publishTexts.append(TimeFormat.formatMonthDay(createTime));
		} else if (intervalTime > 0) { // 当天时间
			publishTexts.append(TimeFormat.formatHourMinute(createTime));
		} else if (-intervalTime < 24L * 3600 * 1000 - todayAfterTime) { // 今天之内的未来时间
			publishTexts.append(TimeFormat.formatHourMinute(createTime));
		} else if (-intervalTime < 12L * 30 * 24 * 3600 * 1000) {
			publishTexts.append(TimeFormat.formatMonthDayTime(createTime));
		} else {
			publishTexts.append(TimeFormat.formatDate(createTime));
		}

		publishDateView.setText(publishTexts.toString());

		/* 活动时间 */
		long startTime = cursor.getLong(cursor.getColumnIndex("time"));
		long endTime = cursor.getLong(cursor.getColumnIndex("endTime"));
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startTime);

		// A start time of -1 marks an undecided date: the month/day block is hidden and a
		// placeholder view is shown instead.
		if (startTime == -1) {
			holder.dateLayout.setVisibility(View.INVISIBLE);
			holder.emptyDateView.setVisibility(View.VISIBLE);
			holder.monthView.setText("");
			holder.dayView.setText("");
		} else {
			holder.dateLayout.setVisibility(View.VISIBLE);
			holder.emptyDateView.setVisibility(View.INVISIBLE);
			holder.monthView.setText(new StringBuilder().append(
					cal.get(Calendar.MONTH) + 1).append("月").toString());
			holder.dayView.setText(Integer.toString(cal.get(Calendar.DATE)));
		}
		TextView timeView = holder.activityTimeView;
		String timeText;
		if (startTime == -1) {
			timeText = "时间待定";
		} else {
			Calendar startTimeCal = Calendar.getInstance();
			startTimeCal.setTimeInMillis(startTime);
			Calendar endTimeCal = Calendar.getInstance();
			endTimeCal.setTimeInMillis(endTime);
			StringBuffer startTimeSb = new StringBuffer();
			StringBuffer endTimeSb = new StringBuffer();
			startTimeSb.append((new SimpleDateFormat("M月d日 HH:mm"))
					.format(new Date(startTime)));
			// The end time drops parts it shares with the start: a different year adds the year, a
			// different month or day keeps month and day, and the same day keeps only the clock;
			// 3/5 09:00 to 3/5 11:30 reads "3月5日 09:00至11:30".
			if (startTimeCal.get(Calendar.YEAR) != endTimeCal
					.get(Calendar.YEAR)) {
				endTimeSb.append((new SimpleDateFormat("yyyy年M月d日 HH:mm"))
						.format(new Date(endTime)));
			} else if ((startTimeCal.get(Calendar.MONTH)) != (endTimeCal
					.get(Calendar.MONTH))) {
				endTimeSb.append((new SimpleDateFormat("M月d日 HH:mm"))
						.format(new Date(endTime)));
			} else if ((startTimeCal.get(Calendar.DAY_OF_MONTH)) != (endTimeCal
					.get(Calendar.DAY_OF_MONTH))) {
				endTimeSb.append((new SimpleDateFormat("M月d日 HH:mm"))
						.format(new Date(endTime)));
			} else {
				endTimeSb.append((new SimpleDateFormat("HH:mm")).format(new Date(
						endTime)));
			}
			timeText = startTimeSb.append("至").append(endTimeSb).toString();
		}
		timeView.setText(timeText);
		/* 地址 */
		holder.addressView.setText(holder.address);

		/* 发起人 */
		if (AppManager.instance.getAccountManager().getAccount().getUid()
				.compareTo(holder.invitor) == 0) {
			holder.titleView.setText("我");
			holder.prefixView.setText("");
			holder.suffixView.setText("发起的");
		} else {
			holder.titleView
					.setText(ContactQueries.getContactName(holder.invitor));
			holder.prefixView.setText("来自");
			holder.suffixView.setText("的邀请");
		}

		/* 新评论数 */
		holder.newCommentCount = cursor.getInt(cursor.getColumnIndex("nma"));

		// A read activity shows its new-comment count, or hides the badge when that count is zero;
		// an unread one always shows "新".
		if (cursor.getInt(cursor.getColumnIndex("hasRead")) == 1) // 已读
		{
			if (holder.newCommentCount == 0) {
				holder.newCommentView.setVisibility(View.GONE);
				holder.newCommentView.setText("");
			} else {
				holder.newCommentView.setVisibility(View.VISIBLE);
				holder.newCommentView.setText(new StringBuilder().append(
						holder.newCommentCount).toString());
			}
		} else {
			holder.newCommentView.setVisibility(View.VISIBLE);
			holder.newCommentView.setText("新");
		}

		/* 免打扰 */
		if (SettingPrefs.isMessageReceive(holder.activityId)) {
			holder.newCommentView
					.setBackgroundResource(R.drawable.unread_comment_bg);
		} else {
			holder.newCommentView
					.setBackgroundResource(R.drawable.unread_comment_bg1);
			holder.newCommentView.setVisibility(View.VISIBLE);
		}

		/* 边框特殊处理 */

		if (boxed) {
			View box = view.findViewById(R.id.linearLayout1);
			View inner = view.findViewById(R.id.linearLayout2);

			// Position is the cursor row, so the even/odd background alternation follows data
			// order, not screen order.
			int position = cursor.getPosition();
			// Only the cursor's last row gets the closing background; every other row gets the
			// middle piece.
			if (!cursor.isLast()) {
				box.setBackgroundResource(R.drawable.activity_pop_middle);
			} else {
				box.setBackgroundResource(R.drawable.activity_pop_end);
			}
			if (position % 2 == 0) {
				inner.setBackgroundResource(R.drawable.whiteitem);
			} else {
				inner.setBackgroundResource(R.drawable.blueitem);
			}
		}
	}

	@Override
	public int getCount() {
		if (boxed) {
			return super.getCount();
		} else {
			// A null cursor resets the window to zero, so a later cursor starts again from the
			// first ten added rows, not from twenty.
			if (super.getCursor() == null) {
				pageSize = 0;
				return pageSize;
			}
			int cursorCount = super.getCursor().getCount();
			// Clamping stores the smaller value, so the window afterwards grows from the actual
			// row count.
			if (pageSize > cursorCount) {
				pageSize = cursorCount;
			}
			return pageSize;
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v;
		ActivityTag holder;
		// Default rows get the box background here; boxed rows use their own layout and get
		// backgrounds in bindView.
		if (!boxed) {
			v = inflater.inflate(R.layout.activity_item, null);
			v.findViewById(R.id.linearLayout1).setBackgroundResource(
					R.drawable.box_bg);
		} else {
			v = inflater.inflate(R.layout.activity_item1, null);
		}

		holder = new ActivityTag();
		holder.titleView = (TextView) v.findViewById(R.id.activity_item_tv_title);
		holder.prefixView = (TextView) v.findViewById(R.id.activity_item_tv1);
		holder.suffixView = (TextView) v.findViewById(R.id.activity_item_tv2);
		holder.publishDateView = (TextView) v.findViewById(R.id.activity_item_tv_publish_date);
		holder.contentView = (TextView) v
				.findViewById(R.id.activity_item_tv_content);
		holder.activityTimeView = (TextView) v
				.findViewById(R.id.activity_item_tv_activity_time);
		holder.addressView = (TextView) v
				.findViewById(R.id.activity_item_tv_activity_address);
		holder.monthView = (TextView) v
				.findViewById(R.id.activity_item_tv_month);
		holder.dayView = (TextView) v.findViewById(R.id.activity_item_tv_day);
		holder.arrowView = (ImageView) v
				.findViewById(R.id.activity_item_arrow);
		holder.dateLayout = v.findViewById(R.id.activity_item_date_ll);
		holder.emptyDateView = v.findViewById(R.id.activity_item_date_tv);
		// The tag holds the holder object, so assigning newCommentView after setTag still reaches
		// bindView.
		v.setTag(holder);

		holder.newCommentView = (TextView) v
				.findViewById(R.id.activity_new_comment_amount);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Delegates to the shared listener, which reads a uid from the clicked view's tag.
		clickListener.onClick(v);
	}

}
