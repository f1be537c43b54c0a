package com.soldaren.ringtone.data;

class SaveCollectRingsTask
    implements Runnable
{

    final UserRingCollect owner;

    SaveCollectRingsTask(UserRingCollect userringcollect)
    {
        owner = userringcollect;
    }

    @Override
    public void run()
    {
        owner.writeRingsToXml();
    }
}
