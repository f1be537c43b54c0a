/*
 * Exposes device, app and network details as static calls that only forward to PhoneInfo or
 * NetworkMode, passing the Context along unchanged.
 */
package com.sms.auth;

import android.content.Context;

public class DeviceInfo
{
  public static String getDeviceId(Context context)
  {
    // This id comes from PhoneInfo, not from DeviceIdHolder.
    return PhoneInfo.getDeviceId(context);
  }

  public static String getSignature(Context context)
  {
    return PhoneInfo.getSignature(context);
  }

  public static String getPackageName(Context context)
  {
    return PhoneInfo.getPackageName(context);
  }

  public static String getAppId()
  {
    return PhoneInfo.getAppId();
  }

  public static String getNetworkMode(Context context)
  {
    return NetworkMode.getNetworkMode(context);
  }

  public static String getImsi(Context context)
  {
    return PhoneInfo.getImsi(context);
  }

  public static String getKeyedValue(String key, Context context)
  {
    return PhoneInfo.getKeyedValue(key, context);
  }

  public static String getPhoneNumber(Context context)
  {
    return PhoneInfo.getPhoneNumber(context);
  }
}
