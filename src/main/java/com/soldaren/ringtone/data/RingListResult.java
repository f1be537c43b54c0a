package com.soldaren.ringtone.data;

import java.util.ArrayList;

/**
 * Parse outcome with server status, message and the parsed rings.
 */
class RingListResult
{
	boolean success;
	String status;
	String message;
	ArrayList<RingData> items;
}
