/*
 * Callback contract with one no-argument onEvent method for player engine events.
 */
package com.soldaren.ringtone.player;

/**
 * PlayerEventListener
 * 播放引擎事件监听器
 */
public interface PlayerEventListener 
{
	public void onEvent();
}
