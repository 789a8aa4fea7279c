/*
 * Binds a cursor of circle members to list rows, showing name, phone number and whether each
 * contact is active, and for inactive contacts whether an invitation was recorded. newView
 * inflates a row, colours it by position and caches its child views in a CircleMemberViewHolder
 * tag. bindView reads that tag and fills it. Invitation status comes from a separate
 * content-provider query per bound row, keyed by the contact id and the logged-in username.
 */
package com.renbevik.leju.ui.setting.circle;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.R;
import com.renbevik.leju.circle.InvitationUris;

public final class CircleMemberAdapter extends CursorAdapter {

	public CircleMemberAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		// newView always sets this tag, so every recycled row already carries a holder.
		final CircleMemberViewHolder holder = (CircleMemberViewHolder) view
				.getTag();

		final String name = cursor.getString(cursor
				.getColumnIndex("contact_name"));
		final String phone = cursor.getString(cursor
				.getColumnIndex("phoneNumber"));
		final String id = cursor.getString(cursor.getColumnIndex("_id"));
		// An actived value of 1 marks an active contact, and any other value is treated as
		// inactive.
		int activeState = cursor.getInt(cursor.getColumnIndex("actived"));

		final String owner = AppManager.instance.getAccountManager()
				.getAccount().getUsername();

		// Whether an invitation SMS was already sent to this contact
		boolean invited = false;
		ContentResolver cr = CLApplication.getInstance().getContentResolver();
		// One query runs per bound row and only its first match is read; an empty result leaves
		// invited false.
		Cursor cRow = cr.query(InvitationUris.contentUri, null,
				"_id = ? AND selfphone = ?", new String[] { id, owner }, null);
		if (cRow.moveToFirst()) {
			invited = (cRow.getInt(cRow.getColumnIndex("invited")) == 1);
		}
		cRow.close();

		holder.nameView.setText(name);
		holder.numberView.setText(phone);

		// 乐居标识
		holder.lejuIcon.setVisibility(activeState == 1 ? View.VISIBLE
				: View.GONE);

		// Active contacts hide the invite label and get the plain arrow; inactive ones show the
		// label, filled only when invited, and the SMS arrow.
		if (activeState == 1) {
			holder.inviteView.setVisibility(View.GONE);
			holder.arrowView.setImageResource(R.drawable.arrow);
		} else {
			holder.inviteView.setVisibility(View.VISIBLE);
			holder.inviteView.setText(invited ? context
					.getString(R.string.invited) : "");
			holder.arrowView.setImageResource(R.drawable.arrow_sms);
		}
	}

	@Override
	public final long getItemId(int position) {
		long id = 0;
		// Returns 0 when the position cannot be reached; _id is read as text and parsed, so a
		// non-numeric id throws NumberFormatException.
		if (getCursor().moveToPosition(position)) {
			id = Long.parseLong(getCursor().getString(
					getCursor().getColumnIndex("_id")));
		}
		return id;
	}

	@Override
	public final int getItemViewType(int position) {
		// Even and odd positions get separate types, so a recycled row keeps the background
		// newView gave it; for example position 5 gives type 1 and only reuses odd rows.
		return position % 2;
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		final View view = LayoutInflater.from(context).inflate(
				R.layout.circle_member_item, null);

		int pos = cursor.getPosition();
		LinearLayout itemLayout = (LinearLayout) view
				.findViewById(R.id.setting_ll_item);
		if (pos % 2 == 0) {
			itemLayout.setBackgroundResource(R.drawable.whiteitem);
		} else {
			itemLayout.setBackgroundResource(R.drawable.blueitem);
		}

		CircleMemberViewHolder holder = new CircleMemberViewHolder();

		holder.nameView = (TextView) view.findViewById(R.id.circle_item_tv);
		holder.lejuIcon = (ImageView) view
				.findViewById(R.id.circle_item_iv_leju);
		holder.arrowView = (ImageView) view
				.findViewById(R.id.circle_item_iv_arrow);
		holder.inviteView = (TextView) view
				.findViewById(R.id.circle_item_tv_invite);
		holder.numberView = (TextView) view
				.findViewById(R.id.circle_item_tv_num);

		view.setTag(holder);

		return view;
	}

}
