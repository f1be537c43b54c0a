/*
 * Static read and write helpers over one private SharedPreferences file named by PREFS_NAME. Every
 * method takes a Context, and when it is null it falls back to the context stored by
 * setAppContext. If neither is set, the getSharedPreferences call throws NullPointerException, so
 * setAppContext must run before any null-context call. Writes go through commit(), which writes
 * synchronously and returns whether the write succeeded.
 */
package com.soldaren.ringtone.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreference帮助类
 */
public class PrefsHelper {
    private static final String TAG = PrefsHelper.class.getSimpleName();

    private static final String PREFS_NAME = "ring.soldaren.com";

    /**
     * Process-wide fallback context, held statically for the life of the process; it stays null
     * until setAppContext is called.
     */
    private static Context sAppContext = null;

    public static void setAppContext(Context ctx) {
        sAppContext = ctx;
    }

    /**
     * 获取String类型的preference
     */
    public static String getString(Context context, String key) {
        return getStringWithDefault(context, key, null);
    }

    /**
     * 获取String类型的preference，如果不存在，则获取到默认值
     */
    public static String getStringWithDefault(Context context, String key, String def) {
        // A null argument is swapped for the stored fallback, so callers without a context at hand
        // can still read and write the same file.
        if (context == null) {
            context = sAppContext;
        }
        SharedPreferences setting = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return setting.getString(key, def);
    }

    /**
     * 设置String类型的preference
     */
    public static boolean putString(Context context, String key, String str) {
        if (context == null) {
            context = sAppContext;
        }
        SharedPreferences setting = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(key, str);
        // commit() rather than apply(): the write finishes before this returns, and the boolean
        // result reports success, at the cost of disk I/O on the calling thread.
        return editor.commit();
    }

    /**
     * 获取int类型的preference
     */
    public static int getInt(Context context, String key, int def) {
        if (context == null) {
            context = sAppContext;
        }
        SharedPreferences setting = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return setting.getInt(key, def);
    }

    /**
     * 设置int类型的preference
     */
    public static boolean putInt(Context context, String key, int val) {
        if (context == null) {
            context = sAppContext;
        }
        SharedPreferences setting = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putInt(key, val);
        return editor.commit();
    }

    /**
     * 获取long类型的preference
     */
    public static long getLong(Context context, String key, long def) {
        if (context == null) {
            context = sAppContext;
        }
        SharedPreferences setting = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return setting.getLong(key, def);
    }

    /**
     * 设置long类型的preference
     */
    public static boolean putLong(Context context, String key, long val) {
        if (context == null) {
            context = sAppContext;
        }
        SharedPreferences setting = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putLong(key, val);
        return editor.commit();
    }

    /**
     * Removing a key that is absent still commits and returns the commit result; a later getter
     * then returns its supplied default.
     */
    public static boolean removePref(Context context, String key) {
        if (context == null) {
            context = sAppContext;
        }
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        return editor.commit();
    }
}
