/*
 * Holds one account's login, profile, notification and Weibo settings as a mutable bean, together
 * with the content URI under which the provider keeps account rows. Values go in and out only
 * through the accessors. Nothing here checks or saves them; ChangliaoContentProvider stores them
 * once they are put into ContentValues.
 */
package com.renbevik.leju.account;

import android.net.Uri;

public final class AccountInfo {
	/**
	 * Its authority equals ChangliaoContentProvider.AUTHORITY and its path is "account", so the
	 * provider's matcher routes it to the account table. The provider's insert appends the new row
	 * id to this URI, e.g. .../account/3.
	 */
	public static Uri accountUri = Uri
			.parse("content://com.renbevik.changliao.contentprovider/account");
	private String phone;
	private String name;
	private String password;
	private String personalInfoVersion;
	private String circleListVersion;
	private String portraitId;
	private String portraitPath;
	private String region;
	private String weiboToken;
	private String weiboTokenSecret;
	/**
	 * Every new instance starts with 1 here and in vibrateMode, not the int default 0.
	 */
	private int receiveSoundMode = 1;
	private String uid;
	private int vibrateMode = 1;
	/**
	 * Both constructors set this to -1, so a fresh account reports -1 until setWeiboSync is
	 * called.
	 */
	private int weiboSync;
	private ServerConfig config;

	public AccountInfo() {
		super();
		weiboSync = -1;
	}

	/**
	 * Fills only the phone and password fields; everything else keeps its default until the
	 * setters run.
	 */
	public AccountInfo(String phone, String password) {
		super();
		this.phone = phone;
		this.password = password;
		weiboSync = -1;
	}

	public final String getUid() {
		return uid;
	}

	public final void setReceiveSoundMode(int receiveSoundMode) {
		this.receiveSoundMode = receiveSoundMode;
	}

	public final void setConfig(ServerConfig config) {
		this.config = config;
	}

	public final void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * The user name is the phone field: getUsername and setUsername read and write the same value
	 * the two-argument constructor fills.
	 */
	public final String getUsername() {
		return phone;
	}

	public final void setVibrateMode(int vibrateMode) {
		this.vibrateMode = vibrateMode;
	}

	public final void setUsername(String phone) {
		this.phone = phone;
	}

	public final String getName() {
		return name;
	}

	public final void setWeiboSync(int weiboSync) {
		this.weiboSync = weiboSync;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getPassword() {
		return password;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final String getPersonalInfoVersion() {
		return personalInfoVersion;
	}

	public final void setPersonalInfoVersion(String personalInfoVersion) {
		this.personalInfoVersion = personalInfoVersion;
	}

	public final String getCircleListVersion() {
		return circleListVersion;
	}

	public final void setCircleListVersion(String circleListVersion) {
		this.circleListVersion = circleListVersion;
	}

	public final String getPortraitId() {
		return portraitId;
	}

	public final void setPortraitId(String portraitId) {
		this.portraitId = portraitId;
	}

	public final String getPortraitPath() {
		return portraitPath;
	}

	public final void setPortraitPath(String portraitPath) {
		this.portraitPath = portraitPath;
	}

	/**
	 * Returns the region field.
	 */
	public final String getDetails() {
		return region;
	}

	public final void setWeiboToken(String weiboToken) {
		this.weiboToken = weiboToken;
	}

	public final String getWeiboToken() {
		return weiboToken;
	}

	public final void setWeiboTokenSecret(String weiboTokenSecret) {
		this.weiboTokenSecret = weiboTokenSecret;
	}

	public final String getWeiboTokenSecret() {
		return weiboTokenSecret;
	}

	public final int getReceiveSoundMode() {
		return receiveSoundMode;
	}

	public final int getVibrateMode() {
		return vibrateMode;
	}

	public final int getWeiboSync() {
		return weiboSync;
	}

}
