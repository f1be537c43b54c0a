/*
 * Base for ring lists: subclasses fill ringList and supply getUrl, while this class provides
 * bounds-checked access and relays player events to a single listener.
 */
package com.soldaren.ringtone.data;

import com.soldaren.ringtone.player.PlayerService;

import java.util.ArrayList;

public abstract class RingDataSource
{

	protected ArrayList<RingData> ringList;
	public RingListListener listener;

	public abstract String getUrl();

	public RingDataSource()
	{
		ringList = null;
		listener = null;
	}

	/**
	 * Returns null rather than throwing when the list is missing or the index is outside
	 * 0..size-1; for example, index 5 on a 5-item list gives null.
	 */
	public RingData getRing(int i)
	{
		if (ringList == null || i < 0 || i >= ringList.size())
			return null;
		else
			return ringList.get(i);
	}

	public int getRingCount()
	{
		if (ringList == null)
			return 0;
		else
			return ringList.size();
	}

	public void setListener(RingListListener listener)
	{
		this.listener = listener;
	}

	public String getSourceName()
	{
		return "";
	}

	/**
	 * Maps each of three PlayActions to one listener callback; any other action, or a call with no
	 * listener, is ignored.
	 */
	public void onPlayerStatus(PlayerService.PlayAction action, int index)
	{
		if (listener != null)
		{
			if (action == PlayerService.PlayAction.SET_PLAY)
				listener.onSetPlay(index);
			else if (action == PlayerService.PlayAction.CANCEL_PLAY)
				listener.onCancelPlay();
			else if (action == PlayerService.PlayAction.STATUS_CHANGE)
				listener.onPlayStatusChange();
		}
	}
}
