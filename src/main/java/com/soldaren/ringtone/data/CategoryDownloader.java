package com.soldaren.ringtone.data;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.FileUtils;
import com.soldaren.ringtone.util.NetUtils;
import com.soldaren.ringtone.util.PrefsHelper;

class CategoryDownloader
    implements Runnable
{

    final CategoryRepository repository;

    CategoryDownloader(CategoryRepository repository)
    {
        this.repository = repository;
    }

    @Override
    public void run()
    {
        byte abyte0[] = NetUtils.getCategoryData();
        if (abyte0 != null)
        {
            FileUtils.writeTextFile(CategoryRepository.cacheFile, new String(abyte0));
            AppLogger.verbose("CategoryData", "loadFromNetwork, write to local cache file");
            long l = System.currentTimeMillis();
            PrefsHelper.putLong(AppInfoUtils.getContext(), "update_category_time", l);
            // 首次启动时分类列表为空，下载后即读入
            repository.parseXml(null);
        }
    }
}
