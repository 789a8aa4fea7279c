/*
 * Holds the server endpoints for one session. Only the default server is set at construction;
 * version, the access point and the upload and download endpoints are filled in from the
 * configuration reply. Phone is set when that query is sent. The access point is where login
 * connects, and the portrait endpoints are used for profile image transfers.
 */
package com.renbevik.leju.account;

import android.net.Uri;

public final class ServerConfig {

    /**
     * A content URI for a system-configuration table; no method in this class reads or writes it.
     */
    public static final Uri contentUri = Uri
            .parse("content://com.renbevik.changliao.contentprovider/SystemConfig");
    private String version;
    private String chatUpload;
    private String chatDownload;
    private String portraitUpload;
    private String portraitDownload;
    private String accessPoint;
    private String defaultServer;
    private String videoUpload;
    private String videoDownload;
    /**
     * Set when the configuration query is sent; this class has no getter for it, and version is
     * likewise write-only here.
     */
    private String phone;
    private String fileUpload;
    private String fileDownload;

    public ServerConfig() {
        // The only endpoint known before configuration, used for the configuration, open-request
        // and find-password connections.
        this.defaultServer = "s1.messaging.example:2011";
    }

    public final String getFileUpload() {
        return this.fileUpload;
    }

    public final void setFileUpload(String fileUpload) {
        this.fileUpload = fileUpload;
    }

    public final String getFileDownload() {
        return this.fileDownload;
    }

    public final String getPortraitDownload() {
        return this.portraitDownload;
    }

    public final String getChatUpload() {
        return this.chatUpload;
    }

    public final String getVideoUpload() {
        return this.videoUpload;
    }

    public final void setFileDownload(String fileDownload) {
        this.fileDownload = fileDownload;
    }

    public final String getPortraitUpload() {
        return this.portraitUpload;
    }

    public final void setVideoDownload(String videoDownload) {
        this.videoDownload = videoDownload;
    }

    public final String getVideoDownload() {
        return this.videoDownload;
    }

    public final void setChatUpload(String chatUpload) {
        this.chatUpload = chatUpload;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final void setVideoUpload(String videoUpload) {
        this.videoUpload = videoUpload;
    }

    public final String getChatDownload() {
        return this.chatDownload;
    }

    public final void setPortraitDownload(String portraitDownload) {
        this.portraitDownload = portraitDownload;
    }

    public final void setPortraitUpload(String portraitUpload) {
        this.portraitUpload = portraitUpload;
    }

    public final void setAccessPoint(String accessPoint) {
        this.accessPoint = accessPoint;
    }

    public final void setChatDownload(String chatDownload) {
        this.chatDownload = chatDownload;
    }

    public final String getAccessPoint() {
        return this.accessPoint;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final String getDefaultServer() {
        return this.defaultServer;
    }
}
