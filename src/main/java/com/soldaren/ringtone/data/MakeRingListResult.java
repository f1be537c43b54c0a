/*
 * Holds a parsed MakeRingData list with its hasMore, area and baseUrl values.
 */
package com.soldaren.ringtone.data;

import java.util.ArrayList;

class MakeRingListResult
{
	boolean hasMore;
	String area;
	String baseUrl;
	ArrayList<MakeRingData> items;
}
