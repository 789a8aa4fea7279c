package com.renbevik.leju.circle;

import android.net.Uri;

/**
 * 黑名单
 */
public final class BlackListEntry {
    /**
     * Content provider URI for black-list rows.
     */
    public static Uri contentUri = Uri.parse("content://com.renbevik.changliao.contentprovider/black");

    /**
     * 所属用户的手机号(selfphone)
     */
    private String ownerId;

    /**
     * The blocked user's uid (column uid).
     */
    private String userId;

    public final String getOwnerId() {
        return ownerId;
    }

    public final void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }
}
