/*
 * Downloads an image for a StartAdConfig to a ".tmp" file beside mImagePath, then renames it over
 * mImagePath only when NetUtils.download reports success. A failed download leaves the existing
 * file at mImagePath untouched.
 */
package com.soldaren.ringtone.util;

import java.io.File;

class TempFileReplacer implements Runnable {
    final String url;
    final StartAdConfig target;
    TempFileReplacer(StartAdConfig config, String url) {
        target = config;
        this.url = url;
    }

    @Override
    public void run() {
        String tmpPath = target.mImagePath + ".tmp";
        if (NetUtils.download(url, tmpPath, false)) {
            try {
                File tmpFile = new File(tmpPath);
                tmpFile.renameTo(new File(target.mImagePath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
