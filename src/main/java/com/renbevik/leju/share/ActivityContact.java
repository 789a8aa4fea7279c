package com.renbevik.leju.share;

import android.net.Uri;

/**
 * 活动与联系人的对应关系
 */
public final class ActivityContact {
    /**
     * Public, static and not final, so any code can replace the URI that all users of this class
     * read.
     */
    public static Uri contentUri = Uri.parse("content://com.renbevik.changliao.contentprovider/activitytocontact");

    /**
     * 活动id
     */

    private String activityId;

    public final String getActivityId() {
        return activityId;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    /**
     * 联系人id
     */
    private String contactId;

    /**
     * 联系人名字
     */
    private String contactName;

    /**
     * 状态
     */
    private int state;

    public final String getContactId() {
        return contactId;
    }

    public final void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public final String getContactName() {
        return contactName;
    }

    public final void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public final int getState() {
        return state;
    }
}
