package com.soldaren.ringtone.data;

import android.os.Handler;

public class SystemRingList extends RingDataSource
{

    public static final int MSG_FAILURE = 1;
    public static final int MSG_NO_DATA = 2;
    public static final int MSG_SUCCESS = 0;
    static final String TAG = SystemRingList.class.getSimpleName();
    Handler handler;
    boolean loading;
    boolean failed;
    int type;

    public SystemRingList(int i)
    {
        loading = false;
        failed = false;
        handler = new SystemRingListHandler(this);
        type = i;
    }

    public int getType()
    {
        return type;
    }

    @Override
    public String getSourceName()
    {
        if (type == 1)
            return "system_ringtone";
        if (type == 2)
            return "system_notification";
        if (type == 4)
            return "system_alarm";
        else
            return "system_unknown";
    }

    public void refresh()
    {
        loading = true;
        failed = false;
        (new SystemRingLoader(this)).start();
    }

    public int size()
    {
        if (ringList == null)
            return 0;
        else
            return ringList.size();
    }

    public boolean isFinished()
    {
        return false;
    }

    public boolean isLoading()
    {
        return loading;
    }

    public boolean hasFailed()
    {
        return failed;
    }

    @Override
    public String getUrl()
    {
        return null;
    }
}
