/*
 * Uploads a local file with one HTTP PUT to a host read from AppConfig, under UPLOAD_ROOT plus a
 * record or edit subdirectory. The host is reread on every call and stored in the static bcsHost,
 * replacing its initial value before any request is made. testConnection sends the config file
 * through the same path under a fixed remote name. The result is true only for an HTTP 200 reply;
 * a missing file, any other status or any exception gives false.
 */
package com.soldaren.ringtone.util;

import com.soldaren.ringtone.kernel.AppLogger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * BCS上传工具类。
 */
public class BcsUploader {
    private static final String TAG = "BcsUtils";
    private static String bcsHost = "http://bcs.example";
    public static final String UPLOAD_ROOT = "/duoduo-ring-user-upload";
    public static final String EDIT_RING_DIR = "/edit-ring/";
    public static final String RECORD_RING_DIR = "/record-ring/";

    // 上传配置文件以测试BCS服务器的链接
    public static boolean testConnection() {
        String localPath = AppDirManager.getConfigPath(AppDirManager.ConfigFile.CONFIG);
        String remoteName = "caca.txt";
        // Type 0 routes the upload into RECORD_RING_DIR.
        return uploadFile(localPath, remoteName, 0);
    }

    /**
     * Type 0 selects RECORD_RING_DIR and any other value selects EDIT_RING_DIR; name is appended
     * to the URL unchanged.
     */
    public static boolean uploadFile(String path, String name, int type) {
        AppLogger.verbose(TAG, "putObject in");
        String url = "";
        HttpURLConnection conn = null;
        try {
            bcsHost = "http://" + AppConfig.getInstance().getConfigValue(AppConfig.BCS_DOMAIN_NAME_KEY);
            AppLogger.verbose(TAG, "url:" + bcsHost + UPLOAD_ROOT + (type == 0 ? RECORD_RING_DIR : EDIT_RING_DIR));
            URL uploadUrl = new URL(bcsHost + UPLOAD_ROOT + (type == 0 ? RECORD_RING_DIR : EDIT_RING_DIR) + name);
            conn = (HttpURLConnection) uploadUrl.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setUseCaches(false);
            conn.setRequestMethod("PUT");
            // The existence check comes after the connection is configured; returning here still
            // runs finally, which disconnects.
            File upload = new File(path);
            if (!upload.exists()) {
                return false;
            }
            // The length is declared from File.length(); the whole file is then read into memory
            // and written in a single call.
            conn.setRequestProperty("Content-length", "" + upload.length());
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Content-Type", "binary/octet-stream");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");

            AppLogger.verbose(TAG, "output before");
            BufferedOutputStream bos = new BufferedOutputStream(conn.getOutputStream());
            byte[] data = new FileUtils().readBytes(upload.getPath());
            bos.write(data);
            bos.flush();
            bos.close();
            AppLogger.verbose(TAG, "output flush");

            int responseCode = conn.getResponseCode();
            AppLogger.verbose(TAG, "responseCode-----" + responseCode);
            if (HttpURLConnection.HTTP_OK == responseCode) {
                ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int ch = 0;
                // The body is read fully only to be logged; its content does not change the return
                // value.
                while ((ch = conn.getInputStream().read(buffer, 0, 1024)) != -1) {
                    bytesStream.write(buffer, 0, ch);
                }
                String response = new String(bytesStream.toByteArray(), "UTF-8");
                AppLogger.verbose(TAG, "responseBody------------\r\n" + response);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLogger.warn(TAG, "bcs upload exception");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // url is never assigned after its initial "", so this logs an empty value.
        AppLogger.verbose("cm httppostcore return:", url);
        return false;
    }
}
