/*
 * Negative button listener for the clear-cache dialog; its onClick is empty, so pressing cancel
 * only closes the dialog.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class ClearCacheCancelListener implements DialogInterface.OnClickListener{
  final MoreOptionsController owner;
  ClearCacheCancelListener(MoreOptionsController owner){
    this.owner = owner;
  }
  public void onClick(DialogInterface dialog, int which) {}
}
