/*
 * Declares seven account states; the register callback falls back to OFFLINE on failure.
 */
package com.renbevik.leju.account;

/**
 * 账号状态
 * 
 */
public enum AccountState {
	OFFLINE, CONFIGURING, ACCOUNT_INFO_QUERYING, FIRST_PERSONAL_INFO_UPDATING, REGISTERING, ONLINE, UNREGISTERING;

}
