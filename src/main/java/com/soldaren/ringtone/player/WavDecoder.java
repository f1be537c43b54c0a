/*
 * Decodes a .wav or headerless .raw file into PCM samples by reading its bytes directly through a
 * RandomAccessFile. open must run first: it picks raw or wav from the extension, opens the file
 * and sets dataLength, channels, sample rate, bit rate and duration, which the read, seek and
 * position methods then rely on. Seeking and position reporting are linear maps between
 * milliseconds and byte offsets past a fixed 44-byte header. A single lock object serialises the
 * reads, seeks, position queries and close that touch the file pointer.
 */
package com.soldaren.ringtone.player;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.WavHeader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * wav文件解码器
 */
public class WavDecoder implements AudioDecoder {
	private static final String TAG = "WavDecoder";
	private static int WAV_HEADER_SIZE = 44; // wav文件头所占的长度
	private RandomAccessFile file;
	private int channels;
	private int bitRate;
	private int sampleRate;
	private int durationMs;
	private int bitDepth;
	private boolean raw = false; // Assume not raw - ie - wav file.
	private boolean closed = false;
	private boolean eof = false;

	@Override
	public String[] getSupportedFormats() {
		return new String[]{"raw", "wav"};
	}

	/**
	 * Count of audio bytes: the whole file for raw, the file length minus the 44-byte header for
	 * wav; seeking and position reporting scale against it.
	 */
	private long dataLength;
	/**
	 * Guards the shared file pointer so that a read, seek, position query or close never overlaps
	 * another.
	 */
	private Object lock = new Object();

	@Override
	public int readFloat(float[] buf) {
		int red = 0;
		if (buf != null) {

			// Four bytes per sample, read as little-endian floats; a partial float at the end of
			// the read is dropped.
			byte[] bytes = new byte[buf.length * 4];
			int bytesRead;
			try {
				synchronized (lock) {
					bytesRead = file.read(bytes);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// On an IOException 0 is returned and eof stays false.
				return red;
			}
			if (bytesRead != -1) {
				ByteBuffer.wrap(bytes, 0, bytesRead).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(buf, 0, bytesRead / 4); // and get them out as floats here
				red = bytesRead / 4;
			} else {
				eof = true; // reached the end of the file
			}
		}
		return red;
	}

	@Override
	public int readShort(short[] buf) {
		int red = 0;
		if (buf != null) {
			// Two bytes per 16-bit sample, little-endian as in WAV; for example a 1024-short
			// buffer reads up to 2048 bytes, and a read of 1001 bytes yields 500 shorts, dropping
			// the odd byte.
			byte[] bytes = new byte[buf.length * 2];
			int bytesRead;
			try {
				synchronized (lock) {
					bytesRead = file.read(bytes);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return red;
			}
			if (bytesRead != -1) {
				try {
					ByteBuffer.wrap(bytes, 0, bytesRead).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(buf, 0, bytesRead / 2); // and get them out as shorts here
				} catch (Exception e) {
					e.printStackTrace();
				}
				red = bytesRead / 2;
			} else {
				// read returns -1 only at the end of the file; a short read before that point
				// leaves eof false.
				eof = true; // reached the end of the file
			}
		}
		return red;
	}

	@Override
	public void close() {
		// closed and eof are set only if close succeeds; if no file was opened, nothing changes.
		if (file != null) {
			synchronized (lock) {
				try {
					file.close();
					closed = true;
					eof = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public int open(String path) {
		// Returns -1 when there is no extension, when the extension is not "wav" or "raw" (in any
		// case), or when a wav header is invalid.
		int ret = -1;
		AppLogger.info(TAG, "load file");
		int extIndex = path.lastIndexOf(".");
		if (extIndex != -1) {
			String ext = path.substring(extIndex + 1);
			if (ext.equalsIgnoreCase("wav")) {
				raw = false;
			} else if (ext.equalsIgnoreCase("raw")) {
				raw = true;
			} else {
				return ret;
			}
			try {
				file = new RandomAccessFile(path, "r");

				try {
					// Wav audio data is taken to start right after a fixed 44-byte header.
					dataLength = raw ? file.length() : file.length() - WAV_HEADER_SIZE;
				} catch (IOException e) {
					e.printStackTrace();
				}

				WavHeader header = new WavHeader(path);
				if (!raw) {
					if (header.isValid()) {
						// Bits per second from the header's bytes per second, for example 176400
						// bytes per second gives 1411200.
						bitRate = (int) header.getByteRate() * 8; // 1秒的字节数 * 8
						channels = header.getChannels();
						durationMs = (int) header.getDurationMs();
                        sampleRate = (int) header.getSampleRate();
					} else {
						AppLogger.warn(TAG, "wav file , wrong header");
						return ret;
					}
				} else {
					// raw 文件按单声道、44100Hz、16位处理
					channels = 1;
					sampleRate = 44100;
					// 1 channel x 44100 Hz x 2 bytes x 8 bits = 705600 bits per second.
					bitRate = channels * sampleRate * 2 * 8;
					try {
						// Duration is bytes divided by 88200 bytes per second, for example 882000
						// bytes gives 10000 ms.
						durationMs = (int) (file.length() / (float)(channels * sampleRate * 2)  * 1000.0f);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			AppLogger.info(TAG, "load file success");
			ret = 0;
		}
		return ret;
	}

	@Override
	public void seekTo(int ms) {
		// Milliseconds map linearly onto data bytes, and odd offsets are rounded up so reads stay
		// aligned to 16-bit samples; with dataLength 88200, durationMs 1000 and ms 333 this gives
		// 29370, already even, so the file seeks to 29414.
		long filePos = (long) (dataLength * ((float) ms / (float) durationMs));
		if (filePos % 2 != 0) { // 总是偶数才行
			filePos = filePos + 1;
		}
		// Offsets below 0 or beyond dataLength are ignored without notice, leaving the read
		// position where it was.
		if (filePos >= 0 && filePos <= dataLength) {
			synchronized (lock) {
				try {
                    AppLogger.verbose(TAG, "seek to filePos:" + (filePos + WAV_HEADER_SIZE) + "  total size:" + dataLength);
					file.seek(filePos + WAV_HEADER_SIZE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void seekToFraction(float fraction){
		// Same mapping from a fraction of the data: with dataLength 1000 and fraction 0.333, the
		// offset is 333, rounded up to 334, and the seek lands at byte 378.
		long filePos = (long) (dataLength * fraction);
		if(filePos%2 != 0){ // 总是偶数才行
			filePos = filePos+1;
		}
		if(filePos>=0 && filePos<= dataLength){
			synchronized (lock){
				try {
					file.seek(filePos+WAV_HEADER_SIZE);
				} catch (IOException e){
					e.printStackTrace();
				}
			}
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
		// Whole seconds, truncated: 2500 ms gives 2.
		return durationMs / 1000;
	}

    public int getDurationMillis() {
	    return durationMs;
    }

    
    @Override
	public int getPosition() {
		int pos=0;
		try {
			synchronized (lock) {
				if(file !=null) {
					// This inverts seekTo. Bytes past the header are divided by dataLength and
					// multiplied by durationMs. With dataLength 88200 and durationMs 1000, pointer
					// 29414 gives 29370 / 88200 x 1000 = 332.99, which truncates to 332. A seek to
					// 333 ms therefore reads back as one less.
					float fp = raw ? file.getFilePointer() : file.getFilePointer() - WAV_HEADER_SIZE;
					pos = (int) ((fp / (float)dataLength) * (float)durationMs);
				}else{
					pos=0;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pos;
	}
	
    @Override
    public int getBitDepth() {
        return bitDepth;
    }


	@Override
	public boolean isEof() {
		return eof;
	}

}
