/*
 * Applies keyword load results posted by a HotKeyLoadThread to the owning HotKeyManager, then
 * notifies its listener. Messages run on the thread that created the manager, because the handler
 * has no explicit Looper.
 */
package com.soldaren.ringtone.data;

import android.os.Handler;
import android.os.Message;

import com.soldaren.ringtone.kernel.AppLogger;

import java.util.ArrayList;

class HotKeyHandler extends Handler {
    final HotKeyManager owner;
    HotKeyHandler(HotKeyManager mgr) {
    	owner = mgr;
    }
    
    @Override
    public void handleMessage(Message msg) {
        AppLogger.verbose(HotKeyManager.TAG, "Thread ID: " + Thread.currentThread().getName());        
        switch (msg.what) {
        case HotKeyManager.MSG_LOADED:
        case HotKeyManager.MSG_FROM_CACHE:
        	// Both success codes put the parsed list in msg.obj, replacing the previous list.
        	owner.keywords = (ArrayList<Keyword>) msg.obj;
        	owner.loading = false;
        	owner.failed = false;
            break;
        case HotKeyManager.MSG_LOAD_FAILED:
        	owner.loading = false;
        	owner.failed = true;
            break;
        }
        
        // Called for every code, with null as data. The listener reads results back through the
        // manager's getters.
        if (owner.listener != null)
        	owner.listener.onStatusChanged(null, msg.what);
    }
}
