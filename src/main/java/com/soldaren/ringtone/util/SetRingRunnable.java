/*
 * Sends the ring id and type code given at construction, plus the owner's mFrom read when run,
 * where a null mFrom is sent as the text "null".
 */
package com.soldaren.ringtone.util;

/**
 * 设置铃声线程，通知服务器设置铃声
 */
class SetRingRunnable implements Runnable {
    final RingSetter mOwner;
    final int mRingId;
    final int mType;
    SetRingRunnable(RingSetter owner, int ringId, int type) {
        mOwner = owner;
        mRingId = ringId;
        mType = type;
    }
    @Override
    public void run() {
        NetUtils.setRing(mRingId, mType, String.valueOf(mOwner.mFrom));
    }
}
