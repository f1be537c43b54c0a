/*
 * Millisecond durations for computing time windows, such as the two-hour ad delay.
 */
package com.soldaren.ringtone.util;

public class TimeConstants {

  public static final long   ONE_HOUR_MS                = 3600000L;
  /**
   * 24 × 3,600,000 = 86,400,000 ms.
   */
  public static final long   ONE_DAY_MS                 = 24 * ONE_HOUR_MS;
  /**
   * 7 × 86,400,000 = 604,800,000 ms.
   */
  public static final long   ONE_WEEK_MS                = 7 * ONE_DAY_MS;

}
