/*
 * Holds one ringtone's download state and the paths and bitrates of its stored copies. Callers set
 * the public fields directly, and only filePath goes through accessors.
 */
package com.soldaren.ringtone.util;

import android.text.TextUtils;

/**
 * 一首铃声的下载信息，对应下载表中的一条记录
 */
public class DownloadSongInfo {
	public String name;
	public String artist;
	public int rid;
	public int downSize;
	// -1 表示未知
	public int totalSize;
	public int bitrate;
	public String format;
	public String url;
	public String cailingId = "";
	public int hasMedia;
	public String aacPath;
	public int aacBitrate;
	public String mp3Path;
	public int mp3Bitrate;
	public String ringPath;
	public int ringBitrate;
	// 本地铃声（不需下载）的路径
	public String localPath;
	public boolean isLocalFile = false;
	private String filePath;

	public DownloadSongInfo(String name, String artist, int rid, int downSize, int totalSize,
			int bitrate, String format, String url) {
		this.name = name;
		this.artist = artist;
		this.rid = rid;
		this.downSize = downSize;
		this.totalSize = totalSize;
		this.bitrate = bitrate;
		this.format = format;
		this.url = url;
	}

	public boolean hasRingFile() {
		// True only when a ring copy has both a recorded path and a positive bitrate, so an empty
		// path or a bitrate of 0 means there is none.
		return !TextUtils.isEmpty(ringPath) && ringBitrate > 0;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String path) {
		filePath = path;
	}

	/**
	 * 旧版本的缓存文件名
	 */
	public static String buildFileName(int rid, String format) {
		// Example: rid 42 with a null format gives the cache directory followed by 42.mp3.
		return FileCache.getCacheDir() + rid + "." + (format == null ? "mp3" : format);
	}
}
