package com.soldaren.ringtone.data;

/**
 * Exposes two static RingListLoader slots, primary and secondary, through instance getters that
 * return the shared values.
 */
public class RingListRegistry
{

    private static RingListLoader primaryList;
    private static RingListLoader secondaryList;

    public final RingListLoader getPrimaryList()
    {
        return primaryList;
    }

    public final RingListLoader getSecondaryList()
    {
        return secondaryList;
    }

}
