/*
 * Four old names for the user-info storage key; each one equals ShareKeys.USER_INFO.
 */
package com.torleren.eksp.constant;

/**
 * 与 ShareKeys 同一项的旧名字
 */
public class Constants {
	public static final String userInfoKey = ShareKeys.USER_INFO;
	public static final String USER_INFO_KEY = ShareKeys.USER_INFO;
	public static final String USER_INFO = ShareKeys.USER_INFO;
	public static final String LOGIN_USER = ShareKeys.USER_INFO;
}
