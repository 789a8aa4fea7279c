/*
 * Binds rows of a comment cursor to comment_item views for a ShareContentActivity list. newView
 * inflates the layout for each new row and caches its child views in a CommentViewHolder stored as
 * the view's tag. bindView then reads the row's uid, _id, content and createtime columns into that
 * holder and its views. Each avatar view carries the commenter's uid as its tag, so the shared
 * click listener, and anything that looks views up by tag, can tell rows apart.
 */
package com.renbevik.leju.ui.share;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevik.leju.R;
import com.renbevik.leju.ui.activity.ShareClickListener;
import com.renbevik.leju.ui.helper.AvatarCache;
import com.renbevik.leju.ui.helper.ContactQueries;
import com.renbevik.leju.ui.helper.DateFormatter;

final class CommentCursorAdapter extends CursorAdapter {
    private int pageSize = 20;

    private ShareContentActivity activity;

    /**
     * A single listener instance serves every row's avatar, so it can only tell rows apart through
     * the view tag that bindView sets.
     */
    private ShareClickListener avatarClickListener = new ShareClickListener();

    public CommentCursorAdapter(ShareContentActivity shareContentActivity, Context context, Cursor cursor) {
        super(context, cursor);
        activity = shareContentActivity;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // newView always sets this tag before returning, so every view reaching bindView carries a
        // holder.
        CommentViewHolder holder = (CommentViewHolder) view.getTag();

        String uid = cursor.getString(cursor.getColumnIndex("uid"));
        holder.userId = cursor.getString(cursor.getColumnIndex("uid"));
        holder.nameView.setText(ContactQueries.getContactName(uid));

        holder.avatar.setImageBitmap(AvatarCache.loadAvatar(uid));
        // The uid tag is how a row's avatar can later be found again with findViewWithTag.
        holder.avatar.setTag(holder.userId);

        holder.commentId = cursor.getString(cursor.getColumnIndex("_id"));
        // The holder's CharArrayBuffer is reused across binds, and Cursor replaces its array when
        // the content is longer. Only the first sizeCopied chars are shown, so leftover chars from
        // a longer earlier comment never appear.
        cursor.copyStringToBuffer(cursor.getColumnIndex("content"), holder.contentBuffer);
        holder.contentView.setText(holder.contentBuffer.data, 0, holder.contentBuffer.sizeCopied);

        // createtime is read as a long and passed unchanged to formatSmartDate.
        long time = cursor.getLong(cursor.getColumnIndex("createtime"));
        holder.timeView.setText(DateFormatter.formatSmartDate(time));
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LayoutInflater inflater = activity.getLayoutInflater();

        // The row is inflated with no parent, and the list attaches it when the view is returned.
        View itemView = inflater.inflate(R.layout.comment_item, null);

        CommentViewHolder holder = new CommentViewHolder(activity);
        holder.avatar = (ImageView) itemView.findViewById(R.id.comment_item_iv_head);
        holder.avatar.setOnClickListener(avatarClickListener);
        holder.nameView = (TextView) itemView.findViewById(R.id.comment_item_tv_name);
        // Fake bold makes the Paint draw the name heavier without needing a bold typeface.
        holder.nameView.getPaint().setFakeBoldText(true);
        holder.contentView = (TextView) itemView.findViewById(R.id.comment_item_tv_content);
        holder.timeView = (TextView) itemView.findViewById(R.id.comment_item_tv_time);

        itemView.setTag(holder);
        return itemView;
    }
}
