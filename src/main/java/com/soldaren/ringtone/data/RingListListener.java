/*
 * Extends the RingDataSource listener with playback callbacks: cancel, play by index, status
 * change.
 */
package com.soldaren.ringtone.data;

public interface RingListListener extends DataListener<RingDataSource> {
	public void onCancelPlay();
    public void onSetPlay(int index);
    public void onPlayStatusChange();
}
