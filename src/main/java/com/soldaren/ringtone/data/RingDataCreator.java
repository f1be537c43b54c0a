/*
 * Rebuilds RingData from a Parcel by reading the same twenty fields, in the same order, that
 * RingData.writeToParcel writes; any change in order would shift every later field into the wrong
 * member.
 */
package com.soldaren.ringtone.data;

import android.os.Parcel;
import android.os.Parcelable;

final class RingDataCreator
	implements Parcelable.Creator< RingData >
{
	public RingData createFromParcel( Parcel in )
	{
		return parseRingData(in);
	}

	public RingData[] newArray( int size )
	{
		return newRingArray( size );
	}

	/**
	 * Fields that default to the empty string come back null if null was written for them.
	 */
	public RingData parseRingData(Parcel in )
	{
		RingData ringData = new RingData();

        ringData.name = in.readString();
        ringData.artist = in.readString();
        ringData.rid = in.readString();
        ringData.album = in.readString();
        ringData.score = in.readInt();
        ringData.duration = in.readInt();
        ringData.playCount = in.readInt();
        ringData.aacPath = in.readString();
        ringData.aacBitrate = in.readInt();
        ringData.mp3Path = in.readString();
        ringData.mp3Bitrate = in.readInt();
        ringData.cailingId = in.readString();
        ringData.validDate = in.readString();
        ringData.price = in.readInt();
        ringData.hasMedia = in.readInt();
        ringData.singerId = in.readString();
        ringData.isNew = in.readInt();
        ringData.ringPath = in.readString();
        ringData.ringBitrate = in.readInt();
        ringData.filePath = in.readString();

		return  ringData;
	}

	/**
	 * Returns a new array of the given size with every slot null.
	 */
	public RingData[] newRingArray(int size )
	{
		return new RingData[size];
	}
}
