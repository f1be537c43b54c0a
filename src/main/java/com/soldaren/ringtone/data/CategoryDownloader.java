/*
 * Background download of the category XML used by CategoryRepository. On a non-null response it
 * writes the text to the shared cache file, stamps the update time in preferences and re-parses
 * the repository from that file. A failed download leaves the cache, the timestamp and the current
 * list as they were.
 */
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
        byte data[] = NetUtils.getCategoryData();
        if (data != null)
        {
            FileUtils.writeTextFile(CategoryRepository.cacheFile, new String(data));
            AppLogger.verbose("CategoryData", "loadFromNetwork, write to local cache file");
            PrefsHelper.putLong(AppInfoUtils.getContext(), CategoryRepository.UPDATE_TIME_KEY, System.currentTimeMillis());
            // 首次启动时分类列表为空，下载后即读入
            repository.parseXml(null);
        }
    }
}
