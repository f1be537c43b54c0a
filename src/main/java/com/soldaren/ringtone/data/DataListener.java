/*
 * Callback that receives a data object and an integer status code whenever a loader's status
 * changes.
 */
package com.soldaren.ringtone.data;

public interface DataListener<T> {
    public void onStatusChanged(T data, int status);
}
