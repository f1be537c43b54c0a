package com.soldaren.ringtone.data;

public interface RingActionListener {
    public void onPlay(RingData ringData);
    public void onPlayAt(RingData ringData, int playAt);
    public void onDownload(RingData ringData);
    public void onSetRingtone(RingData ringData);
}
