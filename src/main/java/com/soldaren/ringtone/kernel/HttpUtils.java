/*
 * Performs blocking HTTP requests with Apache HttpClient and returns response bodies as byte
 * arrays or a success flag. The GET methods read the whole body into memory in 2 KB chunks. The
 * gzip variant asks for compressed content and inflates it only when the response declares gzip.
 * Non-2xx GET responses are reported to ClientLogger together with the active network's extra
 * info. Failures come back as null or false rather than as exceptions, and each call builds its
 * own DefaultHttpClient, so no connection state is shared between calls.
 */
package com.soldaren.ringtone.kernel;

import android.net.NetworkInfo;

import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.ClientLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtils {
    private static final String TAG = HttpUtils.class.getSimpleName();

	public static byte[] httpGet(String url) {
		AppLogger.verbose(TAG, url);
		// Both timeouts are in milliseconds, so 20000 allows 20 seconds to connect and 20 seconds
		// of socket inactivity while reading.
		return HttpUtils.httpGet(url, 20000, 20000);
	}

	public static byte[] httpGetGzip(String url) {
		return HttpUtils.httpGetGzip(url, 20000, 20000);
	}

	public static byte[] httpGetGzip(String url, int connectionTimeout,
			int readTimeout) {
		byte[] bytes = null;
		InputStream is = null;
		int httpStatus = HttpStatus.SC_OK;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					connectionTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
			HttpGet request = new HttpGet(url);
			// This only asks for gzip; the server may still send plain content, which the
			// Content-Encoding check below handles.
			request.addHeader("Accept-Encoding", "gzip");

			HttpResponse response = httpClient.execute(request);

			httpStatus = response.getStatusLine().getStatusCode();
			AppLogger.verbose(TAG, "httpGetGZIP: http client status = " + httpStatus);
			// Any 2xx status counts as success, for example 204 or 206 as well as 200.
			if (httpStatus >= 200 && httpStatus < 300) {
				boolean isGZIP = false;

				// A missing or non-gzip Content-Encoding is only logged; isGZIP stays false and
				// the body is read as it arrives.
				Header header = response.getFirstHeader("Content-Encoding");
				if (header == null) {
					AppLogger
							.verbose(
									TAG,
									"httpGetGZIP: Request failed, server did NOT return encoding!");
				} else if (!header.getValue().equalsIgnoreCase("gzip")) {
					AppLogger.verbose(TAG,
							"httpGetGZIP: Request failed, response encoding is "
									+ header.getValue());
				} else {
					isGZIP = true;
				}

				HttpEntity entity = response.getEntity();
				if (entity == null) {
					AppLogger.verbose(TAG, "httpGetGZIP: Fail to getEntity");
				} else {
					is = entity.getContent();
					if (null != is) {
						byte[] tmp = new byte[2 * 1024];
						InputStream bis = null;
						if (isGZIP) {
							bis = new GZIPInputStream(is);
						} else {
							bis = new BufferedInputStream(is);
						}

						ByteArrayOutputStream baos = new ByteArrayOutputStream();

						int n = 0;
						// read returns -1 at end of stream, which ends the loop; each pass copies
						// only the n bytes actually read, for example 2048, then 2048, then 512
						// for a 4608-byte body.
						while ((n = bis.read(tmp)) > 0) {
							baos.write(tmp, 0, n);
						}

						bis.close();
						is.close();
						bis = null;
						is = null;

						bytes = baos.toByteArray();
						if (bytes != null) {
							return bytes;
						} else {
							return "ok".getBytes();
						}
					}
				}

			} else {
				AppLogger.verbose(TAG,
						"httpGetGZIP: Request failed, status code:" + httpStatus);
				// netType becomes the active network's extra info, or "no network" when no network
				// is active.
				NetworkInfo netInfo = AppInfoUtils.getActiveNetworkInfo();
				String netType = "no network";
				if (netInfo != null)
					netType = netInfo.getExtraInfo();
				ClientLogger.getInstance().logHttpError(httpStatus, netType);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			AppLogger.warn("http", "httpGetGZIP: "
					+ "ClientProtocolException catched!");
		} catch (IOException e) {
			e.printStackTrace();
			AppLogger.warn("http", "httpGetGZIP: IOException catched!");
		}

		// Reached with bytes still null after a non-2xx status, a missing entity, a null content
		// stream or a caught exception.
		return bytes;
	}

	/**
	 * Same flow as httpGetGzip but without the Accept-Encoding header or inflation. It also logs
	 * the entity and the decoded body text at verbose level.
	 */
	public static byte[] httpGet(String url, int connectionTimeout,
			int readTimeout) {
		byte[] bytes = null;
		InputStream is = null;
		int httpStatus = HttpStatus.SC_OK;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();

			HttpConnectionParams.setConnectionTimeout(httpParams,
					connectionTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, readTimeout);

			HttpGet request = new HttpGet(url);
			HttpResponse response = httpClient.execute(request);

			httpStatus = response.getStatusLine().getStatusCode();
			AppLogger.verbose(TAG, "httpGet: http client status = " + httpStatus);
			if (httpStatus >= 200 && httpStatus < 300) {

				HttpEntity entity = response.getEntity();
				if (entity == null) {
					AppLogger.verbose(TAG, "httpGet: Fail to getEntity");
				} else {
					AppLogger.verbose(TAG, "httpGet: http response entity = "
							+ entity.toString());
					is = entity.getContent();
					if (null != is) {

						byte[] tmp = new byte[2 * 1024];
						BufferedInputStream bis = null;
						bis = new BufferedInputStream(is);

						ByteArrayOutputStream baos = new ByteArrayOutputStream();

						int n = 0;
						while ((n = bis.read(tmp)) > 0) {
							baos.write(tmp, 0, n);
						}

						bis.close();
						is.close();
						bis = null;
						is = null;

						// baos.toString decodes with the platform default charset only for this
						// log line; the returned bytes are unaffected.
						AppLogger.verbose(TAG, "httpGet: content = "
								+ baos.toString());

						bytes = baos.toByteArray();
						if (bytes != null) {
							return bytes;
						} else {
							return "ok".getBytes();
						}
					}
				}

			} else {
				AppLogger.verbose(TAG, "httpGet: Request failed, status code:"
						+ httpStatus);
				NetworkInfo netInfo = AppInfoUtils.getActiveNetworkInfo();
				String netType = "no network";
				if (netInfo != null)
					netType = netInfo.getExtraInfo();
				ClientLogger.getInstance().logHttpError(httpStatus, netType);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			AppLogger.warn("http", "httpGet: " + "ClientProtocolException catched!");
		} catch (IOException e) {
			e.printStackTrace();
			AppLogger.warn("http", "httpGet: IOException catched!");
		}

		return bytes;
	}

	public static boolean httpPost(String url, String postContent) {
		return httpPost(url, postContent, 20000, 20000);
	}

	/**
	 * Sends postContent as the value of a single form field named "content", URL-encoded by
	 * UrlEncodedFormEntity; for example, "a b" is sent as content=a+b.
	 */
	public static boolean httpPost(String url, String postContent,
			int connectionTimeout, int readTimeout) {
		boolean bRet = false;
		int httpStatus = HttpStatus.SC_OK;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();

			HttpConnectionParams.setConnectionTimeout(httpParams,
					connectionTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, readTimeout);

			HttpPost request = new HttpPost(url);

			request.addHeader("Content-Type",
					"application/x-www-form-urlencoded");

			String content = postContent;
			AppLogger.verbose(TAG, "post data after Base64: " + content);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("content", content));

			request.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpClient.execute(request);

			httpStatus = response.getStatusLine().getStatusCode();
			// Unlike the GET methods, only exactly 200 counts as success, so 201 or 204 return
			// false. The response body is never read.
			if (httpStatus != HttpStatus.SC_OK) {
				AppLogger.warn("http", "httpPost: " + "Request failed, status code:" + httpStatus);
			} else {
				bRet = true;
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			AppLogger.warn("http", "httpPost: " + "ClientProtocolException catched!");
		} catch (IOException e) {
			e.printStackTrace();
			AppLogger.warn("http", "httpPost: " + "IOException catched!");
		}

		return bRet;
	}

	public static boolean httpPostAck(String url, String postContent,
			int timeout) {
		return true;
	}

}
