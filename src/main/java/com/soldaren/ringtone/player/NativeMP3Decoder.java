/*
 * Decodes MP3 files frame by frame with JLayer. open reads the first frame header to learn
 * channels, rate and bit rate, and keeps that header so the first readShort decodes it; readShort
 * copies from pending and calls decodeFrame whenever pending is empty. seekTo reopens the file and
 * skips whole frames, since the stream is only read forward here.
 */
package com.soldaren.ringtone.player;

import com.soldaren.ringtone.kernel.AppLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * mp3文件解码器（jlayer）
 */
public class NativeMP3Decoder implements AudioDecoder {
	private static final String TAG = "NativeMP3Decoder";
	private String path;
	private Bitstream bitstream;
	private Decoder decoder;
	// 已读出但还未解码的帧头
	private Header header;
	// 上一帧解码后放不下的样本
	private short[] pending = new short[0];
	private int pendingOffset = 0;
	private int channels;
	private int sampleRate;
	private int bitRate;
	private int duration;
	/**
	 * Kept as float because a frame lasts a fractional number of milliseconds, about 26.12 ms at
	 * 44100 Hz, and truncating each step would drift.
	 */
	private float position;
	private boolean closed = false;
	private boolean eof = false;

	@Override
	public String[] getSupportedFormats() {
		return new String[]{"mp3"};
	}

	@Override
	public int open(String path) {
		this.path = path;
		try {
			bitstream = new Bitstream(new BufferedInputStream(new FileInputStream(path)));
			decoder = new Decoder();
			header = bitstream.readFrame();
			if (header == null) {
				close();
				return -1;
			}
		} catch (IOException e) {
			AppLogger.warn(TAG, "open failed: " + path);
			return -1;
		} catch (BitstreamException e) {
			AppLogger.warn(TAG, "open failed: " + path);
			close();
			return -1;
		}
		channels = header.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
		sampleRate = header.frequency();
		bitRate = header.bitrate();
		// total_ms estimates the length from the first header and the file size; it is stored in
		// whole seconds.
		duration = (int) (header.total_ms((int) new File(path).length()) / 1000);
		position = 0;
		pending = new short[0];
		pendingOffset = 0;
		closed = false;
		eof = false;
		return 0;
	}

	@Override
	public int readShort(short[] buf) {
		int count = 0;
		while (count < buf.length) {
			if (pendingOffset < pending.length) {
				int n = Math.min(buf.length - count, pending.length - pendingOffset);
				System.arraycopy(pending, pendingOffset, buf, count, n);
				pendingOffset += n;
				count += n;
				continue;
			}
			if (!decodeFrame()) {
				break;
			}
		}
		return count;
	}

	// 解码一帧放入pending，没有更多帧时返回false
	private boolean decodeFrame() {
		try {
			// A header left by open or seekTo is decoded first; otherwise the next frame is read.
			if (header == null) {
				header = bitstream.readFrame();
			}
			if (header == null) {
				eof = true;
				return false;
			}
			// A DecoderException here skips the frame: pending is unchanged and true is returned,
			// so readShort just decodes the next one.
			SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
			pending = new short[output.getBufferLength()];
			System.arraycopy(output.getBuffer(), 0, pending, 0, pending.length);
			pendingOffset = 0;
			position += header.ms_per_frame();
		} catch (BitstreamException e) {
			eof = true;
			return false;
		} catch (DecoderException e) {
			// 坏帧跳过
			AppLogger.warn(TAG, "decode frame failed");
		} finally {
			// Every path, errors included, closes the frame and clears header so the next call
			// reads a fresh one.
			if (bitstream != null) {
				bitstream.closeFrame();
			}
			header = null;
		}
		return true;
	}

	@Override
	public int readFloat(float[] buf) {
		short[] samples = new short[buf.length];
		int count = readShort(samples);
		for (int i = 0; i < count; i++) {
			buf[i] = samples[i] / 32768.0f;
		}
		return count;
	}

	@Override
	public void close() {
		if (bitstream != null) {
			try {
				bitstream.close();
			} catch (BitstreamException e) {
				e.printStackTrace();
			}
		}
		closed = true;
		eof = true;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public boolean isEof() {
		return eof;
	}

	/**
	 * 重新打开文件，跳过ms之前的帧
	 */
	@Override
	public void seekTo(int ms) {
		// If reopening fails, the decoder stays closed with eof set.
		close();
		if (open(path) != 0) {
			return;
		}
		try {
			// Skips frames that end at or before ms. At about 26.12 ms per frame, ms 100 skips
			// three frames and leaves position near 78.4, with the frame covering 100 ms ready to
			// decode.
			while (position + header.ms_per_frame() <= ms) {
				position += header.ms_per_frame();
				bitstream.closeFrame();
				header = bitstream.readFrame();
				if (header == null) {
					eof = true;
					return;
				}
			}
		} catch (BitstreamException e) {
			eof = true;
		}
	}

	@Override
	public int getChannels() {
		return channels;
	}

	@Override
	public int getBitRate() {
		return bitRate;
	}

	@Override
	public int getSampleRate() {
		return sampleRate;
	}

	@Override
	public int getDuration() {
		return duration;
	}

	@Override
	public int getPosition() {
		return (int) position;
	}

	@Override
	public int getBitDepth() {
		return 16;
	}
}
