/*
 * Clicking the attached view, the back button, sends the options controller back to its entrance
 * panel.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
  final MoreOptionsController owner;
  BackButtonListener(MoreOptionsController owner) {
    this.owner = owner;
  }
  public void onClick(View v) {
    owner.showEntrancePanel();
  }
}
