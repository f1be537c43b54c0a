/*
 * Runs one background refresh of the remote configuration: it downloads the XML, writes it over
 * the cached file, records the update time and reparses the file through AppConfig.loadCache. On
 * success it sets the loaded flag, applies the push settings and notifies listeners; a failed
 * download or parse leaves the flag false and calls no listener.
 */
package com.soldaren.ringtone.util;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.service.PushService;

class ConfigLoadThread implements Runnable {
    final AppConfig owner;

    ConfigLoadThread(AppConfig appConfig) {
        owner = appConfig;
    }

    @Override
    public void run() {
        AppLogger.verbose(AppConfig.TAG,
                "loadFromNetwork Thread, ThreadID = " + Thread.currentThread().getId());
        byte[] data = NetUtils.getConfigData();
        if (data != null) {
            // 将配置文件存储到手机中
            FileUtils.writeTextFile(AppConfig._configFilePath, new String(data));
            // 将更新时间存到sharedPreference中
            long time = System.currentTimeMillis() ;
            PrefsHelper.putLong(AppConfig._application, AppConfig.UPDATE_CONFIG_TIME_KEY, time);
            if(owner.loadCache()){
                owner._configLoaded = true ;

                //处理异步配置项
                if(AppConfig._configValues.get(AppConfig.PUSH_ENABLE_KEY) != null ) {
                    PushService.setPushEnabled(AppConfig._application,
                            !AppConfig._configValues.get(AppConfig.PUSH_ENABLE_KEY).equalsIgnoreCase(AppConfig.DEFAULT_FALSE));
                }
                if(AppConfig._configValues.get(AppConfig.PUSH_URL_KEY) != null ){
                    PushService.setPushUrl(AppConfig._application,
                            AppConfig._configValues.get(AppConfig.PUSH_URL_KEY));
                }

                owner.notifyConfigListeners();
            }
        } else {
            AppLogger.warn(AppConfig.TAG, "get server config error!!");
        }
    }
}
