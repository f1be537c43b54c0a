/*
 * Parses the file once in the constructor and keeps the channel count, sample rate, byte rate and
 * data length. Any failure leaves valid false and the other values at zero. Chunks are walked from
 * offset 12 until the data chunk, and all values are read as little-endian.
 */
package com.soldaren.ringtone.util;

import com.soldaren.ringtone.kernel.AppLogger;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * wav文件头：读取RIFF/WAVE的fmt块和data块
 */
public class WavHeader {
	private static final String TAG = "WavHeader";
	private boolean valid = false;
	private int channels;
	private long sampleRate;
	private long byteRate;
	private long dataSize;

	public WavHeader(String path) {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(path, "r");
			byte[] id = new byte[4];
			file.readFully(id);
			if (!"RIFF".equals(new String(id, "US-ASCII"))) {
				return;
			}
			// Skips the RIFF size field, which is not needed here.
			file.skipBytes(4);
			file.readFully(id);
			if (!"WAVE".equals(new String(id, "US-ASCII"))) {
				return;
			}
			boolean fmt = false;
			// 依次读各个块，直到data块
			while (file.getFilePointer() + 8 <= file.length()) {
				file.readFully(id);
				String chunk = new String(id, "US-ASCII");
				// Masks the size so the 32-bit field is treated as unsigned.
				long size = readInt(file) & 0xffffffffL;
				if (chunk.equals("fmt ")) {
					file.skipBytes(2); // audio format
					channels = readShort(file);
					sampleRate = readInt(file) & 0xffffffffL;
					byteRate = readInt(file) & 0xffffffffL;
					// 12 bytes of the fmt body have been read (format 2, channels 2, sample rate
					// 4, byte rate 4), and the rest of the chunk is skipped by its size.
					file.skipBytes((int) size - 12);
					fmt = true;
				} else if (chunk.equals("data")) {
					// Clipped to what the file actually holds, so a truncated file gives a shorter
					// duration.
					dataSize = Math.min(size, file.length() - file.getFilePointer());
					// Valid only if a fmt chunk came before data and gave a positive byte rate.
					valid = fmt && byteRate > 0;
					return;
				} else {
					file.skipBytes((int) size);
				}
			}
		} catch (IOException e) {
			AppLogger.warn(TAG, "read wav header failed: " + path);
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static int readInt(RandomAccessFile f) throws IOException {
		// RandomAccessFile reads big-endian, so reversing the bytes yields the WAV file's
		// little-endian value.
		return Integer.reverseBytes(f.readInt());
	}

	private static int readShort(RandomAccessFile f) throws IOException {
		return Short.reverseBytes(f.readShort());
	}

	public boolean isValid() {
		return valid;
	}

	public int getChannels() {
		return channels;
	}

	public long getSampleRate() {
		return sampleRate;
	}

	public long getByteRate() {
		return byteRate;
	}

	public long getDurationMs() {
		// Example: 1,764,000 data bytes at 176,400 bytes per second give 10000 ms.
		return dataSize * 1000 / byteRate;
	}
}
