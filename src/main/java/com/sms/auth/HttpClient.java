/*
 * Sends a UTF-8 POST body over HttpURLConnection and returns the reply body, either as a String or
 * as a buffered InputStream. Both post methods build the connection the same way: 30-second
 * timeouts and no caching. They add one Authorization header, chosen in the order stored token,
 * then IMSI, then an empty IMSI. They also add fixed content headers, a separate Token header and
 * an excode header. Authorization values come from DeviceInfo, PhoneInfo and Prefs, where
 * LoginFacade stores the token after a successful login. Any status other than 200 yields null
 * rather than an exception, while IO failures propagate as IOException.
 */
package com.sms.auth;

import android.content.Context;
import android.util.Log;

import com.soldaren.ringtone.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public final class HttpClient {
    /**
     * Returns the whole body decoded as UTF-8 when the status is 200, and null otherwise, so
     * callers must check for null.
     */
    public static String postRequestString(Context context, String address, String requestString,ArrayList<String> headers)
            throws IOException {
        Log.d("requestString", requestString);
        // Content-length is counted in encoded bytes, not characters: two CJK characters encode to
        // 6 bytes in UTF-8.
        byte[] requestBytes = requestString.getBytes("UTF-8");
        Log.i("httpConnection", "address----" + address);
        URL url = new URL(address);
        HttpURLConnection connection = (HttpURLConnection) url
                .openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(true);
        // Both timeouts are in milliseconds: up to 30 s to connect and up to 30 s waiting for data
        // on each read.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        // Token authorization first, then IMSI, otherwise an empty IMSI
        if (hasToken(context)) {
            addTokenAuthorization(context, connection);
        } else if (PhoneInfo.getImsi(context).trim().length() != 0) {
            // Reached only when no token is stored and the IMSI has a non-whitespace character.
            // getImsi never returns null, because it maps null and exceptions to "", so the trim
            // cannot throw.
            addImsiAuthorization(context, connection);
        } else {
            // Reached with no token and a blank or unreadable IMSI; the header still carries an
            // IMSI field, left empty.
            addNoImsiAuthorization(context, connection);
        }
        // Taken from the byte count, so it matches exactly what write sends below.
        connection.setRequestProperty("Content-length", ""
                + requestBytes.length);
        connection.setRequestProperty("Accept", "*/*");
        connection.setRequestProperty("Content-Type", "*/*");
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Charset", "UTF-8");
        // Sent even when no token is stored; the value is then the "" default from Prefs.
        connection.setRequestProperty("Token",
                Prefs.getToken(context));
        // excode is read from the same shared preferences file as the token, giving "" when it was
        // never stored.
        connection.setRequestProperty("excode", PhoneInfo.getExcode(context));
        Log.i("httpConnection", "output before");
        // getOutputStream connects, so every request property must already be set;
        // HttpURLConnection throws IllegalStateException for properties set after connecting.
        OutputStream outputStream = connection
                .getOutputStream();
        outputStream.write(requestBytes);
        outputStream.flush();
        Log.i("httpConnection", "output flush");
        outputStream.close();
        // Blocks until the status line arrives, bounded by the read timeout.
        int responseCode = connection.getResponseCode();
        Log.i("httpConnection", "responseCode-----" + responseCode);
        // Only exactly 200 counts as success; 201 or 204 also fall through to null.
        if (HttpURLConnection.HTTP_OK == responseCode) {
            InputStream inputStream = connection
                    .getInputStream();
            ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads at most 1024 bytes per call until end of stream. A 2500-byte body could arrive
            // as 1024, 1024 and 452 bytes, followed by -1.
            while (true) {
                int read = inputStream.read(buffer, 0,
                        buffer.length);
                // End of stream. The stream is closed here because the method returns from inside
                // the loop.
                if (read == -1) {
                    inputStream.close();
                    Log.d(address, "responseBody------------\r\n"
                            + new String(responseBuffer.toByteArray(),
                            "UTF-8"));
                    return  new String(responseBuffer.toByteArray(),
                            "UTF-8");
                }
                responseBuffer.write(buffer, 0, read);
            }
        }

        // Any non-200 status gives the caller null with no status code, so a 404 and a 500 look
        // the same.
        return null;
    }

    /**
     * Sends the same request as postRequestString, but buffers the full body in memory and returns
     * it through StreamUtils.toInputStream. The network stream is therefore already closed when
     * the caller parses. The method also logs the excode header as read back from the connection.
     * It returns null on a non-200 status, and LoginFacade.post turns that into an IOException.
     */
    static InputStream postRequestStream(Context context, String address, String requestString)
            throws IOException {
        Log.d("requestString", requestString);
        byte[] requestBytes = requestString.getBytes("UTF-8");
        Log.i("httpConnection", "address----" + address);
        URL url = new URL(address);
        HttpURLConnection connection = (HttpURLConnection) url
                .openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        // Token authorization first, then IMSI, otherwise an empty IMSI
        if (hasToken(context)) {
            addTokenAuthorization(context, connection);
        } else if (PhoneInfo.getImsi(context).trim().length() != 0) {
            addImsiAuthorization(context, connection);
        } else {
            addNoImsiAuthorization(context, connection);
        }
        connection.setRequestProperty("Content-length", ""
                + requestBytes.length);
        connection.setRequestProperty("Accept", "*/*");
        connection.setRequestProperty("Content-Type", "*/*");
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("Token", Prefs.getToken(context));
        connection.setRequestProperty("excode",
                PhoneInfo.getExcode(context));
        Log.d("excode", "excode = " + connection.getRequestProperty("excode"));
        Log.i("httpConnection", "output before");
        OutputStream outputStream = connection
                .getOutputStream();
        outputStream.write(requestBytes);
        outputStream.flush();
        Log.i("httpConnection", "output flush");
        outputStream.close();
        int responseCode = connection.getResponseCode();
        Log.i("httpConnection", "responseCode-----" + responseCode);
        if (HttpURLConnection.HTTP_OK == responseCode) {
            InputStream inputStream = connection
                    .getInputStream();
            ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer, 0,
                        buffer.length);
                if (read == -1) {
                    // Breaks out instead of returning, so the close and the log below run exactly
                    // once after the loop.
                    break;
                }
                responseBuffer.write(buffer, 0, read);
            }
            inputStream.close();
            Log.d(address, "responseBody------------\r\n"
                    + new String(responseBuffer.toByteArray(),
                    "UTF-8"));
            // The caller reads the buffered bytes, not the network stream, which was closed above.
            return StreamUtils.toInputStream(responseBuffer.toByteArray());
        }
        return null;
    }

    /**
     * Builds the Authorization header carrying the IMSI, used only when no token is stored and the
     * IMSI is non-blank. appID, pubKey, netMode and packageName come from DeviceInfo, and IMSI and
     * excode come from PhoneInfo. Each value is placed between double quotes as read.
     */
    private static void addImsiAuthorization(Context context,
                                             HttpURLConnection connection) {
        // addRequestProperty appends rather than replaces. Only one of the three authorization
        // helpers runs per connection, so exactly one Authorization value is sent.
        connection
                .addRequestProperty(
                        "Authorization",
                        "OEPAUTH realm=\"OEP\",IMSI=\"" + PhoneInfo.getImsi(context)
                                + "\",appID=\"" + DeviceInfo.getDeviceId(context)
                                + "\",pubKey=\"" + DeviceInfo.getSignature(context)
                                + "\",netMode=\"" + DeviceInfo.getNetworkMode(context)
                                + "\",packageName=\""
                                + DeviceInfo.getPackageName(context)
                                + "\",version=\"S2.0\",excode=\""
                                + PhoneInfo.getExcode(context) + "\"");
        // Echoes the header fields to standard output; the IMSI line prints a fixed mask, not the
        // value.
        System.out
                .println("===============================================================");
        System.out.println("imsi\r\n***\r\n");
        System.out.println("sign\r\n" + DeviceInfo.getSignature(context)
                + "\r\n");
        System.out.println("appid\r\n" + DeviceInfo.getDeviceId(context) + "\r\n");
        System.out.println("netmode\r\n" + DeviceInfo.getNetworkMode(context)
                + "\r\n");
        System.out.println("packagename\r\n"
                + DeviceInfo.getPackageName(context) + "\r\n");
        System.out.println("sdkversion\r\nS2.0\r\n");
        System.out.println("excode\r\n" + PhoneInfo.getExcode(context) + "\r\n");
        System.out
                .println("===============================================================");
    }

    /**
     * Uses the same header shape as the IMSI variant, but with the IMSI field written as an empty
     * quoted string. It is chosen when no token is stored and the IMSI is blank or unreadable.
     */
    private static void addNoImsiAuthorization(Context context,
                                               HttpURLConnection connection) {
        connection
                .addRequestProperty(
                        "Authorization",
                        "OEPAUTH realm=\"OEP\",IMSI=\"\",appID=\""
                                + DeviceInfo.getDeviceId(context) + "\",pubKey=\""
                                + DeviceInfo.getSignature(context)
                                + "\",netMode=\"" + DeviceInfo.getNetworkMode(context)
                                + "\",packageName=\""
                                + DeviceInfo.getPackageName(context)
                                + "\",version=\"S2.0\",excode=\""
                                + PhoneInfo.getExcode(context) + "\"");
        System.out
                .println("===============================================================");
        System.out.println("sign\r\n" + DeviceInfo.getSignature(context)
                + "\r\n");
        System.out.println("appid\r\n" + DeviceInfo.getDeviceId(context) + "\r\n");
        System.out.println("netmode\r\n" + DeviceInfo.getNetworkMode(context)
                + "\r\n");
        System.out.println("packagename\r\n"
                + DeviceInfo.getPackageName(context) + "\r\n");
        System.out.println("sdkversion\r\nS2.0\r\n");
        System.out.println("excode\r\n" + PhoneInfo.getExcode(context) + "\r\n");
        System.out
                .println("===============================================================");
    }

    /**
     * Puts the stored token in place of the IMSI field. It is chosen whenever hasToken is true,
     * whatever the IMSI.
     */
    private static void addTokenAuthorization(Context context,
                                              HttpURLConnection connection) {
        connection
                .addRequestProperty(
                        "Authorization",
                        "OEPAUTH realm=\"OEP\",Token=\""
                                + Prefs.getToken(context) + "\",appID=\""
                                + DeviceInfo.getDeviceId(context) + "\",pubKey=\""
                                + DeviceInfo.getSignature(context)
                                + "\",netMode=\"" + DeviceInfo.getNetworkMode(context)
                                + "\",packageName=\""
                                + DeviceInfo.getPackageName(context)
                                + "\",version=\"S2.0\",excode=\""
                                + PhoneInfo.getExcode(context) + "\"");
        System.out
                .println("===============================================================");
        System.out.println("sign\r\n" + DeviceInfo.getSignature(context)
                + "\r\n");
        System.out.println("appid\r\n" + DeviceInfo.getDeviceId(context) + "\r\n");
        System.out.println("netmode\r\n" + DeviceInfo.getNetworkMode(context)
                + "\r\n");
        System.out.println("packagename\r\n"
                + DeviceInfo.getPackageName(context) + "\r\n");
        System.out.println("sdkversion\r\nS2.0\r\n");
        System.out.println("excode\r\n" + PhoneInfo.getExcode(context) + "\r\n");
        System.out
                .println("===============================================================");
    }

    /**
     * True when Prefs holds a non-empty token; this is the same test as LoginFacade.check.
     */
    static boolean hasToken(Context context) {
        return Prefs.getToken(context).length() > 0;
    }
}
