/*
 * Cancel-button handler for the save progress dialog: it asks WavDataProcess to cancel the running
 * save, then closes the dialog.
 */
package com.soldaren.ringtone.activity.makering;

import android.content.DialogInterface;

import com.soldaren.ringtone.util.WavDataProcess;

class SaveCancelDialogListener
    implements DialogInterface.OnClickListener
{
    final MakeRingSaveFragment.SaveHandler handler;

    SaveCancelDialogListener(MakeRingSaveFragment.SaveHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
    	// 取消保存并关闭进度对话框
    	WavDataProcess.getInstance().cancelSave();
    	// Dialog.cancel also fires the dialog's cancel listener, if one is set.
    	dialogInterface.cancel();
    }
}
