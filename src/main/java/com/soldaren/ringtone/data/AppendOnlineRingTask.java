/*
 * Background task that adds one ring to the user's online collection: run logs the ring's name
 * under the UserRingCollect tag, then passes the ring's rid to NetUtils.appendOnlineRing.
 */
package com.soldaren.ringtone.data;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.NetUtils;

class AppendOnlineRingTask
    implements Runnable
{

    final UserRingCollect owner;
    final RingData ring;

    AppendOnlineRingTask(UserRingCollect owner, RingData ring)
    {
        this.owner = owner;
        this.ring = ring;
    }

    @Override
    public void run()
    {
        AppLogger.verbose(UserRingCollect.LOG_TAG, "append to online data, name:" + ring.name);
        NetUtils.appendOnlineRing(ring.rid);
    }
}
