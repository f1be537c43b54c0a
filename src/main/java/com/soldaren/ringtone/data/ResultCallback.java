/*
 * Single-method callback that reports one result as an integer type plus name and rid strings.
 */
package com.soldaren.ringtone.data;

public interface ResultCallback {
    void onResult(int type, String name, String rid);
}
