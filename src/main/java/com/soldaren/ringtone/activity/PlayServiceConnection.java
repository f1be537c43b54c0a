/*
 * Receives the bound PlayerService, stores it in the activity and registers it with PlayerManager.
 * Other listeners, such as RetryPlayClickListener, fetch the service from PlayerManager.
 */
package com.soldaren.ringtone.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.PlayerManager;

/**
 * PlayerService connection
 */
class PlayServiceConnection implements ServiceConnection {
	final RingToneDuoduoActivity activity;
	PlayServiceConnection(RingToneDuoduoActivity a) {this.activity = a;}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		AppLogger.verbose("ServiceConnection", "ServiceConnection: onServiceConnected.");
		// The cast holds only when the binder is PlayerService's local ServiceBinder.
		PlayerService.ServiceBinder binder = (PlayerService.ServiceBinder) service;
		activity.playService = binder.getService();
		PlayerManager.getInstance().setPlayerService(activity.playService);
		AppLogger.verbose(RingToneDuoduoActivity.TAG, "ServiceConnection: mPlayService = " + activity.playService);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only logs; activity.playService and PlayerManager keep whatever they held.
		AppLogger.verbose("ServiceConnection", "ServiceConnection: onServiceDisconnected.");
	}
}
