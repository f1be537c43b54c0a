/*
 * Extends the base ring record with upload and making details for rings the user created; copyFrom
 * is how one of these is filled from any other ring.
 */
package com.soldaren.ringtone.data;

/**
 * A ring the user made (recorded or cut from a song), as listed in make_ring.xml.
 */
public class MakeRingData extends RingData
{
	/** 0 not uploaded, 1 uploaded */
	public int uploadState = 0;
	/** -1 failed, 0 none, 1..100 uploading; not saved */
	public int uploadProgress = 0;
	/** 0 recorded, otherwise cut from a song */
	public int makeType = 0;
	public String makeDate = "";

	/**
	 * Copies every listed base field; the four make and upload fields are copied only when data is
	 * itself a MakeRingData, otherwise they keep their current values.
	 */
	public void copyFrom(RingData data)
	{
		name = data.name;
		artist = data.artist;
		rid = data.rid;
		album = data.album;
		score = data.score;
		duration = data.duration;
		aacPath = data.aacPath;
		aacBitrate = data.aacBitrate;
		mp3Path = data.mp3Path;
		mp3Bitrate = data.mp3Bitrate;
		ringPath = data.ringPath;
		ringBitrate = data.ringBitrate;
		playCount = data.playCount;
		cailingId = data.cailingId;
		validDate = data.validDate;
		price = data.price;
		hasMedia = data.hasMedia;
		singerId = data.singerId;
		isNew = data.isNew;
		filePath = data.filePath;
		if (data instanceof MakeRingData)
		{
			MakeRingData src = (MakeRingData) data;
			uploadState = src.uploadState;
			uploadProgress = src.uploadProgress;
			makeType = src.makeType;
			makeDate = src.makeDate;
		}
	}
}
