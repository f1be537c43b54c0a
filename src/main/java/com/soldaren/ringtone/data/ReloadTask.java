package com.soldaren.ringtone.data;

class ReloadTask
    implements Runnable
{

    final UserRingCollect owner;

    ReloadTask(UserRingCollect userringcollect)
    {
        owner = userringcollect;
    }

    @Override
    public void run()
    {
        owner.writeRingsToXml();
    }
}
