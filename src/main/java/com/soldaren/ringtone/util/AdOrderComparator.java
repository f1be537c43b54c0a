package com.soldaren.ringtone.util;

import java.util.Comparator;

class AdOrderComparator implements Comparator{
    final AppConfig owner;
    AdOrderComparator( AppConfig appConfig ){
        owner = appConfig;
    }
    @Override
    public int compare( Object ao_one, Object ao_two ) {
        return( compareOrder((AppConfig.AdOrder) ao_one, (AppConfig.AdOrder) ao_two) );
    }

    public int compareOrder(AppConfig.AdOrder ao_one, AppConfig.AdOrder ao_two) {
        // Compares with < and > rather than subtracting, so extreme order values cannot overflow.
        // The smaller order sorts first.
        return ao_one.order > ao_two.order ? 1 :(ao_one.order < ao_two.order ? -1 : 0);
    }
}
