package com.soldaren.ringtone.data;

public interface ResultCallback {
    void onResult(int status, String text, String url);
}
