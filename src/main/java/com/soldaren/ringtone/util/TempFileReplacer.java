package com.soldaren.ringtone.util;

import java.io.File;

class TempFileReplacer implements Runnable {
    final String url;
    final StartAdConfig target;
    TempFileReplacer(StartAdConfig c, String u) {
        target = c;
        url = u;
    }

    @Override
    public void run() {
        // The download goes to a ".tmp" sibling first, so the image at mImagePath is replaced only
        // after a download that succeeded.
        String tmpfile = target.mImagePath + ".tmp";
        if (NetUtils.download(url, tmpfile, false)) {
            try {
                File fileName = new File(tmpfile);
                fileName.renameTo(new File(target.mImagePath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
