/*
 * Sorts AdOrder entries by ascending order value: order 2 against 0 gives 1, so sorting yields 0,
 * 1, 2, and equal orders give 0.
 */
package com.soldaren.ringtone.util;

import java.util.Comparator;

class AdOrderComparator implements Comparator{
    final AppConfig owner;
    AdOrderComparator( AppConfig appConfig ){
        owner = appConfig;
    }
    @Override
    public int compare( Object first, Object second ) {
        return( compareOrder((AppConfig.AdOrder) first, (AppConfig.AdOrder) second) );
    }

    public int compareOrder(AppConfig.AdOrder first, AppConfig.AdOrder second) {
        return first.order > second.order ? 1 :(first.order < second.order ? -1 : 0);
    }
}
