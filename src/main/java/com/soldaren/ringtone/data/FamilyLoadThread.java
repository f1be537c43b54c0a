/*
 * Background thread that chooses where a SoftwareManager loads from. When isCacheExpired(24)
 * reports the cache stale, it tries the network first and falls back to the cache. Otherwise it
 * tries the cache first and then the network.
 */
package com.soldaren.ringtone.data;

class FamilyLoadThread extends Thread {
    final SoftwareManager owner;

    FamilyLoadThread(SoftwareManager manager) {
        owner = manager;
    }

    @Override
    public void run() {
        if (owner.cache.isCacheExpired(24)) {
            if (!owner.loadFromNetwork()) {
                if (!owner.loadFromCache())
                    owner.handler.sendEmptyMessage(SoftwareManager.MSG_LOAD_FAILED);
            }
        } else {
            if (!owner.loadFromCache()) {
                if (!owner.loadFromNetwork())
                    owner.handler.sendEmptyMessage(SoftwareManager.MSG_LOAD_FAILED);
            }
        }
    }
}
