/*
 * A FileCache that stores nothing: write discards its argument and read always returns null.
 */
package com.soldaren.ringtone.data;

import com.soldaren.ringtone.util.FileCache;

class EmptyCache extends FileCache
{
    @Override
    public void write(Object obj)
    {
    }

    @Override
    public Object read()
    {
        return null;
    }
}
