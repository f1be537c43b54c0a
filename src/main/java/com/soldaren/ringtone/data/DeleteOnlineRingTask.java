package com.soldaren.ringtone.data;

import com.soldaren.ringtone.util.NetUtils;

class DeleteOnlineRingTask
    implements Runnable
{

    final UserRingCollect owner;
    final String ringId;

    DeleteOnlineRingTask(UserRingCollect userringcollect, String s)
    {
        owner = userringcollect;
        ringId = s;
    }

    @Override
    public void run()
    {
        NetUtils.deleteOnlineRing(ringId);
    }
}
