/*
 * Lists the users of one activity in two sections, joined and not joined, read from local queries
 * keyed by the "aid" extra. onCreate rejects a missing or empty id with a toast and finish;
 * otherwise it binds the layouts and calls refreshIfPending, which rebuilds both sections. Each
 * row's clickable view carries the uid as its tag and shares one MemberClickListener. Rows
 * alternate between white and blue layouts by position.
 */
package com.renbevik.leju.ui.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renbevik.leju.R;
import com.renbevik.leju.util.StringUtils;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.helper.ActivityQueries;
import com.renbevik.leju.ui.helper.ContactQueries;

/**
 * 活动参与者管理页面
 */
public class ActivityMemberActivity extends CustomActivity
{

    private String activityId;

    /**
     * 参与者列表布局
     */
    private LinearLayout joinLayout;

    /**
     * 未参与者列表布局
     */
    private LinearLayout unjoinLayout;

    private LinearLayout planeLayout;

    private View.OnClickListener itemClickListener = new MemberClickListener(this);

    @Override
    protected final void refreshIfPending() {
        super.refreshIfPending();
        // Both sections are built with the same loop, one after the other.
        Cursor cursor = ActivityQueries.queryJoinedUsers(activityId);

        if (cursor.moveToFirst()) {
            // Old rows are replaced only when the query returns at least one user; an empty result
            // leaves the section as it was.
            joinLayout.removeAllViews();

            int index = 0;

            do {
                // Even positions get the white layout and odd ones the blue, so rows 0, 1, 2 come
                // out white, blue, white.
                LinearLayout item = (LinearLayout) getLayoutInflater().inflate(
                        (index % 2 == 0) ? R.layout.member_item_white : R.layout.member_item_blue,
                        null);

                TextView nameText = (TextView) item.findViewById(R.id.circle_item_tv);
                String uid = cursor.getString(cursor.getColumnIndex("uid"));
                View clicker = item.findViewById(R.id.setting_ll_item);
                // The uid tag is the only per-row data on the clickable view, since one listener
                // serves every row.
                clicker.setTag(uid);

                clicker.setOnClickListener(itemClickListener);

                nameText.setText(ContactQueries.getContactName(uid));

                joinLayout.addView(item);

                index++;
            } while (cursor.moveToNext());
        }

        // Closed before the variable is reused for the second query.
        cursor.close();

        cursor = ActivityQueries.queryUnjoinedUsers(activityId);

        if (cursor.moveToFirst()) {
            unjoinLayout.removeAllViews();

            int index = 0;

            do {
                LinearLayout item = (LinearLayout) getLayoutInflater().inflate(
                        (index % 2 == 0) ? R.layout.member_item_white : R.layout.member_item_blue,
                        null);

                TextView nameText = (TextView) item.findViewById(R.id.circle_item_tv);
                String uid = cursor.getString(cursor.getColumnIndex("uid"));
                View clicker = item.findViewById(R.id.setting_ll_item);
                clicker.setTag(uid);

                clicker.setOnClickListener(itemClickListener);

                nameText.setText(ContactQueries.getContactName(uid));

                unjoinLayout.addView(item);

                index++;
            } while (cursor.moveToNext());
        }
        // Each section's index restarts at 0, so both lists begin with a white row.
        cursor.close();
    }

    @Override
    protected final void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);

        setLeftButtonText(R.string.back);

        setTitleText("邀请列表");
        setRightVisibility(View.GONE);
        
        activityId = getIntent().getStringExtra("aid");
        if (StringUtils.isEmpty(activityId)) {
            Toast.makeText(this, "无法查看参与者列表", Toast.LENGTH_SHORT).show();
            // After finish the layouts stay unbound and no list is built.
            finish();
        } else {
            joinLayout = (LinearLayout) findViewById(R.id.activity_member_ll_join);
            unjoinLayout = (LinearLayout) findViewById(R.id.activity_member_ll_unjoin);
            planeLayout = (LinearLayout) findViewById(R.id.activity_member_ll_plane);
            // Fills both sections once at start, since the layouts begin empty.
            refreshIfPending();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
