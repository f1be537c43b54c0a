/*
 * Worker thread that produces the first page of a RingListLoader's list and reports back through
 * the loader's handler. Sources of type cailing_lib go straight to queryCaiLingLib and return.
 * Other sources use the loader's cache while isCacheExpired(4) is false and the cache holds at
 * least one item; otherwise they request page 0 from the network and parse it. Apart from the
 * cailing_lib branch, each path ends in either a STATE_SUCCESS_RETRIEVE_DATA message carrying a
 * RingListResult or a STATE_FAIL_RETRIEVE_DATA message. Each of those outcomes is logged through
 * ClientLogger with a success flag and a from-cache flag.
 */
package com.soldaren.ringtone.data;

import android.os.Message;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.ClientLogger;

import java.io.ByteArrayInputStream;

class CacheOrNetworkLoader extends Thread
{
    final RingListLoader manager;

    CacheOrNetworkLoader(RingListLoader loader)
    {
        super();
        manager = loader;
    }

    @Override
    public void run()
    {
        if (manager.type.equals(RingListLoader.SourceType.cailing_lib))
        {
            manager.queryCaiLingLib();
            return;
        }
        if (!manager.cache.isCacheExpired(4))
        {
            AppLogger.verbose(RingListLoader.TAG, "RingList: cache is available! Use Cache!");
            RingListResult cached = manager.cache.loadList();
            if (cached != null && cached.items != null && cached.items.size() > 0)
            {
                AppLogger.verbose(RingListLoader.TAG, "RingList: Read RingList Cache Success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
                ClientLogger.getInstance().logRetrieveListData(manager.type, true, true);
                Message message = manager.handler.obtainMessage(RingListLoader.STATE_SUCCESS_RETRIEVE_DATA, cached);
                manager.handler.sendMessage(message);
                return;
            }
            // An empty or unreadable cache is logged as a failed cache read and then falls through
            // to the network request below, rather than failing outright.
            ClientLogger.getInstance().logRetrieveListData(manager.type, false, true);
        }
        AppLogger.verbose(RingListLoader.TAG, "RingList: cache is out of date or cache failed!");
        // Page index 0 asks for the first page; a null result means the request itself failed,
        // which is reported separately from a parse failure.
        byte[] data = manager.buildRequestBytes(0);
        if (data == null)
        {
            AppLogger.verbose(RingListLoader.TAG, "RingList: httpGetRingList Failed!");
            ClientLogger.getInstance().logRetrieveListData(manager.type, false, false);
            manager.handler.sendEmptyMessage(RingListLoader.STATE_FAIL_RETRIEVE_DATA);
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
            AppLogger.verbose(RingListLoader.TAG, "RingList: Read from network Success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
            ClientLogger.getInstance().logRetrieveListData(manager.type, true, false);
            // Only network results set cacheWritePending, which marks the fresh data for writing
            // to the cache; a result served from the cache leaves the flag untouched.
            manager.cacheWritePending = true;
            Message message = manager.handler.obtainMessage(RingListLoader.STATE_SUCCESS_RETRIEVE_DATA, result);
            manager.handler.sendMessage(message);
            return;
        }
        AppLogger.verbose(RingListLoader.TAG, "RingList: Read from network Success, but parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
        ClientLogger.getInstance().logRetrieveListData(manager.type, false, false);
        manager.handler.sendEmptyMessage(RingListLoader.STATE_FAIL_RETRIEVE_DATA);
    }
}
