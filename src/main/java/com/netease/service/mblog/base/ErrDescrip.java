package com.netease.service.mblog.base;

/**
 * An error of a blog service: the service type (2 QQ, 3 Sina, 15 WeChat, -1 none), the code that
 * goes to the listener, the service's own error code and the text shown to the user.
 */
public class ErrDescrip {

	public int type;

	public int code;

	public String errorCode;

	public String message;

	private boolean accountInvalid;

	private String accountName;

	public ErrDescrip(int type) {
		this.type = type;
	}

	public ErrDescrip(int type, int code, String errorCode, String message) {
		this.type = type;
		this.code = code;
		this.errorCode = errorCode;
		this.message = message;
	}

	/**
	 * Text for the local codes: -1 a reply that could not be read, -5 no reply at all.
	 */
	public static String getDefaultMessage(int code) {
		switch (code) {
		case -1:
			return "数据解析错误";
		case -5:
			return "网络连接失败";
		default:
			return "未知错误";
		}
	}

	public void setAccountInvalid(boolean invalid) {
		accountInvalid = invalid;
	}

	public boolean isAccountInvalid() {
		return accountInvalid;
	}

	public void setAccountName(String name) {
		accountName = name;
	}

	public String getAccountName() {
		return accountName;
	}

	@Override
	public String toString() {
		return "type=" + type + ", code=" + code + ", errorCode=" + errorCode + ", message=" + message;
	}
}
