/*
 * Lazily created singleton. A non-null context is needed only to create it, and the context itself
 * is not kept.
 */
package com.soldaren.ringtone.util.chinamobile;

import android.content.Context;

/**
 * 彩铃 id（32 位）到铃声号 rid 的对应。getInstance(null) 只取已有实例，没有时返回 null
 */
public class CaiLingProvider {
    private static CaiLingProvider instance = null;

    public static synchronized CaiLingProvider getInstance(Context context) {
        if (instance == null && context != null)
            instance = new CaiLingProvider();

        return instance;
    }

    // 彩铃没有自己的铃声号：由彩铃 id 得出一个不超过 9 亿的数字号（RingData.getRidNumber 会再加 10 亿）
    public String toRid(String cid) {
        if (cid == null)
            return "";
        // Masking clears the sign bit, so even a negative hashCode gives a result from 0 to
        // 899,999,999. Different ids can map to the same number.
        return String.valueOf((cid.hashCode() & 0x7fffffff) % 900000000);
    }
}
