/*
 * Sends a byte-array body as an HTTP POST and returns the response text, or null on any non-200
 * status or exception. postRequest chooses one of three Authorization builders: token-based when
 * PhoneInfo reports a non-empty token, otherwise IMSI-based when the IMSI is non-blank, otherwise
 * one with an empty IMSI. Each builder assembles the same comma-separated list of quoted
 * name=value pairs, differing only in the first credential, and then prints most of those values
 * to standard output. The connection is disconnected in the finally block whichever way the method
 * exits.
 */
package com.soldaren.ringtone.util.chinamobile;

import android.content.Context;

import com.soldaren.ringtone.kernel.AppLogger;
import com.sms.auth.DeviceInfo;
import com.sms.auth.PhoneInfo;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPoster {
	private static final String TAG = HttpPoster.class.getSimpleName();

	/**
	 * Any exception, including a null body or an unreachable address, is caught and yields null;
	 * callers must treat null as failure, not as an empty reply.
	 */
	public static String postRequest(Context context, String address, byte[] body) {
		HttpURLConnection urlConn = null;
		AppLogger.debug(TAG, "address----" + address);
		try {
			AppLogger.verbose(TAG, "requestString : " + new String(body, "UTF-8"));

			URL url = new URL(address);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			// Both connect and read give up after 30 seconds (30 * 1000 ms), which ends in the
			// catch and a null result.
			urlConn.setConnectTimeout(30 * 1000);
			urlConn.setReadTimeout(30 * 1000);
			urlConn.setUseCaches(false);
			urlConn.setRequestMethod("POST");
			// A token wins even when an IMSI is present; because of trim, an IMSI made only of
			// spaces counts as absent.
			if (hasToken(context)) {
				addTokenAuthHeader(context, urlConn);
			} else {
				if (PhoneInfo.getImsi(context).trim().length() != 0) {
					addImsiAuthHeader(context, urlConn);
				} else {
					addNoImsiAuthHeader(context, urlConn);
				}
			}

			// Content-length is the byte count, not the character count; one 3-byte UTF-8
			// character adds 3.
			urlConn.setRequestProperty("Content-length", body.length + "");
			urlConn.setRequestProperty("Accept", "*/*");
			urlConn.setRequestProperty("Content-Type", "*/*");
			urlConn.setRequestProperty("Connection", "Keep-Alive");
			urlConn.setRequestProperty("Charset", "UTF-8");
			// Token and excode are sent as plain headers on every request, whichever Authorization
			// form was chosen above.
			urlConn.setRequestProperty("Token", PhoneInfo.getToken(context));
			urlConn.setRequestProperty("excode", PhoneInfo.getExcode(context));

			AppLogger.debug(TAG, "output before");
			// The body is written and the stream closed before getResponseCode, which is the call
			// that reads the server's status line.
			OutputStream outStream = urlConn.getOutputStream();
			outStream.write(body);

			outStream.flush();
			AppLogger.debug(TAG, "output flush");
			outStream.close();

			int responseCode = urlConn.getResponseCode();
			AppLogger.debug(TAG, "responseCode-----" + responseCode);
			// Only exactly 200 is read; other 2xx codes such as 204 also return null.
			if (HttpURLConnection.HTTP_OK == responseCode) {
				ByteArrayOutputStream respByteArrayOutput = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				// Reads at most 1024 bytes per pass until end of stream; a 2500-byte body might
				// arrive as 1024, 1024 and 452, followed by -1.
				while (true) {
					int count = urlConn.getInputStream().read(buffer, 0, buffer.length);
					if (count == -1) {
						break;
					}
					respByteArrayOutput.write(buffer, 0, count);
				}
				// The whole body is decoded as UTF-8 only after all bytes are collected, so a
				// multi-byte character split across two reads still decodes correctly.
				String responseBody = new String(respByteArrayOutput.toByteArray(), "UTF-8");

				AppLogger.debug(TAG, "responseBody" + "------------\r\n" + responseBody);
				return responseBody;
			} else {

				return null;
			}
		} catch (Exception e) {
			AppLogger.verbose(TAG, "cm httppostcore return: null");
			e.printStackTrace();

			return null;
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
	}

	/**
	 * Header shape is OEPAUTH realm="OEP" followed by IMSI, appID, pubKey, netMode, packageName,
	 * version and excode, each as a quoted value inserted as returned.
	 */
	private static void addImsiAuthHeader(Context context, HttpURLConnection urlConn) {
		urlConn.addRequestProperty("Authorization", "OEPAUTH realm=\"OEP\",IMSI=\"" + PhoneInfo.getImsi(context)
				+ "\",appID=\"" + DeviceInfo.getDeviceId(context) + "\",pubKey=\"" + DeviceInfo.getSignature(context)
				+ "\",netMode=\"" + DeviceInfo.getNetworkMode(context) + "\",packageName=\""
				+ DeviceInfo.getPackageName(context)
				+ "\",version=\"" + PhoneInfo.getSdkVersion()
				+ "\",excode=\"" + PhoneInfo.getExcode(context) + "\"");

		System.out.println("===============================================================");
		// The IMSI is masked as *** on the console, while the remaining fields are printed as
		// returned.
		System.out.println("imsi" + "\r\n" + "***" + "\r\n");
		System.out.println("sign" + "\r\n" + DeviceInfo.getSignature(context) + "\r\n");
		AppLogger.verbose(TAG, "imsi" + "\r\n" + DeviceInfo.getImsi(context) + "\r\n");
		AppLogger.verbose(TAG, "sign" + "\r\n" + DeviceInfo.getSignature(context) + "\r\n");
		System.out.println("appid" + "\r\n" + DeviceInfo.getDeviceId(context) + "\r\n");
		System.out.println("netmode" + "\r\n" + DeviceInfo.getNetworkMode(context) + "\r\n");
		System.out.println("packagename" + "\r\n" + DeviceInfo.getPackageName(context) + "\r\n");
		System.out.println("sdkversion" + "\r\n" + PhoneInfo.getSdkVersion() + "\r\n");
		System.out.println("excode" + "\r\n" + PhoneInfo.getExcode(context) + "\r\n");
		System.out.println("===============================================================");
	}

	/**
	 * Used when there is neither a token nor a non-blank IMSI; the IMSI pair stays in the header
	 * with an empty value, so the field list matches the other builders.
	 */
	private static void addNoImsiAuthHeader(Context context, HttpURLConnection urlConn) {
		urlConn
				.addRequestProperty("Authorization", "OEPAUTH realm=\"OEP\",IMSI=\"\",appID=\""
						+ DeviceInfo.getDeviceId(context) + "\",pubKey=\"" + DeviceInfo.getSignature(context)
						+ "\",netMode=\"" + DeviceInfo.getNetworkMode(context) + "\",packageName=\""
						+ DeviceInfo.getPackageName(context)
						+ "\",version=\"" + PhoneInfo.getSdkVersion()
						+ "\",excode=\"" + PhoneInfo.getExcode(context) + "\"");

		System.out.println("===============================================================");
		System.out.println("sign" + "\r\n" + DeviceInfo.getSignature(context) + "\r\n");
		AppLogger.verbose(TAG, "sign" + "\r\n" + DeviceInfo.getSignature(context) + "\r\n");
		System.out.println("appid" + "\r\n" + DeviceInfo.getDeviceId(context) + "\r\n");
		System.out.println("netmode" + "\r\n" + DeviceInfo.getNetworkMode(context) + "\r\n");
		System.out.println("packagename" + "\r\n" + DeviceInfo.getPackageName(context) + "\r\n");
		System.out.println("sdkversion" + "\r\n" + PhoneInfo.getSdkVersion() + "\r\n");
		System.out.println("excode" + "\r\n" + PhoneInfo.getExcode(context) + "\r\n");
		System.out.println("===============================================================");
	}

	/**
	 * Same field list as the IMSI form, with Token in the first position.
	 */
	private static void addTokenAuthHeader(Context context, HttpURLConnection urlConn) {
		urlConn.addRequestProperty("Authorization", "OEPAUTH realm=\"OEP\",Token=\"" + PhoneInfo.getToken(context)
				+ "\",appID=\"" + DeviceInfo.getDeviceId(context) + "\",pubKey=\"" + DeviceInfo.getSignature(context)
				+ "\",netMode=\"" + DeviceInfo.getNetworkMode(context) + "\",packageName=\""
				+ DeviceInfo.getPackageName(context)
				+ "\",version=\"" + PhoneInfo.getSdkVersion()
				+ "\",excode=\"" + PhoneInfo.getExcode(context) + "\"");
		System.out.println("===============================================================");
		// the auth token itself is not written to the console
		System.out.println("token" + "\r\n" + "***" + "\r\n");
		System.out.println("sign" + "\r\n" + DeviceInfo.getSignature(context) + "\r\n");
		AppLogger.verbose(TAG, "sign" + "\r\n" + DeviceInfo.getSignature(context) + "\r\n");
		System.out.println("appid" + "\r\n" + DeviceInfo.getDeviceId(context) + "\r\n");
		System.out.println("netmode" + "\r\n" + DeviceInfo.getNetworkMode(context) + "\r\n");
		System.out.println("packagename" + "\r\n" + DeviceInfo.getPackageName(context) + "\r\n");
		System.out.println("sdkversion" + "\r\n" + PhoneInfo.getSdkVersion() + "\r\n");
		System.out.println("excode" + "\r\n" + PhoneInfo.getExcode(context) + "\r\n");
		System.out.println("===============================================================");
	}

	/**
	 * True for any token of one or more characters; postRequest tries the IMSI path only when this
	 * is false.
	 */
	static boolean hasToken(Context context) {
		return PhoneInfo.getToken(context).length() > 0;
	}
}
