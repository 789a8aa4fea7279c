package com.renbevik.leju.account;

import android.net.Uri;

public final class ServerConfig {

    public static final Uri contentUri = Uri
            .parse("content://com.renbevik.changliao.contentprovider/SystemConfig");
    private String version;
    private String chatUpload;
    private String chatDownload;
    private String portraitUpload;
    private String portraitDownload;
    private String apkUrl;
    private String defaultServer;
    private String videoUpload;
    private String videoDownload;
    private String host;
    private String fileUpload;
    private String fileDownload;

    public ServerConfig() {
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

    public final void setFileDownload(String downloadFile) {
        this.fileDownload = downloadFile;
    }

    public final String getPortraitUpload() {
        return this.portraitUpload;
    }

    public final void setVideoDownload(String downloadVideo) {
        this.videoDownload = downloadVideo;
    }

    public final String getVideoDownload() {
        return this.videoDownload;
    }

    public final void setChatUpload(String chatUpload2) {
        this.chatUpload = chatUpload2;
    }

    public final void setVersion(String version2) {
        this.version = version2;
    }

    public final void setVideoUpload(String upvideo) {
        this.videoUpload = upvideo;
    }

    public final String getChatDownload() {
        return this.chatDownload;
    }

    public final void setPortraitDownload(String downloadPortrait) {
        this.portraitDownload = downloadPortrait;
    }

    public final void setPortraitUpload(String upload) {
        this.portraitUpload = upload;
    }

    public final void setApkUrl(String apkUrl2) {
        this.apkUrl = apkUrl2;
    }

    public final void setChatDownload(String chatDownload2) {
        this.chatDownload = chatDownload2;
    }

    public final String getApkUrl() {
        return this.apkUrl;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final String getDefaultServer() {
        return this.defaultServer;
    }
}
