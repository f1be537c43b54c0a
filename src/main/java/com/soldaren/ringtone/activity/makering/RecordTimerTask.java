/*
 * Timer task that posts message 57 to the record fragment's handler on each run, moving every tick
 * onto that handler's thread.
 */
package com.soldaren.ringtone.activity.makering;

import java.util.TimerTask;

class RecordTimerTask extends TimerTask
{
    final MakeRingRecordFragment fragment;

    RecordTimerTask(MakeRingRecordFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        fragment.handler.sendEmptyMessage(57);
    }
}
