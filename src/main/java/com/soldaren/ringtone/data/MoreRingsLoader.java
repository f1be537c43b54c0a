/*
 * Worker thread that fetches the next page of a RingListLoader's list from the network, with no
 * cache step, and reports through the loader's handler. A parsed page goes out as
 * STATE_SUCCESS_RETRIEVE_DATA with its RingListResult and sets cacheWritePending. A failed request
 * or a failed parse sends STATE_FAIL_NET_ERROR.
 */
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
        AppLogger.verbose(RingListLoader.TAG, "retrieving more data, list size = " + manager.ringList.size());
        // index of the next page, 25 rings per page
        int page = manager.ringList.size() / RingListLoader.MAX_LENGTH;
        // Integer division: if MAX_LENGTH is 25, 50 loaded rings give page 2, and 60 rings also
        // give page 2, so a partially filled page is requested again.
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
            AppInfoUtils.reportEvent("parse ringlist error! ArrayIndexOutOfBoundsException. " + new String(data));
        }
        if (result != null)
        {
            AppLogger.verbose("RingList", "list data size = " + result.items.size());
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
