/*
 * process reads the whole file into memory and then builds an offsets table of frame start
 * positions. For wav it takes the offsets from the header, and for mp3 it scans frame headers. The
 * sample rate and samples per frame let callers turn a time into a frame number. writeSegment
 * copies the bytes between two offsets to a new file and rewrites the size fields of a wav header.
 */
package com.soldaren.ringtone.util.audio;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 音频文件的帧索引：mp3按帧，wav按每1024个采样一块。可以把一段连续的帧按原文件的格式写到新文件中。
 */
public class Wave {
	public interface ProgressCallback {
		/**
		 * @return false 停止读取
		 */
		public boolean onProgress(double fraction);
	}

	private static final int WAV_HEADER_SIZE = 44;
	private static final int WAV_FRAME_SAMPLES = 1024;
	/**
	 * Bitrates in kbps, indexed by the header's 4-bit bitrate field. Indexes 0 and 15 are rejected
	 * before lookup.
	 */
	private static final int[] MPEG1_BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
	private static final int[] MPEG2_BITRATES = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
	/**
	 * Base rates for MPEG1. frameLength halves them for MPEG2 and quarters them for MPEG2.5.
	 */
	private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

	private File file;
	private boolean wav;
	private int sampleRate;
	private int samplesPerFrame;
	private int numFrames;
	private int blockAlign;
	/** offsets[i] 是第i帧在文件中的起始位置，offsets[numFrames] 是最后一帧的结束位置 */
	private int[] offsets;

	/**
	 * 读取mp3或wav文件；格式不认识时抛出IOException，回调返回false时返回null
	 */
	public static Wave process(String path, ProgressCallback callback) throws IOException {
		Wave wave = new Wave();
		wave.file = new File(path);
		// The whole file is held in one array, so its length must fit in an int.
		byte[] data = new byte[(int) wave.file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(wave.file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		String lower = path.toLowerCase();
		if (lower.endsWith(".wav")) {
			wave.readWav(data);
		} else if (lower.endsWith(".mp3")) {
			if (!wave.readMp3(data, callback))
				return null;
		}
		if (wave.numFrames == 0) {
			throw new IOException("unsupported audio file: " + path);
		}
		return wave;
	}

	private void readWav(byte[] data) {
		// Only the fixed 44-byte layout is read, and the checks test just the R of RIFF and the W
		// of WAVE.
		if (data.length <= WAV_HEADER_SIZE || data[0] != 'R' || data[8] != 'W')
			return;
		wav = true;
		int channels = readLe(data, 22, 2);
		sampleRate = readLe(data, 24, 4);
		blockAlign = readLe(data, 32, 2);
		if (channels <= 0 || sampleRate <= 0 || blockAlign <= 0)
			return;
		samplesPerFrame = WAV_FRAME_SAMPLES;
		int frameBytes = WAV_FRAME_SAMPLES * blockAlign;
		// Rounded down to whole sample blocks. Example: blockAlign 4 and 10,044 file bytes give
		// 10000 data bytes and frameBytes of 4096. That makes 3 frames, the last one shorter, and
		// the final offset is 10,044.
		int dataBytes = (data.length - WAV_HEADER_SIZE) / blockAlign * blockAlign;
		numFrames = (dataBytes + frameBytes - 1) / frameBytes;
		offsets = new int[numFrames + 1];
		for (int i = 0; i < numFrames; i++) {
			offsets[i] = WAV_HEADER_SIZE + i * frameBytes;
		}
		offsets[numFrames] = WAV_HEADER_SIZE + dataBytes;
	}

	private boolean readMp3(byte[] data, ProgressCallback callback) {
		int pos = 0;
		// 跳过ID3v2标签
		if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
			// The ID3v2 size is stored in four 7-bit bytes after the 10-byte tag header, so audio
			// starts at 10 plus that size.
			pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
		}
		// Sized for the worst case: frameLength never returns fewer than 24 bytes, so there are at
		// most length/24 frames plus the end offset.
		offsets = new int[data.length / 24 + 2];
		int end = pos;
		while (pos + 4 <= data.length) {
			int length = frameLength(data, pos);
			// On a bad header, or a frame that runs past the end, the scan advances one byte and
			// tries again, which also skips junk between frames.
			if (length <= 0 || pos + length > data.length) {
				pos++;
				continue;
			}
			// 编码器写在第一帧的Xing/Info帧不含声音
			if (numFrames > 0 || !isInfoFrame(data, pos, length)) {
				offsets[numFrames++] = pos;
			}
			pos += length;
			end = pos;
			// Progress is reported every 100 stored frames, and a false return aborts the scan so
			// that process returns null.
			if (callback != null && numFrames % 100 == 0 && !callback.onProgress((double) pos / data.length))
				return false;
		}
		// end is where the last accepted frame finishes, so trailing junk or tags are left out of
		// the last frame.
		offsets[numFrames] = end;
		return true;
	}

	/**
	 * Layer III帧头的帧长，不是帧头时返回0；同时记下采样率和每帧采样数
	 */
	private int frameLength(byte[] data, int pos) {
		int header = readBe(data, pos);
		// Requires the 11 frame-sync bits set and layer bits 01, which mark Layer III.
		if ((header & 0xffe00000) != 0xffe00000 || (header >> 17 & 3) != 1)
			return 0;
		int version = header >> 19 & 3; // 3: MPEG1, 2: MPEG2, 0: MPEG2.5
		int bitrateIndex = header >> 12 & 15;
		int rateIndex = header >> 10 & 3;
		// Rejects reserved version 1, bitrate index 0 (free format), index 15, and reserved rate
		// index 3.
		if (version == 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3)
			return 0;
		int rate = SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
		int padding = header >> 9 & 1;
		sampleRate = rate;
		if (version == 3) {
			samplesPerFrame = 1152;
			// Example: MPEG1, index 9 (128 kbps), 44100 Hz and no padding give 144000*128/44100 =
			// 417 bytes.
			return 144000 * MPEG1_BITRATES[bitrateIndex] / rate + padding;
		}
		samplesPerFrame = 576;
		// MPEG2 and MPEG2.5 frames hold 576 samples, so the factor is halved.
		return 72000 * MPEG2_BITRATES[bitrateIndex] / rate + padding;
	}

	private static boolean isInfoFrame(byte[] data, int pos, int length) {
		// Looks for the tag in at most the first 64 bytes of the frame. ISO-8859-1 maps each byte
		// to exactly one char.
		String text = new String(data, pos, Math.min(length, 64), java.nio.charset.StandardCharsets.ISO_8859_1);
		return text.contains("Xing") || text.contains("Info");
	}

	/**
	 * 把从startFrame开始的numFrames帧写到out，格式与源文件相同
	 */
	public void writeSegment(File out, int startFrame, int numFrames) throws IOException {
		// Both ends are clamped into 0..numFrames, so an out-of-range request writes fewer bytes,
		// or only a header for wav.
		int start = Math.max(0, Math.min(startFrame, this.numFrames));
		int end = Math.max(start, Math.min(startFrame + numFrames, this.numFrames));
		int length = offsets[end] - offsets[start];
		RandomAccessFile in = new RandomAccessFile(file, "r");
		FileOutputStream os = new FileOutputStream(out);
		try {
			if (wav) {
				byte[] header = new byte[WAV_HEADER_SIZE];
				in.readFully(header);
				// The RIFF size is the data length plus 36 for a 44-byte header, and the data size
				// sits at offset 40. Example: 8192 data bytes give 8228 and 8192.
				writeLe(header, 4, 36 + length);
				writeLe(header, 40, length);
				os.write(header);
			}
			in.seek(offsets[start]);
			byte[] buffer = new byte[8192];
			while (length > 0) {
				// Stops at end of file even if the offsets promised more bytes.
				int read = in.read(buffer, 0, Math.min(length, buffer.length));
				if (read < 0)
					break;
				os.write(buffer, 0, read);
				length -= read;
			}
		} finally {
			in.close();
			os.close();
		}
	}

	public int getNumFrames() {
		return numFrames;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getSamplesPerFrame() {
		return samplesPerFrame;
	}

	public int getDurationMs() {
		if (wav) {
			// 最后一块可能不满1024个采样
			return (int) ((long) (offsets[numFrames] - WAV_HEADER_SIZE) / blockAlign * 1000 / sampleRate);
		}
		// Example: 1000 MPEG1 frames at 44100 Hz give 1152000*1000/44100 = 26122 ms.
		return (int) ((long) numFrames * samplesPerFrame * 1000 / sampleRate);
	}

	private static int readLe(byte[] data, int pos, int count) {
		int value = 0;
		// Builds a little-endian value by starting from the highest byte and shifting each lower
		// one in.
		for (int i = count - 1; i >= 0; i--) {
			value = value << 8 | (data[pos + i] & 0xff);
		}
		return value;
	}

	private static void writeLe(byte[] data, int pos, int value) {
		for (int i = 0; i < 4; i++) {
			data[pos + i] = (byte) (value >> (8 * i));
		}
	}

	private static int readBe(byte[] data, int pos) {
		return (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | (data[pos + 3] & 0xff);
	}
}
