/*
 * Background thread for HotKeyManager. A stale cache, as judged by isCacheExpired(24), means
 * network first with the cache as fallback. Otherwise the cache goes first and the network second.
 */
package com.soldaren.ringtone.data;

class HotKeyLoadThread extends Thread {
    final HotKeyManager owner;
    HotKeyLoadThread(HotKeyManager manager) {
    	owner = manager;
    }
    @Override
    public void run() {
        if (owner.cache.isCacheExpired(24)) {
        	if (!owner.loadFromNetwork()) {
        		if (!owner.loadFromCache())
        			owner.handler.sendEmptyMessage(HotKeyManager.MSG_LOAD_FAILED);
        	}
        } else {
        	if (!owner.loadFromCache()) {
        		if (!owner.loadFromNetwork())
        			owner.handler.sendEmptyMessage(HotKeyManager.MSG_LOAD_FAILED);
        	}
        }
    }
}
