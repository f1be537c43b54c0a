/*
 * Plain holder for one contact's ID, name and ringtone title, with a flag for the default
 * ringtone.
 */
package com.soldaren.ringtone.util;

public class ContactRingtoneInfo {

  public String contactId;
  public String name;
  public String ringtoneTitle;
  public boolean isDefaultRingtone;
}
