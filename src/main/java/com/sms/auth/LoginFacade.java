/*
 * Talks to the SMS auth server. Each call wraps its fields in a request XML element, posts it
 * through HttpClient.postRequestStream, and reads resCode, resMsg and token from the reply with a
 * pull parser. A reply with resCode "000000" and a non-empty token stores that token in Prefs.
 * From then on check returns true and HttpClient switches every request to token authorization.
 */
package com.sms.auth;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 移动 sdk 的认证入口：初始化、短信验证码登录。登录得到的令牌保存在 Prefs 里，之后的请求都带上它
 */
public class LoginFacade {
	// 已有令牌即可使用
	public static boolean check(Context context) {
		return Prefs.getToken(context).length() > 0;
	}

	/**
	 * 按本机 IMSI 初始化，返回 code（"0" 为成功）和 desc
	 */
	public static Hashtable<String, String> init(Context context) {
		// Never throws. Any failure, including a non-200 reply, becomes code "-1" with the
		// exception message, which is "null" when the message itself is null.
		Hashtable<String, String> result = new Hashtable<String, String>();
		try {
			AuthResult authResult = post(context, WapConfig.WAP_INIT_URL, "<imsi>" + PhoneInfo.getImsi(context) + "</imsi>");
			// Maps the server success code to "0"; any other resCode passes through unchanged,
			// including "" when the reply had none.
			result.put("code", authResult.resCode.equals("000000") ? "0" : authResult.resCode);
			result.put("desc", authResult.resMsg);
		} catch (Exception e) {
			result.put("code", "-1");
			result.put("desc", String.valueOf(e.getMessage()));
		}
		return result;
	}

	public static AuthResult getValidateCode(Context context, String msisdn) throws IOException, XmlPullParserException {
		// Returns the parsed reply; the request succeeded only when resCode is "000000".
		return post(context, WapConfig.VALIDATE_CODE_URL, "<msisdn>" + msisdn + "</msisdn>");
	}

	public static AuthResult smsLogin(Context context, String msisdn, String code) throws IOException, XmlPullParserException {
		// A successful reply that carries a token is stored inside post, so every later request
		// uses token authorization.
		return post(context, WapConfig.SMS_LOGIN_URL, "<msisdn>" + msisdn + "</msisdn><validateCode>" + code + "</validateCode>");
	}

	// 发送请求并解析应答；应答中有令牌时保存
	private static AuthResult post(Context context, String url, String content) throws IOException, XmlPullParserException {
		// WapConfig.url turns the relative path into the full address; the body is the content
		// wrapped in a request root element.
		InputStream in = HttpClient.postRequestStream(context, WapConfig.url(url),
				"<?xml version='1.0' encoding='" + WapConfig.CHARSET + "'?><request>" + content + "</request>");
		// null means a non-200 status; throwing here is what lets init report code "-1".
		if (in == null) {
			throw new IOException("server error: " + url);
		}
		AuthResult result = new AuthResult();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, WapConfig.CHARSET);
		// Scans elements at any depth, and if a tag repeats the last value wins. nextText leaves
		// the parser on the matching end tag, so next() continues after that tag.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				if (parser.getName().equals("resCode")) {
					result.resCode = parser.nextText();
				} else if (parser.getName().equals("resMsg")) {
					result.resMsg = parser.nextText();
				} else if (parser.getName().equals("token")) {
					result.token = parser.nextText();
				}
			}
		}
		// Both conditions are required: a success reply without a token keeps whatever token was
		// stored before.
		if (result.resCode.equals("000000") && result.token.length() > 0) {
			Prefs.setToken(context, result.token);
		}
		return result;
	}
}
