package com.renbevik.leju.account;

import android.net.Uri;

/**
 * Mutable holder with no validation; every field is null until set.
 */
public final class UserInfo {

	private String uid;
	private String username;
	private String name;
	private String token;
	private String expireTime;
	private String headPortrait;

	/**
	 * Content URI of the person-info provider.
	 */
	public static Uri PERSON_INFO_URI = Uri
			.parse("content://com.renbevik.changliao.contentprovider/personinfo");

	public final String getUid() {
		return uid;
	}

	public final void setUid(String uid) {
		this.uid = uid;
	}

	public final String getUsername() {
		return username;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getToken() {
		return token;
	}

	public final void setToken(String token) {
		this.token = token;
	}

	public final String getExpireTime() {
		return expireTime;
	}

	public final void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public final String getHeadPortrait() {
		return headPortrait;
	}

	public final void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}

}
