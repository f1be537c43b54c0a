/*
 * Acts on the codes 200 to 206 that worker threads and dialog buttons post through the
 * controller's handler, and does the UI work on the handler's thread: clearing the cache, showing
 * toasts, opening a package install view or offering a feedback retry. ClearCacheThread,
 * DownloadSoftThread and SubmitAdviceThread only send codes, and all screen changes happen here.
 */
package com.soldaren.ringtone.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.videoringtone.R;

import java.io.File;

class BgMessageHandler extends Handler{
	final MoreOptionsController controller;

	BgMessageHandler(MoreOptionsController controller){
		this.controller = controller;
	}
	
	@Override
	public void handleMessage(Message msg) {
		Resources r  = null;
		switch ( msg.what ){
		case 200: // 确认清除缓存
			AppLogger.verbose(MoreOptionsController.TAG, "MESSAGE_OK_CLEAR_CACHE Received.");
			controller.clearCache();
			break;
		case 205: // 软件下载失败
			r = controller.activity.getResources();
			// The message object is the software name, so the toast shows the name followed by the
			// download error text.
			String str = (String)msg.obj;
			str += r.getString(R.string.download_error);
			Toast.makeText(controller.activity, str, Toast.LENGTH_SHORT).show();
			break;
		case 204: // 软件下载成功
			String strPath = (String)msg.obj;
			// DownloadSoftThread sends "name\path", and the last backslash splits the two:
			// "Tool\dir/tool.apk" gives "dir/tool.apk". With no backslash, nothing is opened.
			int nPos = strPath.lastIndexOf('\\');
			if( nPos>=0 ){
				strPath = strPath.substring(nPos+1);
				AppLogger.verbose(MoreOptionsController.TAG, "install soft: path = " + strPath);
				Uri uri = Uri.fromFile(new File(strPath));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, 
						"application/vnd.android.package-archive");
				controller.activity.startActivity(intent);					
			}
			break;
		// Code 203 comes from the retry button of the failure dialog built under 202.
		case 203: // 重新提交反馈
			controller.submitFeedback();
			break;
		case 201: // 提交成功
			controller.progressDialog.cancel();
			Toast.makeText(controller.activity, R.string.submit_suc, Toast.LENGTH_SHORT).show(); 
			break;
		case 202: // 提交失败
			controller.progressDialog.cancel();
			// Retry posts 203 back to this handler. Cancel has an empty listener, so it only
			// closes the dialog.
			new AlertDialog.Builder(controller.activity)
		    .setTitle(R.string.hint)
		    .setMessage(R.string.submit_error)
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setPositiveButton(R.string.ok, new RetryDialogListener(this))
		    .setNegativeButton(R.string.cancel, new CancelDialogListener(this))
		    .show();
			break;
		case 206: // 缓存清除完成
			// ClearCacheThread sends 206 once it has removed the invalid download records.
			AppLogger.verbose(MoreOptionsController.TAG, "MESSAGE_FINISH_CLEAR_CACHE");
			if( controller.progressDialog!=null )
				controller.progressDialog.cancel();
			Toast.makeText(controller.activity, R.string.clean_cache_suc, Toast.LENGTH_SHORT).show(); 
			break;
		}
	}
}
