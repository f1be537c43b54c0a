/*
 * Declares one cleanup method for objects that can release what they hold when asked.
 */
package com.soldaren.ringtone.data;

public interface Cleanable {
	public void cleanup();
}
