/*
 * Orders song items for the choose-music list by name, using StringSortUtils.compare; compare
 * simply forwards to compareItems.
 */
package com.soldaren.ringtone.activity.makering;

import com.soldaren.ringtone.util.StringSortUtils;

import java.util.Comparator;

class MakeRingSongComparator
    implements Comparator<MakeRingChooseMusicFragment.MusicItem>
{
    final MakeRingChooseMusicFragment.MusicSorter sorter;

    MakeRingSongComparator(MakeRingChooseMusicFragment.MusicSorter sorter)
    {
        this.sorter = sorter;
    }

    @Override
    public int compare(MakeRingChooseMusicFragment.MusicItem first, MakeRingChooseMusicFragment.MusicItem second)
    {
        return compareItems(first, second);
    }

    public int compareItems(MakeRingChooseMusicFragment.MusicItem first, MakeRingChooseMusicFragment.MusicItem second)
    {
        // Only the two items' name fields decide the order; no other song data is consulted.
        return StringSortUtils.compare(first.name, second.name);
    }
}
