/*
 * Negative button listener for the clear-list dialog; its onClick is empty, so pressing cancel
 * only closes the dialog.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class ClearListCancelListener implements DialogInterface.OnClickListener {
  final MoreOptionsController owner;
  ClearListCancelListener(MoreOptionsController owner) {
    this.owner = owner;
  }
  public void onClick(DialogInterface dialog, int which) {}
}
