/*
 * Maps numeric result codes to user-facing Chinese messages. Codes from 1000 cover server and
 * account errors, and codes from 2000 cover network and data errors. getErrorMessage looks a code
 * up in a table that is built once when the class loads.
 */
package com.cw.app.util;

import android.util.SparseArray;

public class ErrorCodes {

	/**
	 * SUCCESS and TOKEN_INVALID have no entry in the table, so getErrorMessage returns the
	 * fallback message for them.
	 */
	public static final int SUCCESS = 200;
	public static final int TOKEN_INVALID = -100;

	/**
	 * These codes are not final. The table is keyed by their values at class load, so reassigning
	 * one later makes its lookup miss.
	 */
	public static int SERVER_BUSY = 1000;
	public static int ACCOUNT_EXISTS = 1001;
	public static int ACCOUNT_OR_PASSWORD_ERROR = 1002;
	public static int ORIGINAL_PASSWORD_ERROR = 1003;
	public static int SMS_CODE_ERROR = 1004;
	public static int ACCOUNT_NOT_BOUND_PHONE = 1005;
	public static int SMS_SEND_FAILED = 1006;
	public static int ALIPAY_REQUEST_FAILED = 1007;
	public static int PAY_CHANNEL_UNAVAILABLE = 1008;
	public static int ACCOUNT_NOT_LOGGED_IN = 1009;
	public static int PHONE_MISMATCH = 1010;
	public static int UNBIND_PHONE_MISMATCH = 1011;
	public static int AUTH_FAILED = 1012;
	public static int UNBIND_COOLDOWN = 1013;
	public static int AVATAR_UPLOAD_FAILED = 1014;

	public static int NETWORK_UNAVAILABLE = 2000;
	public static int ERROR_SERVER = 2001;
	public static int DATA_ERROR = 2002;

	private static SparseArray<String> ERROR_MESSAGES;
	static {
		ERROR_MESSAGES = new SparseArray<String>();
		ERROR_MESSAGES.put(SERVER_BUSY, "服务器繁忙");
		ERROR_MESSAGES.put(ACCOUNT_EXISTS, "账号已存在");
		ERROR_MESSAGES.put(ACCOUNT_OR_PASSWORD_ERROR, "账号或密码错误");
		ERROR_MESSAGES.put(ORIGINAL_PASSWORD_ERROR, "原始密码错误");
		ERROR_MESSAGES.put(SMS_CODE_ERROR, "动态验证码错误");
		ERROR_MESSAGES.put(ACCOUNT_NOT_BOUND_PHONE, "账号未绑定手机");
		ERROR_MESSAGES.put(SMS_SEND_FAILED, "验证码发送至手机失败");
		ERROR_MESSAGES.put(ALIPAY_REQUEST_FAILED, "支付宝请求失败");
		ERROR_MESSAGES.put(PAY_CHANNEL_UNAVAILABLE, "该支付通道当前不可用");
		ERROR_MESSAGES.put(ACCOUNT_NOT_LOGGED_IN, "账号未登录.");
		ERROR_MESSAGES.put(PHONE_MISMATCH, "与绑定的手机号码不符");
		ERROR_MESSAGES.put(UNBIND_PHONE_MISMATCH, "解绑手机时与绑定的手机号码不符");
		ERROR_MESSAGES.put(AUTH_FAILED, "授权失败");
		ERROR_MESSAGES.put(UNBIND_COOLDOWN, "该号码解绑未超过24小时");
		ERROR_MESSAGES.put(AVATAR_UPLOAD_FAILED, "上传头像失败");

		ERROR_MESSAGES.put(NETWORK_UNAVAILABLE, "网络不可用,请检查网络");
		ERROR_MESSAGES.put(ERROR_SERVER, "网络请求失败");
		ERROR_MESSAGES.put(DATA_ERROR, "数据有误");
	}

	/**
	 * Unknown codes, including 200 and -100, get the generic fallback message rather than null.
	 */
	public static String getErrorMessage(int errorCode) {
		return ERROR_MESSAGES.get(errorCode, "未知错误");
	}

}
