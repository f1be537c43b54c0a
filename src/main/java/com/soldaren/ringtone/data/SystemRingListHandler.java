package com.soldaren.ringtone.data;

import android.os.Handler;
import android.os.Message;

/**
 * Receives SystemRingLoader results on the handler's looper thread: it sets the owning list's
 * loading and failed flags from the message code, then passes that code to the listener with a
 * null source.
 */
class SystemRingListHandler extends Handler
{
    final SystemRingList owner;

    SystemRingListHandler(SystemRingList owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch (message.what)
        {
		case SystemRingList.MSG_SUCCESS:
		    owner.loading = false;
		    owner.failed = false;
		    break;
		case SystemRingList.MSG_FAILURE:
		case SystemRingList.MSG_NO_DATA:
		    owner.loading = false;
		    owner.failed = true;
		    break;
		// Unknown codes leave both flags unchanged but are still forwarded to the listener.
		default:
		    break;
        }
        if (owner.listener != null)
            owner.listener.onStatusChanged(null, message.what);
    }
}
