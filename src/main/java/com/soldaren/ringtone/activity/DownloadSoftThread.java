/*
 * Background thread that fetches one entry of the software list into the file cache. It resumes a
 * partial download when the stored progress and the file on disk agree. Progress is tracked under
 * two preference keys per file, "<cachePath>:total" and "<cachePath>:current". The result goes to
 * the controller's handler as 204 with "name\path", or as 205 with the name.
 */
package com.soldaren.ringtone.activity;

import android.os.Message;

import com.soldaren.ringtone.data.SoftwareInfo;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.FileCache;
import com.soldaren.ringtone.util.PrefsHelper;

import java.io.File;

class DownloadSoftThread extends Thread {
	final MoreOptionsController controller;
	final int index;

	DownloadSoftThread(MoreOptionsController controller, int index) {
		this.controller = controller;
		this.index = index;
	}
	
	@Override
	public void run(){
		SoftwareInfo soft = controller.softwareList.getSoftware(index);
		// Takes the last URL segment, lower-cases it and adds ".apk" if missing: ".../Tool.APK"
		// gives "tool.apk", and ".../tool" also gives "tool.apk".
		String softName = soft.url.substring(soft.url.lastIndexOf("/")+1);
		softName = softName.toLowerCase();
		if( !softName.endsWith(".apk") ){
			softName += ".apk"; 
		}
		AppLogger.verbose(MoreOptionsController.TAG, "download soft: cachePath = " + softName);
		String cachePath = FileCache.getCacheDir() + softName;
		
		boolean bDownload = false;
		int nTotal = PrefsHelper.getInt(controller.activity, cachePath +  ":total", -1);
		int nCurrent = PrefsHelper.getInt(controller.activity, cachePath +  ":current", -1);
		int nFileLength = 0;
		AppLogger.verbose(MoreOptionsController.TAG, "download soft: totalLength = "+ nTotal +"; currentLength = " + nCurrent);
		// A stored record counts only if total is positive and current lies within 0..total. The
		// -1 defaults fail this test.
		if( nTotal>0 && nCurrent>=0 && nCurrent<=nTotal ){		
			// 下载过了
			File oldFile = new File(cachePath);
			// Example: total 500000, current 200000 and file length 200000 resumes at 200000. A
			// total of 15000 downloads afresh from 0. A current equal to total skips the download
			// and reports success at once.
			if( oldFile.exists() && oldFile.canWrite() && oldFile.isFile() &&
					oldFile.length() == nCurrent ){
				// 本地文件长度与记录一致
				if( nTotal <= 20000 ){
					// 20k大小的文件，认为是无效的文件
					bDownload = true;
				}else if( nCurrent == nTotal){
					// 已下载完成，无需再次下载
					bDownload = false;
					nFileLength = 0;
				}else{
					// 接着下载
					bDownload = true;
					nFileLength = nCurrent;
				}
			}else{
				// 以前没下载过，或者意外中断
				bDownload = true;
				nFileLength = 0;
			}
		}else{
			// 以前没下载过
			bDownload = true;
			nFileLength = 0;
		}
		// 204: 下载成功, 205: 下载失败
		if( bDownload ){
			// nFileLength is the number of bytes already on disk that match the record, or 0 for a
			// fresh download.
			if( controller.downloadFile(soft.url, cachePath, nFileLength) ){
				Message msg = controller.handler.obtainMessage(204, 
						soft.name + "\\" + cachePath);
				controller.handler.sendMessage(msg);
			}else{
				Message msg = controller.handler.obtainMessage(205,
						soft.name);
				controller.handler.sendMessage(msg);
			}
		}else{
			Message msg = controller.handler.obtainMessage(204, 
					soft.name + "\\" + cachePath);
			controller.handler.sendMessage(msg);
		}
	}
}
