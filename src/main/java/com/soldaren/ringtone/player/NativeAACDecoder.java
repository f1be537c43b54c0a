/*
 * Decodes the first audio track of a file with MediaExtractor feeding a MediaCodec decoder. open
 * picks the track, records its format and starts the codec; readShort alternates between queuing
 * compressed samples and collecting decoded PCM, keeping decoded samples that did not fit in
 * pending for the next call. seekTo moves the extractor and flushes the codec; close releases both
 * and marks the stream finished.
 */
package com.soldaren.ringtone.player;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.soldaren.ringtone.kernel.AppLogger;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * aac文件解码器（系统的MediaExtractor和MediaCodec）
 */
public class NativeAACDecoder implements AudioDecoder {
	private static final String TAG = "NativeAACDecoder";
	/**
	 * Each dequeue waits up to 10000 microseconds, 10 ms, before returning a try-again result.
	 */
	private static final long TIMEOUT_US = 10000;
	private MediaExtractor extractor;
	private MediaCodec codec;
	private MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	// 上一次输出放不下的样本
	private short[] pending = new short[0];
	private int pendingOffset = 0;
	private boolean inputDone = false;
	private int channels;
	private int sampleRate;
	private int bitRate;
	private int duration;
	private int position;
	private boolean closed = false;
	private boolean eof = false;

	@Override
	public String[] getSupportedFormats() {
		return new String[]{"aac"};
	}

	@Override
	public int open(String path) {
		try {
			extractor = new MediaExtractor();
			extractor.setDataSource(path);
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				if (mime != null && mime.startsWith("audio/")) {
					extractor.selectTrack(i);
					channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
					sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
					// A missing duration counts as 0; a present one is truncated to whole seconds,
					// e.g. 29.9 s becomes 29.
					long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
					duration = (int) (durationUs / 1000000);
					// Without a bit-rate key it is estimated from file size and duration in bits
					// per second, e.g. 240000 bytes over 30000000 us give 64000.
					bitRate = format.containsKey(MediaFormat.KEY_BIT_RATE) ? format.getInteger(MediaFormat.KEY_BIT_RATE)
							: (durationUs > 0 ? (int) (new File(path).length() * 8000000 / durationUs) : 0);
					codec = MediaCodec.createDecoderByType(mime);
					codec.configure(format, null, null, 0);
					codec.start();
					closed = false;
					eof = false;
					inputDone = false;
					position = 0;
					return 0;
				}
			}
		} catch (Exception e) {
			AppLogger.warn(TAG, "open failed: " + path);
		}
		// Reached both after an exception and when no track has an audio MIME type.
		close();
		return -1;
	}

	@Override
	public int readShort(short[] buf) {
		int count = 0;
		try {
			while (count < buf.length && !eof) {
				// Leftover samples from the previous output buffer are handed out before anything
				// new is decoded.
				if (pendingOffset < pending.length) {
					int n = Math.min(buf.length - count, pending.length - pendingOffset);
					System.arraycopy(pending, pendingOffset, buf, count, n);
					pendingOffset += n;
					count += n;
					continue;
				}
				if (!inputDone) {
					int in = codec.dequeueInputBuffer(TIMEOUT_US);
					if (in >= 0) {
						int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
						// A negative size means the extractor has no more samples, so an
						// end-of-stream buffer is queued and no further input is fed.
						if (size < 0) {
							codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							inputDone = true;
						} else {
							codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
							extractor.advance();
						}
					}
				}
				int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
				if (out >= 0) {
					ByteBuffer data = codec.getOutputBuffer(out);
					data.position(info.offset);
					data.limit(info.offset + info.size);
					// info.size is in bytes, two per 16-bit sample; the buffer is read in native
					// byte order.
					pending = new short[info.size / 2];
					data.order(ByteOrder.nativeOrder()).asShortBuffer().get(pending);
					pendingOffset = 0;
					position = (int) (info.presentationTimeUs / 1000);
					codec.releaseOutputBuffer(out, false);
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						// If the end-of-stream buffer still carries samples, eof waits until they
						// are drained and a later dequeue finds nothing more.
						eof = pending.length == 0;
						inputDone = true;
					}
				} else if (inputDone && out == MediaCodec.INFO_TRY_AGAIN_LATER) {
					eof = true;
				}
			}
		} catch (Exception e) {
			AppLogger.warn(TAG, "decode failed");
			// Any decoder error ends the stream; samples already copied are still returned.
			eof = true;
		}
		return count;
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
		try {
			if (codec != null) {
				codec.stop();
				codec.release();
			}
			if (extractor != null) {
				extractor.release();
			}
		} catch (Exception e) {
			AppLogger.warn(TAG, "close failed");
		}
		codec = null;
		extractor = null;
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

	@Override
	public void seekTo(int ms) {
		if (codec == null) {
			return;
		}
		// The extractor lands on the closest sync sample, which may differ from ms, yet position
		// reports ms until the next output buffer updates it.
		extractor.seekTo(ms * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
		codec.flush();
		pending = new short[0];
		pendingOffset = 0;
		inputDone = false;
		eof = false;
		position = ms;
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
		return position;
	}

	@Override
	public int getBitDepth() {
		return 16;
	}
}
