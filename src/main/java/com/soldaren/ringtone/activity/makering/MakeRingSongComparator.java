package com.soldaren.ringtone.activity.makering;

import com.soldaren.ringtone.util.StringSortUtils;

import java.util.Comparator;

/**
 * Orders music items only by name, through StringSortUtils. Any object that is not a MusicItem
 * makes compare throw. The sorter is never read.
 */
class MakeRingSongComparator
    implements Comparator
{
    final MakeRingChooseMusicFragment.MusicSorter sorter;

    MakeRingSongComparator(MakeRingChooseMusicFragment.MusicSorter sorter)
    {
        this.sorter = sorter;
    }

    @Override
    public int compare(Object obj, Object obj1)
    {
        return compareItems((MakeRingChooseMusicFragment.MusicItem)obj, (MakeRingChooseMusicFragment.MusicItem)obj1);
    }

    public int compareItems(MakeRingChooseMusicFragment.MusicItem musicitem, MakeRingChooseMusicFragment.MusicItem musicitem1)
    {
        int i = StringSortUtils.compare(musicitem.name, musicitem1.name);
        return i;
    }
}
