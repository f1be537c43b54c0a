/*
 * Holds the reply fields that LoginFacade.post fills from the server XML; the token field is read
 * there directly.
 */
package com.sms.auth;

/**
 * 短信认证服务器的应答：resCode 为 "000000" 表示成功
 */
public class AuthResult {
	String resCode = "";
	String resMsg = "";
	String token = "";

	public String getResCode() {
		return resCode;
	}

	public String getResMsg() {
		return resMsg;
	}
}
