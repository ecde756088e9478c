/*
 * Applies the list filter picked in a dialog to an MAChatListView, skips the call when the picked
 * index equals the position given at construction, and always dismisses the dialog.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class ChatListFilterDialogListener implements DialogInterface.OnClickListener {

  public final MAChatListView listView;
  public final int position;

  public ChatListFilterDialogListener(MAChatListView listView, int position) {
    this.listView = listView;
    this.position = position;
  }

  @Override public final void onClick(DialogInterface dialog, int witch) {
     if (witch != position) {
       listView.handleListFilterActions(witch);
     }
     dialog.dismiss();
  }
}
