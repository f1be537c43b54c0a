/*
 * Ring list backed by the device's built-in sounds of one RingtoneManager type. refresh marks the
 * list as loading and starts a SystemRingLoader thread, which fills ringList and posts MSG_SUCCESS
 * or MSG_FAILURE to a SystemRingListHandler. The handler updates the loading and failed flags and
 * forwards the code to the listener.
 */
package com.soldaren.ringtone.data;

import android.media.RingtoneManager;
import android.os.Handler;

public class SystemRingList extends RingDataSource
{

    public static final int MSG_FAILURE = 1;
    public static final int MSG_NO_DATA = 2;
    public static final int MSG_SUCCESS = 0;
    static final String TAG = SystemRingList.class.getSimpleName();
    /**
     * Created in the constructor with Handler's no-argument form, so it binds to the looper of the
     * constructing thread, and that thread must have one.
     */
    Handler handler;
    boolean loading;
    boolean failed;
    int type;

    public SystemRingList(int type)
    {
        loading = false;
        failed = false;
        handler = new SystemRingListHandler(this);
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    @Override
    public String getSourceName()
    {
        // Maps the type to a fixed name; any other value, such as a combined type mask, gives
        // system_unknown.
        if (type == RingtoneManager.TYPE_RINGTONE)
            return "system_ringtone";
        if (type == RingtoneManager.TYPE_NOTIFICATION)
            return "system_notification";
        if (type == RingtoneManager.TYPE_ALARM)
            return "system_alarm";
        else
            return "system_unknown";
    }

    public void refresh()
    {
        // failed is cleared up front, so isLoading and hasFailed describe the new attempt until
        // the handler records its result.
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
