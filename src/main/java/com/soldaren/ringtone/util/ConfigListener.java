/*
 * Callback for code that must act once configuration has been loaded.
 */
package com.soldaren.ringtone.util;

public interface ConfigListener {
    void onConfigLoaded();
}
