/*
 * Holds one keyword's text, filled from the txt attribute of a key element.
 */
package com.soldaren.ringtone.data;

public class Keyword {
    public String text;
    public Keyword() {
    }
    public Keyword(String text) {
        this.text = text;
    }
}
