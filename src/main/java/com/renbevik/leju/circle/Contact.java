/*
 * Plain holder for one address-book contact of the owner. PimJson fills it from the "cns" entries;
 * CircleInfoList fills only its id.
 */
package com.renbevik.leju.circle;

import android.net.Uri;

/**
 * 联系人
 */
public final class Contact {
    /**
     * Content provider URI for contact rows.
     */
    public static Uri contentUri = Uri.parse("content://com.renbevik.changliao.contentprovider/contact");

    /**
     * 联系人id(_id, cnid)
     */
    private String contactId;

    /**
     * 所属用户的手机号(selfphone)
     */
    private String ownerId;

    /**
     * 联系人名字
     */
    private String name;

    /**
     * PimJson stores the whole "pn" value here as one string, or "" when it is absent.
     */
    private String phoneNumber;

    /**
     * 联系人版本号(cnv)
     */
    private String version;

    /**
     * 联系人的乐聚用户id，不是用户时为""
     */
    private String userId;

    /**
     * actived: 1 是乐聚用户。-1 表示未设置，ProviderDao.updateContact 不写入。
     */
    private int activated = -1;

    /**
     * This id is the value that circle links and circle member lists refer to.
     */
    public final String getContactId() {
        return contactId;
    }

    public final void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public final String getOwnerId() {
        return ownerId;
    }

    public final void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public final String getVersion() {
        return version;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Contacts from CircleInfoList keep -1; PimJson stores "ac", or 0 when the key is missing.
     */
    public final int getActivated() {
        return activated;
    }

    public final void setActivated(int activated) {
        this.activated = activated;
    }
}
