/*
 * Background job that uploads one ring and reports the outcome to its UserRingMake owner. It
 * starts a timer that fakes progress, makes sure the ring has a rid by asking the server for one
 * when it is empty, uploads the file under the rid plus the source extension, then informs the
 * server with the category. Each of the three outcomes calls exactly one of onMakeSuccess or
 * onMakeFailure and passes a USER_RING_UPLOAD event whose ret value names the outcome.
 */
package com.soldaren.ringtone.data;

import android.text.TextUtils;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.BcsUploader;
import com.soldaren.ringtone.util.FileUtils;
import com.soldaren.ringtone.util.NetUtils;
import com.soldaren.ringtone.util.PrefsHelper;

import java.util.HashMap;
import java.util.Timer;

class UploadRingTask
	implements Runnable
{
	final UserRingMake owner;
	final MakeRingData ring;
	final int category;

	UploadRingTask(UserRingMake owner, MakeRingData ring, int category)
	{
		this.owner = owner;
		this.ring = ring;
		this.category = category;
	}

	@Override
	public void run()
	{
		//当前的进度
		owner.uploadProgress = 0;

		// 计时器，用于模拟进度条增加，每600毫秒一次
		owner.timer = new Timer();
		// A delay of 0 fires the first tick at once; the timer is stored on the owner so
		// UploadProgressTask can cancel it when progress reaches its cap of 95.
		owner.timer.schedule(new UploadProgressTask(this), 0, 600);

		HashMap< String, String > umengAttrs = new HashMap<String, String>();

		String currentUid = PrefsHelper.getStringWithDefault(AppInfoUtils.getContext(), "user_uid", "");

		// 如果铃声没有rid，那么需要先去生成rid，然后才能上传数据
		String sourcePath;

		if ( ring.rid.equals("") )
		{
			// An empty or "0" answer counts as failure; the ring's rid stays empty and the job
			// returns before any file transfer.
			String genrid = NetUtils.genRid();
			if (TextUtils.isEmpty(genrid) || genrid.equals("0"))
			{
				AppLogger.warn(UserRingMake.TAG,"genrid error");
				owner.onMakeFailure(ring);
				umengAttrs.put("ret", "genrid error");
				com.umeng.a.f.a(AppInfoUtils.getContext(), "USER_RING_UPLOAD", umengAttrs);
				return;
			}
			else
				AppLogger.verbose(UserRingMake.TAG, "genrid,success. rid:" + genrid);

			// Written back onto the shared ring object, so the generated rid stays even if the
			// upload below fails.
			ring.rid = genrid;
		}

		sourcePath = ring.filePath;
		// The remote name is the rid, a dot, then whatever FileUtils.getExtension returns; for a
		// rid of 5012 and extension mp3 this gives 5012.mp3.
		String filename = ring.rid + "." + FileUtils.getExtension(sourcePath);
		boolean bUploadBcsResult = BcsUploader.uploadFile(sourcePath, filename, ring.makeType);

		if ( !bUploadBcsResult )
		{
			AppLogger.warn(UserRingMake.TAG, "bcs 上传失败");
			owner.onMakeFailure(ring);
			umengAttrs.put("ret", "bcs upload error");
			com.umeng.a.f.a(AppInfoUtils.getContext(), "USER_RING_UPLOAD", umengAttrs);
		}
		else
		{
			AppLogger.verbose(UserRingMake.TAG, "bcs 上传成功");
			// The server is told about the ring only after the file is stored, with the category
			// sent as its decimal string; a failed notice still counts as a failure even though
			// the file was uploaded.
			boolean bInformSucces = NetUtils.informServer(ring, String.valueOf(category));
			if (bInformSucces) {
				AppLogger.verbose(UserRingMake.TAG, "上传后的铃声数据通知服务器。 成功");
				owner.onMakeSuccess(ring);
				umengAttrs.put("ret", "success");
				com.umeng.a.f.a(AppInfoUtils.getContext(), "USER_RING_UPLOAD", umengAttrs);
			} else {
				AppLogger.verbose(UserRingMake.TAG, "上传后的铃声数据通知服务器。 失败");
				owner.onMakeFailure(ring);
				umengAttrs.put("ret", "upload inform error");
				com.umeng.a.f.a(AppInfoUtils.getContext(), "USER_RING_UPLOAD", umengAttrs);
			}
		}
	}
}
