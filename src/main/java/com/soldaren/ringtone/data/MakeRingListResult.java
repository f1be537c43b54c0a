package com.soldaren.ringtone.data;

import java.util.ArrayList;

/**
 * Same shape as RingListResult, but holding MakeRingData items.
 */
class MakeRingListResult
{
	boolean success;
	String status;
	String message;
	ArrayList<MakeRingData> items;
}
