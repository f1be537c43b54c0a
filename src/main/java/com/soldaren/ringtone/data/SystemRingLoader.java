/*
 * Worker thread that queries the device ringtones of the owner's type through RingtoneUtils, turns
 * each into a RingData with path, title and duration, and publishes the list to the owner.
 * ringList is assigned on this thread before MSG_SUCCESS is posted. A null query result or an
 * empty list posts MSG_FAILURE and leaves ringList as it was.
 */
package com.soldaren.ringtone.data;

import android.os.Message;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.RingtoneUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SystemRingLoader extends Thread
{

    final SystemRingList owner;

    SystemRingLoader(SystemRingList owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void run()
    {
        List<RingtoneUtils.RingtoneInfo> list = (new RingtoneUtils(AppInfoUtils.getContext())).queryRingtoneInfos(owner.type, true);
        if (list == null)
        {
            owner.handler.sendEmptyMessage(SystemRingList.MSG_FAILURE);
            AppLogger.warn(SystemRingList.TAG, "get system ring error");
            return;
        }
        ArrayList<RingData> rings = new ArrayList<RingData>();
        for (Iterator<RingtoneUtils.RingtoneInfo> iterator = list.iterator(); iterator.hasNext();)
        {
            RingtoneUtils.RingtoneInfo info = iterator.next();
            RingData ring = new RingData();
            ring.filePath = info.path;
            ring.name = info.title;
            // Integer division by 1000 truncates, so 2500 becomes 2; results of 0, which come from
            // values under 1000, are raised to 1.
            ring.duration = info.duration / 1000;
            if (ring.duration == 0)
                ring.duration = 1;
            rings.add(ring);
        }

        if (rings.size() > 0)
        {
            owner.ringList = rings;
            Message message = owner.handler.obtainMessage(SystemRingList.MSG_SUCCESS);
            owner.handler.sendMessage(message);
            return;
        } else
        {
            owner.handler.sendEmptyMessage(SystemRingList.MSG_FAILURE);
            AppLogger.warn(SystemRingList.TAG, "get system ring error");
            return;
        }
    }
}
