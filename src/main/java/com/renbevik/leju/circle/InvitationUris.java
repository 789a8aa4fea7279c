package com.renbevik.leju.circle;

import android.net.Uri;

/**
 * 短信邀请记录(invitation 表)
 */
public final class InvitationUris {
    /**
     * Content provider URI for invitation rows.
     */
    public static Uri contentUri = Uri.parse("content://com.renbevik.changliao.contentprovider/invitation");
}
