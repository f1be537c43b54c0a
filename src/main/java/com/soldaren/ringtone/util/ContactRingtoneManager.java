/*
 * Lists every contact with the title of its ringtone by querying the contacts provider and
 * resolving each custom ringtone URI through RingtoneManager. The singleton holds no state of its
 * own; it reads a static Context that setContext must supply before getContactRingtones is called.
 * A contact counts as using the default ringtone when it has no custom URI, or when its URI
 * matches either the generic default setting or the current actual default.
 */
package com.soldaren.ringtone.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;

import com.soldaren.videoringtone.R;

import java.util.ArrayList;

public class ContactRingtoneManager {

  private static ContactRingtoneManager instance = null;
  /**
   * Static and separate from the instance, so setContext can be called before or after
   * getInstance, but it must come before any query.
   */
  private static Context context;
  private static final String[] CONTACT_PROJECTION = { 
    Contacts._ID,
    Contacts.DISPLAY_NAME,
    Contacts.CUSTOM_RINGTONE 
  };
  
  private ContactRingtoneManager() {
  }
  
  public static void setContext(Context ctx) {
    context = ctx;
  }
  
  public synchronized static ContactRingtoneManager getInstance() {
    if (instance == null) {
      instance = new ContactRingtoneManager();
    }
    return instance;
  }

  /**
   * Returns one entry per contact in localized name order, and an empty list when there are no
   * contacts.
   */
  public ArrayList<ContactRingtoneInfo> getContactRingtones() {
    ArrayList<ContactRingtoneInfo> infolist = new ArrayList<ContactRingtoneInfo>();
    
    ContentResolver cr = context.getContentResolver();
    Cursor cursor = cr.query(Contacts.CONTENT_URI,
        CONTACT_PROJECTION, null, null,
        Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    while (cursor.moveToNext()) {
      ContactRingtoneInfo info = new ContactRingtoneInfo();
      info.contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));
      info.name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
      String uri = cursor.getString(cursor
          .getColumnIndex(Contacts.CUSTOM_RINGTONE));
      // The current default ringtone URI is read again for each row; a custom URI equal to it is
      // still reported as the default.
      Uri realuri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
      if (uri == null || uri.equals(Settings.System.DEFAULT_RINGTONE_URI.toString()) 
          || (realuri != null && uri.equals(realuri.toString()))) {
        info.ringtoneTitle = context.getResources().getString(R.string.default_ring);
        info.isDefaultRingtone = true;
      } else {
        Uri ringtoneUri = Uri.parse(uri);
        // Any other URI is resolved through RingtoneManager for its title; one it can't open is unknown.
        Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
        info.ringtoneTitle = ringtone != null ? ringtone.getTitle(context) : context.getResources().getString(R.string.unknown_ringtone);
        info.isDefaultRingtone = false;
      }
      infolist.add(info);
    }
    cursor.close();
    return infolist;
  }
}
