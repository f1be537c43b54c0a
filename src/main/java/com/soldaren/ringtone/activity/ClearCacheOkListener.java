/*
 * Positive button listener for the clear-cache dialog: a click sends empty message 200 to the
 * owning controller's handler and does nothing else here.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class ClearCacheOkListener implements DialogInterface.OnClickListener{
  final MoreOptionsController owner;
  ClearCacheOkListener(MoreOptionsController owner){
    this.owner = owner;
  }
  public void onClick(DialogInterface dialog, int which) {
    owner.handler.sendEmptyMessage(200);
  }
}
