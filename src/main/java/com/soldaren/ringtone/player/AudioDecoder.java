/*
 * Contract shared by the file decoders: open a path, pull interleaved PCM with readShort or
 * readFloat until isEof, seek if needed, then close; the getters describe the opened stream.
 */
package com.soldaren.ringtone.player;

/**
 * 歌曲解码器接口
 */
public interface AudioDecoder {
	String[] getSupportedFormats();

	/**
	 * @return 打开成功返回0，失败返回-1
	 */
	int open(String path);

	/**
	 * 解码出交错存放的PCM样本
	 * @return 样本数，没有解码出数据时为0
	 */
	int readShort(short[] buf);

	int readFloat(float[] buf);

	void close();

	boolean isClosed();

	boolean isEof();

	void seekTo(int ms);

	int getChannels();

	int getBitRate();

	int getSampleRate();

	/**
	 * @return 时长，单位秒
	 */
	int getDuration();

	/**
	 * @return 当前位置，单位毫秒
	 */
	int getPosition();

	int getBitDepth();
}
