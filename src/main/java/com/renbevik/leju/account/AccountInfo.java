package com.renbevik.leju.account;

import android.net.Uri;

public final class AccountInfo {
	public static Uri accountUri = Uri
			.parse("content://com.renbevik.changliao.contentprovider/account");
	private String phone;
	private String password;
	private String nickname;
	private String avatarUrl;
	private String email;
	private String address;
	private String gender;
	private String region;
	private String signature;
	private String company;
	private int loginState = 1;
	private String sessionId;
	private int status = 1;
	private int sequence;
	private ServerConfig listener;

	public AccountInfo() {
		super();
		sequence = -1;
	}

	public AccountInfo(String phone, String nickname) {
		super();
		this.phone = phone;
		this.nickname = nickname;
		sequence = -1;
	}

	public final String getSessionId() {
		return sessionId;
	}

	public final void setLoginState(int loginState) {
		this.loginState = loginState;
	}

	public final void setListener(ServerConfig listener) {
		this.listener = listener;
	}

	public final void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public final String getUsername() {
		return phone;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final void setUsername(String phone) {
		this.phone = phone;
	}

	public final String getPassword() {
		return password;
	}

	public final void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final String getNickname() {
		return nickname;
	}

	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public final String getAvatarUrl() {
		return avatarUrl;
	}

	public final void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public final String getEmail() {
		return email;
	}

	public final void setEmail(String email) {
		this.email = email;
	}

	public final String getAddress() {
		return address;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final String getGender() {
		return gender;
	}

	public final void setGender(String gender) {
		this.gender = gender;
	}

	public final String getDetails() {
		return region;
	}

	public final void setSignature(String signature) {
		this.signature = signature;
	}

	public final String getSignature() {
		return signature;
	}

	public final void setCompany(String company) {
		this.company = company;
	}

	public final String getCompany() {
		return company;
	}

	public final int getLoginState() {
		return loginState;
	}

	public final int getStatus() {
		return status;
	}

	public final int getSequence() {
		return sequence;
	}

}
