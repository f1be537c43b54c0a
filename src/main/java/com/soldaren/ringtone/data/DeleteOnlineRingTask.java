/*
 * Background task that asks NetUtils.deleteOnlineRing to remove one ring id from the user's online
 * collection when run on a worker thread.
 */
package com.soldaren.ringtone.data;

import com.soldaren.ringtone.util.NetUtils;

class DeleteOnlineRingTask
    implements Runnable
{

    final UserRingCollect owner;
    final String ringId;

    DeleteOnlineRingTask(UserRingCollect owner, String ringId)
    {
        this.owner = owner;
        this.ringId = ringId;
    }

    @Override
    public void run()
    {
        NetUtils.deleteOnlineRing(ringId);
    }
}
