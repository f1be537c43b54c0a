/*
 * Background job that downloads the online ring list, parses it with RingListLoader, merges the
 * items into its UserRingMake owner and then saves the owner asynchronously. The owner's listener
 * hears status 2 after any download that returned bytes, whether or not parsing worked; a failed
 * download only logs a warning and does not call the listener.
 */
package com.soldaren.ringtone.data;

import java.io.ByteArrayInputStream;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.NetUtils;

class OnlineRingFetchTask implements Runnable
{
	private final UserRingMake owner;
	OnlineRingFetchTask(UserRingMake owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		final byte[] onlineRingBytes = NetUtils.fetchUserRingBytes(); //获得线上铃声数据

		if (onlineRingBytes == null)
		{
			AppLogger.warn(UserRingMake.TAG, "get user makering failed");
		}
		else
		{
			AppLogger.verbose(UserRingMake.TAG, "获取线上数据成功");
			MakeRingListResult result = null;
			try
			{
				// Only an ArrayIndexOutOfBoundsException is caught here; it leaves result null, so
				// the merge and the save are skipped.
				result = RingListLoader.parseMakeRingList(new ByteArrayInputStream( onlineRingBytes ));
			} catch (ArrayIndexOutOfBoundsException e)
			{
				AppLogger.warn(UserRingMake.TAG, "parse user makering exception");
				e.printStackTrace();
			}
			if ( result != null )
			{
				AppLogger.verbose(UserRingMake.TAG, "解析线上数据成功，线上数据个数：" + result.items.size());
				AppLogger.verbose(UserRingMake.TAG, "准备merge数据");
				owner.mergeRings(result.items);
				AppLogger.verbose(UserRingMake.TAG, "merge 完毕， 总共个数：" + owner.getCount());
				owner.saveAsync();
			}
			else
				AppLogger.verbose(UserRingMake.TAG, "解析线上数据失败");

			if (owner.listener != null)
			{
				owner.listener.onStatusChanged(owner, 2);
			}
		}
	}
}
