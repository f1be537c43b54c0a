package com.soldaren.ringtone.data;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.NetUtils;

class AppendOnlineRingTask
    implements Runnable
{

    final UserRingCollect owner;
    final RingData ring;

    AppendOnlineRingTask(UserRingCollect userringcollect, RingData ringdata)
    {
        owner = userringcollect;
        ring = ringdata;
    }

    @Override
    public void run()
    {
        AppLogger.verbose(UserRingCollect.LOG_TAG, (new StringBuilder()).append("append to online data, name:").append(ring.name).toString());
        NetUtils.appendOnlineRing(ring.rid);
    }
}
