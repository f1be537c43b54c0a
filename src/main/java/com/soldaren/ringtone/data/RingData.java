/*
 * Parcelable record for one ring, holding its metadata and up to three media sources (AAC, MP3 and
 * a ring file), each a path paired with a bitrate. RingDataCreator rebuilds it, and
 * writeToParcel's field order must match that reader exactly.
 */
package com.soldaren.ringtone.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class RingData
    implements Parcelable
{
	public String name = "";
	public String artist = "";
	public String rid = "";
	public String album = "";
	public int score = 0;
	public int duration = 0;
	public String aacPath;
	public int aacBitrate;
	public String mp3Path;
	public int mp3Bitrate;
	public String ringPath;
	public int ringBitrate;
	public int playCount;
	public String cailingId = "";
	public String validDate = "";
	public int price = 0;
	/**
	 * Defaults to 1; getRidNumber offsets the number only when this value is not 1.
	 */
	public int hasMedia = 1;
	public String singerId = "";
	public int isNew = 0;
	public String filePath = "";

	/**
	 * True only when a local ring path is set and its bitrate is positive.
	 */
	public boolean hasRingFile()
	{
		if (!TextUtils.isEmpty(ringPath)
				&& ringBitrate > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * True when either the MP3 or the AAC entry has a non-empty path and a positive bitrate.
	 */
	public boolean hasOnlineSource()
	{
		if ((!TextUtils.isEmpty(mp3Path)
				&& mp3Bitrate > 0)
				|| (!TextUtils.isEmpty(aacPath)
				&& aacBitrate > 0))
		{
			return true;
		}
		return false;
	}

	public String toString()
	{
		String text = "name: " + name + ", artist: " + artist + ", rid: "
				+ rid + ", duration: " + duration + ", score: " + score
				+ ", playcnt: " + playCount;
		return text;
	}
	
	/**
	 * Converts rid to an int, with an empty rid read as 0 and a non-numeric rid left at 0 after
	 * the stack trace is printed. Example: rid "123" with a non-empty cailingId and hasMedia 0
	 * becomes 1000000123, while hasMedia 1 leaves 123. Numbers above 900000000 are never offset,
	 * so the result stays below the int limit.
	 */
	public int getRidNumber() {
		int number = 0;

		try {
			String ridString = this.rid;
			if(ridString.equals("")) {
				ridString = "0";
			}
			number = Integer.valueOf(ridString);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		// 有cailingId且hasMedia不为1时，对不超过9亿的数字号做偏移
		if(!this.cailingId.equals("")
		  && number <= 900000000 // 数字号小于9亿的
		  && this.hasMedia != 1){
			number += 1000000000; // 数字号加上10亿
		}
		return number;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The order here, with playCount after duration and ringPath, ringBitrate and filePath last,
	 * is the contract that RingDataCreator reads back field by field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flag)
	{
        dest.writeString(name);
        dest.writeString(artist);
        dest.writeString(rid);
        dest.writeString(album);
        dest.writeInt(score);
        dest.writeInt(duration);
        dest.writeInt(playCount);
        dest.writeString(aacPath);
        dest.writeInt(aacBitrate);
        dest.writeString(mp3Path);
        dest.writeInt(mp3Bitrate);
        dest.writeString(cailingId);
        dest.writeString(validDate);
        dest.writeInt(this.price);
        dest.writeInt(hasMedia);
        dest.writeString(singerId);
        dest.writeInt(isNew);
        dest.writeString(ringPath);
        dest.writeInt(ringBitrate);
        dest.writeString(filePath);
	}

	/**
	 * Parcelable requires this exact static name; Android looks it up by reflection to rebuild
	 * instances.
	 */
	public static final Parcelable.Creator<RingData> CREATOR = new RingDataCreator();
}
