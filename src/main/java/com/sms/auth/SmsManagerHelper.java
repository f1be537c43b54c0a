/*
 * Resolves once, in init, a reflective per-slot IMSI getter and the object to call it on, and
 * keeps both in static fields shared by all callers. getImsi must run after a successful init, or
 * invoke fails on the null method.
 */
package com.sms.auth;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * Reads each SIM slot's IMSI through the dual-SIM API the device has (MTK Gemini or Qualcomm MSim),
 * the same APIs DualSimHelper probes. init throws NoSuchMethodException on a single-SIM API.
 */
public class SmsManagerHelper
{
  private static Object manager;
  private static Method getImsiMethod;

  public static void init(Context context) throws NoSuchMethodException
  {
    try
    {
      getImsiMethod = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", int.class);
      manager = context.getSystemService(Context.TELEPHONY_SERVICE);
    }
    catch (NoSuchMethodException e)
    {
      // This is the fallback when TelephonyManager has no getSubscriberIdGemini(int). The original
      // NoSuchMethodException is rethrown if the phone_msim service is absent, and getMethod can
      // also throw its own.
      manager = context.getSystemService("phone_msim");
      if (manager == null)
        throw e;
      getImsiMethod = manager.getClass().getMethod("getSubscriberId", int.class);
    }
  }

  public static String getImsi(Context context, int slot) throws Exception
  {
    // invoke wraps any exception from the getter in InvocationTargetException; the slot is passed
    // unchecked.
    return (String) getImsiMethod.invoke(manager, slot);
  }
}
