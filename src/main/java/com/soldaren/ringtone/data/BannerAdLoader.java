/*
 * Background refresh of banner ad data: run fetches banner bytes from the network and, when any
 * arrive, writes them as text to BannerAd's cache file and records the update time in preferences.
 * It then parses the cache whether or not the download worked, so an older cache can still serve,
 * and sets dataReady from that parse.
 */
package com.soldaren.ringtone.data;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.FileUtils;
import com.soldaren.ringtone.util.NetUtils;
import com.soldaren.ringtone.util.PrefsHelper;

class BannerAdLoader
    implements Runnable
{

    final BannerAd banner;

    BannerAdLoader(BannerAd banner)
    {
        this.banner = banner;
    }

    @Override
    public void run()
    {
        byte data[] = NetUtils.getBannerData();
        boolean ready;
        if (data != null)
        {
            FileUtils.writeTextFile(BannerAd.cachePath, new String(data));
            AppLogger.verbose("BannerAdData", "loadFromNetwork, write to local cache file");
            PrefsHelper.putLong(AppInfoUtils.getContext(), BannerAd.UPDATE_TIME_KEY, System.currentTimeMillis());
        }
        // On a successful parse the banner's handler, if set, gets message 1136 before dataReady
        // becomes true.
        if (banner.parseCache())
        {
            if (banner.handler != null)
                banner.handler.sendEmptyMessage(1136);
            ready = true;
        } else
        {
            ready = false;
        }
        banner.dataReady = ready;
    }
}
