/*
 * Applies load results posted by a FamilyLoadThread to the owning SoftwareManager's shared fields,
 * then tells its listener. The handler is built without a Looper argument, so messages run on the
 * thread that created the manager. The fields are therefore written there, not on the load thread.
 */
package com.soldaren.ringtone.data;

import android.os.Handler;
import android.os.Message;

import com.soldaren.ringtone.kernel.AppLogger;

import java.util.ArrayList;

class FamilyHandler extends Handler {
    final SoftwareManager owner;

    FamilyHandler(SoftwareManager mgr) {
        owner = mgr;
    }

    @Override
    public void handleMessage(Message msg) {
        AppLogger.verbose(SoftwareManager.TAG, "Thread ID: " + Thread.currentThread().getName());
        switch (msg.what) {
            case SoftwareManager.MSG_LOADED:
            case SoftwareManager.MSG_FROM_CACHE:
                // Network and cache results both carry the parsed list in msg.obj. It replaces the
                // whole list and clears both flags.
                owner.softwares = (ArrayList<SoftwareInfo>) msg.obj;
                owner.loading = false;
                owner.failed = false;
                break;
            case SoftwareManager.MSG_LOAD_FAILED:
                owner.loading = false;
                owner.failed = true;
                break;
            default:
                break;
        }

        // The listener is told for every message code, including unknown ones, and always gets
        // null as data. It must read the list and flags back from the manager.
        if (owner.listener != null)
            owner.listener.onStatusChanged(null, msg.what);
    }
}
