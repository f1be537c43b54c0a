package com.soldaren.ringtone.data;

import android.os.Message;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;

import java.io.ByteArrayInputStream;

class MoreRingsLoader extends Thread
{
    final RingListLoader manager;

    MoreRingsLoader(RingListLoader loader)
    {
        super();
        manager = loader;
    }

    @Override
    public void run()
    {
        AppLogger.verbose(RingListLoader.TAG, (new StringBuilder()).append("retrieving more data, list size = ").append(manager.ringList.size()).toString());
        // index of the next page, 25 rings per page
        int page = manager.ringList.size() / 25;
        byte[] data = manager.buildRequestBytes(page);
        if (data == null)
        {
            manager.handler.sendEmptyMessage(RingListLoader.STATE_FAIL_NET_ERROR);
            return;
        }
        RingListResult result;
        try
        {
            result = RingListLoader.parseRingList(new ByteArrayInputStream(data));
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            result = null;
            AppInfoUtils.reportEvent((new StringBuilder()).append("parse ringlist error! ArrayIndexOutOfBoundsException. ").append(new String(data)).toString());
        }
        if (result != null)
        {
            AppLogger.verbose("RingList", (new StringBuilder()).append("list data size = ").append(result.items.size()).toString());
            manager.cacheWritePending = true;
            Message message = manager.handler.obtainMessage(RingListLoader.STATE_SUCCESS_RETRIEVE_DATA, result);
            manager.handler.sendMessage(message);
            return;
        } else
        {
            manager.handler.sendEmptyMessage(RingListLoader.STATE_FAIL_NET_ERROR);
            return;
        }
    }
}
