/*
 * Lazily created, process-wide holder for the bound player service. The service is null until
 * setPlayerService is called and null again after release, so callers must check for null.
 */
package com.soldaren.ringtone.util;

import com.soldaren.ringtone.player.PlayerService;

/**
 * 保存绑定的播放服务，供界面各处取用
 */
public class PlayerManager {
	private static PlayerManager instance = null;
	private PlayerService playerService = null;

	public static PlayerManager getInstance() {
		if (instance == null) {
			instance = new PlayerManager();
		}
		return instance;
	}

	public PlayerService getPlayerService() {
		return playerService;
	}

	public PlayerService getService() {
		return playerService;
	}

	public void setPlayerService(PlayerService service) {
		playerService = service;
	}

	public void release() {
		playerService = null;
	}
}
