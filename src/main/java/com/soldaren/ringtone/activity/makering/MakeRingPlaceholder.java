/*
 * An empty public class in the make-ring package, with no members.
 */
package com.soldaren.ringtone.activity.makering;

public class MakeRingPlaceholder {
}
