/*
 * Background job that downloads the user's online ring collection and saves the raw response as
 * cacheFileName plus ".xml" in the cache directory. It then parses the response and merges the
 * items into the owner's local list. The merge runs under a lock on the UserRingCollect.LOG_TAG
 * string, so any other code locking that same object is excluded while ringList is swapped. After
 * a non-empty merge the owner's listener gets status 2; empty results, parse failures and download
 * failures are only logged.
 */
package com.soldaren.ringtone.data;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppDirManager;
import com.soldaren.ringtone.util.FileUtils;
import com.soldaren.ringtone.util.NetUtils;

import java.io.ByteArrayInputStream;

class OnlineRingMerger
    implements Runnable
{

    final UserRingCollect owner;
    final String cacheFileName;

    OnlineRingMerger(UserRingCollect owner, String cacheFileName)
    {
        this.owner = owner;
        this.cacheFileName = cacheFileName;
    }

    @Override
    public void run()
    {
        AppLogger.verbose(UserRingCollect.LOG_TAG, "get user online ring  begin");
        byte[] data = NetUtils.getOnlineRingData();
        if (data != null)
        {
            AppLogger.verbose(UserRingCollect.LOG_TAG, "save online ring to cache");
            String path = AppDirManager.getDirPath(AppDirManager.DirType.CACHE) + cacheFileName + ".xml";
            // The raw bytes are written before parsing, so even a response that fails to parse
            // replaces the cached file.
            FileUtils.writeBytes(path, data);
            try
            {
                RingListResult result = RingListLoader.parseRingList(new ByteArrayInputStream(data));
                if (result != null)
                {
                    synchronized (UserRingCollect.LOG_TAG)
                    {
                        AppLogger.verbose(UserRingCollect.LOG_TAG, "merge user local ring with online data");
                        if (result.items.size() > 0)
                        {
                            AppLogger.verbose(UserRingCollect.LOG_TAG, "online ring num: " + result.items.size());
                            // The merged result replaces ringList; the listener then runs on this
                            // worker thread while the lock is still held.
                            owner.ringList = owner.mergeRingList(result.items);
                            if (owner.listener != null)
                                owner.listener.onStatusChanged(owner, 2);
                        } else
                        {
                            AppLogger.verbose(UserRingCollect.LOG_TAG, "online ring num: 0");
                        }
                    }
                } else
                {
                    AppLogger.warn(UserRingCollect.LOG_TAG, "Get user favorite rings failed!!");
                }
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                AppLogger.warn(UserRingCollect.LOG_TAG, "Get user favorite rings failed!!, crash");
                e.printStackTrace();
            }
        } else
        {
            AppLogger.verbose(UserRingCollect.LOG_TAG, "get user online ring error, return null");
        }
    }
}
