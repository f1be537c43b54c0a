/*
 * Holds one software entry: name, pic and url from attributes, and description from the element's
 * text.
 */
package com.soldaren.ringtone.data;

public class SoftwareInfo {
    public String name;
    public String pic;
    public String url;
    public String description;
}
