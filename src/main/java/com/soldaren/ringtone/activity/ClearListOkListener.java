/*
 * Listener set as the clear-list dialog's OK button when the entrance list uses variant 3; it
 * holds the owning controller.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class ClearListOkListener implements DialogInterface.OnClickListener {
  final MoreOptionsController owner;
  ClearListOkListener(MoreOptionsController owner) {
    this.owner = owner;
  }
  public void onClick(DialogInterface dialog, int which) {}
}
