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

    BannerAdLoader(BannerAd bannerad)
    {
        banner = bannerad;
    }

    @Override
    public void run()
    {
        byte abyte0[] = NetUtils.getBannerData();
        boolean flag;
        if (abyte0 != null)
        {
            FileUtils.writeTextFile(BannerAd.cachePath, new String(abyte0));
            AppLogger.verbose("BannerAdData", "loadFromNetwork, write to local cache file");
            long l = System.currentTimeMillis();
            PrefsHelper.putLong(AppInfoUtils.getContext(), "update_banner_ad_time", l);
        }
        if (banner.parseCache())
        {
            if (banner.handler != null)
                banner.handler.sendEmptyMessage(1136);
            flag = true;
        } else
        {
            flag = false;
        }
        banner.dataReady = flag;
    }
}
