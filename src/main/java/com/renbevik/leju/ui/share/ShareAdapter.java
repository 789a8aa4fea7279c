/*
 * Binds share rows from a cursor to list items built from share_item. newView inflates a row,
 * stores its child views in a ShareViewHolder tag and attaches the picture click listener, plus
 * the portrait listener when that is enabled. bindView fills the holder from the current cursor
 * row. A picture that is not yet cached shows a loading image while its download starts, and
 * avatars come from AvatarCache by uid. getItem returns a row's creation time rather than a row
 * object.
 */
package com.renbevik.leju.ui.share;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevik.leju.R;
import com.renbevik.leju.util.StringUtils;
import com.renbevik.leju.ui.activity.ShareClickListener;
import com.renbevik.leju.ui.helper.AvatarCache;
import com.renbevik.leju.ui.helper.ContactQueries;
import com.renbevik.leju.ui.helper.DateFormatter;
import com.renbevik.leju.ui.helper.ImageUtils;

/**
 * 用户分享适配器，用于将分享和与分享相关的信息显示在列表上
 */
public final class ShareAdapter extends CursorAdapter {

	private ShareClickListener portraitClickListener;
	private ImageClickListener picClickListener;
	/**
	 * Only when this is true does newView attach portraitClickListener to the portrait.
	 */
	private boolean portraitClickable;

	@Override
	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		// Row views are reused, so every field is rewritten for each row, and the else branches
		// hide the picture and the badge that an earlier row may have shown.
		ShareViewHolder holder = (ShareViewHolder) view.getTag();

		String content = cursor.getString(cursor.getColumnIndex("content"));
		holder.content = content;
		String shareId = cursor.getString(cursor.getColumnIndex("_id"));
		holder.shareId = shareId;

		holder.contentView.setText(content);// 设置内容

		String uid = cursor.getString(cursor.getColumnIndex("uid"));
		String contactName = ContactQueries.getContactName(uid);
		holder.nameView.setText(contactName);// 设置用户名称

		String imageKey = cursor.getString(cursor.getColumnIndex("image"));
		if (!StringUtils.isEmpty(imageKey)) {
			holder.pictureLayout.setVisibility(View.VISIBLE);
			Bitmap pic = ImageUtils.getCachedImage(imageKey);
			holder.pictureView.setImageBitmap(pic);
			// The picture view is tagged with its image key so that ShareHandler can find this row
			// by findViewWithTag once the image arrives.
			holder.pictureView.setTag(imageKey);
			// On a cache miss, the download is started and the loading drawable replaces the null
			// bitmap until the handler sets the cached picture.
			if (pic == null) {
				ImageUtils.downloadImage(imageKey);
				holder.pictureView.setImageResource(R.drawable.loading);
			}
		} else
			holder.pictureLayout.setVisibility(View.GONE);

		holder.portraitView.setImageBitmap(AvatarCache.loadAvatar(uid));
		holder.portraitView.setTag(uid);

		long createTime = cursor.getLong(cursor.getColumnIndex("createtime"));
		holder.createdView.setText(DateFormatter.formatSmartDate(createTime));

		String likeCount = cursor.getString(cursor.getColumnIndex("numoflike"));
		holder.likeAmount = likeCount;
		holder.likeAmountView.setText(likeCount);
		String commentCount = cursor.getString(cursor.getColumnIndex("numofcomment"));
		holder.commentAmount = commentCount;
		holder.commentAmountView.setText(commentCount);

		int ncma = cursor.getInt(cursor.getColumnIndex("ncma"));
		holder.newCommentCount = ncma;
		// The badge is visible only when both ncma and commentFlag are non-zero. Its text is set
		// in either case.
		if (holder.newCommentCount != 0 && commentFlag != 0)
			holder.newCommentAmountView.setVisibility(View.VISIBLE);
		else
			holder.newCommentAmountView.setVisibility(View.GONE);
		holder.newCommentAmountView.setText("" + holder.newCommentCount);
	}

	/**
	 * Gate for the new-comment badge in bindView; a value of 0 hides every badge.
	 */
	private int commentFlag;
	private int count;

	@Override
	public final int getCount() {
		// With no cursor the count is 0. Otherwise it is the cursor's row count.
		if (getCursor() == null) {
			count = 0;
			return count;
		}
		count = getCursor().getCount();
		return count;
	}

	@Override
	public final Object getItem(int position) {
		getCursor().moveToPosition(position);
		return getCursor().getLong(getCursor().getColumnIndex("createtime"));
	}

	@Override
	public final long getItemId(int position) {
		return super.getItemId(position);
	}

	/**
	 * Created with no context and no cursor, so getCount returns 0 until a cursor is supplied
	 * through CursorAdapter's cursor-changing methods.
	 */
	protected ShareAdapter() {
		super(null, null);
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.share_item, null);
		ShareViewHolder holder = new ShareViewHolder();
		holder.portraitView = ((ImageView) itemView.findViewById(R.id.share_portrait));
		if (portraitClickable)
			holder.portraitView.setOnClickListener(portraitClickListener);
		holder.pictureView = ((ImageView) itemView.findViewById(R.id.share_pic));
		holder.pictureView.setOnClickListener(picClickListener);
		holder.pictureLayout = itemView.findViewById(R.id.share_pic_ll);
		holder.createdView = ((TextView) itemView
				.findViewById(R.id.share_created));
		holder.contentView = ((TextView) itemView
				.findViewById(R.id.share_content));
		holder.nameView = ((TextView) itemView.findViewById(R.id.share_name));
		// Draws the name bold through the paint, without switching to a bold typeface.
		holder.nameView.getPaint().setFakeBoldText(true);
		holder.likeAmountView = ((TextView) itemView
				.findViewById(R.id.share_like_amount));
		holder.commentAmountView = ((TextView) itemView
				.findViewById(R.id.share_comment_amount));
		holder.newCommentAmountView = ((TextView) itemView
				.findViewById(R.id.share_new_comment_amount));
		itemView.setTag(holder);
		return itemView;
	}

}
