/*
 * Holds one user's id, name, phone, personal info version, portrait id and portrait path, filled
 * in by the account callbacks. The upload callback sets the portrait path to the photo directory
 * joined with the returned file name. The query callback stores the server's portrait id, which it
 * treats as a file name inside that directory.
 */
package com.renbevik.leju.account;

import android.net.Uri;

/**
 * Mutable holder with no validation; every field is null until set.
 */
public final class UserInfo {

	private String uid;
	private String name;
	private String phone;
	private String personalInfoVersion;
	private String portraitId;
	private String portraitPath;

	/**
	 * Content URI for the personinfo path of a content provider. It is a shared static, not tied
	 * to any instance.
	 */
	public static Uri PERSON_INFO_URI = Uri
			.parse("content://com.renbevik.changliao.contentprovider/personinfo");

	public final String getUid() {
		return uid;
	}

	public final void setUid(String uid) {
		this.uid = uid;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getPhone() {
		return phone;
	}

	public final void setPhone(String phone) {
		this.phone = phone;
	}

	public final String getPersonalInfoVersion() {
		return personalInfoVersion;
	}

	public final void setPersonalInfoVersion(String personalInfoVersion) {
		this.personalInfoVersion = personalInfoVersion;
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

}
