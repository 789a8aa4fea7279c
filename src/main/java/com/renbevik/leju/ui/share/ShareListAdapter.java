/*
 * Renders a list of ShareInfo objects into share_item rows. getView inflates a row once and caches
 * its child views in a ShareViewHolder tag. On every call it then copies the item's text, author,
 * picture, time and counters into that row. Pictures come from the ImageUtils cache; on a miss, a
 * download is started and a loading drawable is shown. The two constructors differ in
 * profileClickable and viewMode, which decide whether portraits get a click listener and whether
 * the new-comment badge can show.
 */
package com.renbevik.leju.ui.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevik.leju.R;
import com.renbevik.leju.share.ShareInfo;
import com.renbevik.leju.ui.activity.ShareClickListener;
import com.renbevik.leju.ui.helper.AvatarCache;
import com.renbevik.leju.ui.helper.ContactQueries;
import com.renbevik.leju.ui.helper.DateFormatter;
import com.renbevik.leju.ui.helper.ImageUtils;
import com.renbevik.leju.util.StringUtils;

import java.util.ArrayList;

public final class ShareListAdapter extends BaseAdapter {

    /**
     * This is a raw list; each element is cast to ShareInfo in getView, so an element of any other
     * type fails there.
     */
    private ArrayList items;
    private ImageClickListener imageClickListener;
    private Context context;
    /**
     * Stays 0 unless the three-argument constructor sets it.
     */
    private int viewMode = 0;
    private boolean profileClickable;

    public ShareListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        this.imageClickListener = new ImageClickListener();
        this.profileClickable = false;
    }

    public ShareListAdapter(Context context, ArrayList items, byte viewMode) {
        this.context = context;
        this.items = items;
        this.imageClickListener = new ImageClickListener();
        this.profileClickable = true;
        // The byte argument is widened to int. Any nonzero mode stops portrait listeners from
        // being attached and allows the new-comment badge.
        this.viewMode = viewMode;
    }

    public final ArrayList getItems() {
        return items;
    }

    public final void setItems(ArrayList items) {
        // Only the reference is replaced; the list redraws once notifyDataSetChanged is called.
        this.items = items;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public final int getCount() {
        return items.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public final Object getItem(int position) {
        // getItem and getItemId return null and 0 for every position. Callers needing the share
        // must read it from getItems().
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public final long getItemId(int position) {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ShareViewHolder holder;
        // A null convertView means a fresh row. Otherwise the recycled row's holder is reused,
        // which is why every view below is rewritten on each call, so the previous item's data
        // does not show through.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.share_item, null);

            holder = new ShareViewHolder();
            holder.portraitView = (ImageView) view.findViewById(R.id.share_portrait);
            holder.pictureView = (ImageView) view.findViewById(R.id.share_pic);
            holder.pictureView.setOnClickListener(imageClickListener);
            holder.pictureLayout = view.findViewById(R.id.share_pic_ll);
            holder.createdView = (TextView) view.findViewById(R.id.share_created);
            holder.contentView = (TextView) view.findViewById(R.id.share_content);
            holder.nameView = (TextView) view.findViewById(R.id.share_name);
            holder.nameView.getPaint().setFakeBoldText(true);
            holder.likeAmountView = (TextView) view.findViewById(R.id.share_like_amount);
            holder.commentAmountView = (TextView) view.findViewById(R.id.share_comment_amount);
            holder.newCommentAmountView = (TextView) view.findViewById(R.id.share_new_comment_amount);

            view.setTag(holder);
        } else {
            holder = (ShareViewHolder) view.getTag();
        }

        holder.share = (ShareInfo) items.get(position);
        holder.content = holder.share.getContent();
        // getThumbUrl is kept as the share id, the same value ShareContentHandler compares
        // against.
        holder.shareId = holder.share.getThumbUrl();

        holder.contentView.setText(holder.content);

        String uid = holder.share.getShareId();
        holder.nameView.setText(ContactQueries.getContactName(uid));

        String photoId = holder.share.getExtra();
        // getExtra holds the photo id. A null or empty value hides the whole picture layout.
        if (!StringUtils.isEmpty(photoId)) {
            holder.pictureLayout.setVisibility(View.VISIBLE);
            Bitmap bitmap = ImageUtils.getCachedImage(photoId);
            holder.pictureView.setImageBitmap(bitmap);
            holder.pictureLayout.setTag(photoId);
            // The picture view's tag is getDescription(), which ImageClickListener sends as the
            // imageId extra. The layout's tag holds the photo id instead.
            holder.pictureView.setTag(holder.share.getDescription());
            // On a cache miss, the download is only started here. The loading drawable stays until
            // getView runs again after the image has been cached.
            if (bitmap == null) {
                ImageUtils.downloadImage(photoId);
                holder.pictureView.setImageResource(R.drawable.loading);
            }
        } else {
            holder.pictureLayout.setVisibility(View.GONE);
        }

        holder.portraitView.setImageBitmap(AvatarCache.loadAvatar(uid));
        holder.portraitView.setTag(uid);
        // A new ShareClickListener is attached on every bind, and only for the three-argument
        // constructor with viewMode 0.
        if (viewMode == 0 && profileClickable) {
            holder.portraitView.setOnClickListener(new ShareClickListener());
        }
        long startTime = holder.share.getTimestamp();
        holder.createdView.setText(DateFormatter.formatSmartDate(startTime));
        // getCount is shown as the like count, getStatus as the comment count and getRank as the
        // new-comment count.
        holder.likeAmount = String.valueOf(holder.share.getCount());
        holder.likeAmountView.setText(holder.likeAmount);
        holder.commentAmount = String.valueOf(holder.share.getStatus());
        holder.commentAmountView.setText(holder.commentAmount);
        holder.newCommentCount = holder.share.getRank();
        // The badge shows only when the count is nonzero and viewMode is nonzero. For example,
        // rank 3 shows "3" in mode 1 and stays hidden in mode 0; its text is set even while
        // hidden.
        if (holder.newCommentCount == 0 || viewMode == 0)
            holder.newCommentAmountView.setVisibility(View.GONE);
        else
            holder.newCommentAmountView.setVisibility(View.VISIBLE);
        holder.newCommentAmountView.setText(holder.newCommentCount + "");

        return view;
    }
}
