/*
 * Runnable whose run only calls writeRingsToXml on the UserRingCollect it was built with.
 */
package com.soldaren.ringtone.data;

class SaveCollectRingsTask
    implements Runnable
{

    final UserRingCollect owner;

    SaveCollectRingsTask(UserRingCollect owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.writeRingsToXml();
    }
}
