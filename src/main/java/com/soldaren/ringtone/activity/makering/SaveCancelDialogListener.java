package com.soldaren.ringtone.activity.makering;

import android.content.DialogInterface;

import com.soldaren.ringtone.util.WavDataProcess;

class SaveCancelDialogListener
    implements android.content.DialogInterface.OnClickListener
{
    final MakeRingSaveFragment.SaveHandler handler;

    SaveCancelDialogListener(MakeRingSaveFragment.SaveHandler savehandler)
    {
        handler = savehandler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int paramAnonymousInt)
    {
    	// 取消保存并关闭进度对话框
    	WavDataProcess.getInstance().cancelSave();
    	dialogInterface.cancel();
    }
}
