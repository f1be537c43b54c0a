package com.soldaren.ringtone.data;

import java.util.ArrayList;

/**
 * Parse outcome with the list's hasmore, area and baseurl attributes and the parsed rings.
 */
class RingListResult
{
	boolean hasMore;
	String area;
	String baseUrl;
	ArrayList<RingData> items;
}
