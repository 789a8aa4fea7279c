/*
 * Per-row cache for CommentCursorAdapter. newView fills the view fields once, bindView overwrites
 * the ids and the buffer on every bind, and CommentMenuListener later reads contentView and
 * commentId.
 */
package com.renbevik.leju.ui.share;

import android.database.CharArrayBuffer;
import android.widget.ImageView;
import android.widget.TextView;

final class CommentViewHolder {
    ImageView avatar;

    TextView nameView;

    TextView contentView;

    CharArrayBuffer contentBuffer;

    TextView timeView;

    String commentId;

    String userId;

    private ShareContentActivity activity;

    CommentViewHolder(ShareContentActivity shareContentActivity) {
        activity = shareContentActivity;
        // Starts with room for 100 chars; longer content makes copyStringToBuffer swap in a bigger
        // array.
        contentBuffer = new CharArrayBuffer(100);
        // Both ids start as empty strings rather than null.
        commentId = new String();
        userId = new String();
    }
}
